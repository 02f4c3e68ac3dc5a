/*
 * Marks the anime carried in the favourite action's broadcast as a favourite in the local
 * database.
 */
package xyz.bralenix.animetv.job

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import unnamed.Anime
import unnamed.AnimeDatabase

class FavouriteReceiver : BroadcastReceiver() {
    companion object {}

    override fun onReceive(context: Context?, intent: Intent?) {
        // The anime the new-anime notification carries becomes a favourite.
        val anime = intent?.getParcelableExtra<Anime>("anime") ?: return
        // A null intent or absent extra has returned before the database is touched.
        AnimeDatabase.getInstance(context!!).setFavourite(anime, true)
    }
}
