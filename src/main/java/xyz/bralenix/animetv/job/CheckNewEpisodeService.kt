/*
 * Service in the job package whose only member overrides onBind.
 */
package xyz.bralenix.animetv.job

import android.app.Service
import android.content.Intent
import android.os.IBinder

class CheckNewEpisodeService : Service() {
    override fun onBind(intent: Intent?): IBinder? {
        TODO("not implemented")
    }
}
