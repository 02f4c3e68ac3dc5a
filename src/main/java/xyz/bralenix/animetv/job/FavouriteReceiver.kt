package xyz.bralenix.animetv.job

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Target of the favourite action attached to the new-anime notification.
 */
class FavouriteReceiver : BroadcastReceiver() {
    companion object {}

    override fun onReceive(context: Context?, intent: Intent?) {
        TODO("not implemented")
    }
}
