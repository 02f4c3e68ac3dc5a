/*
 * Opens the detail screen for a season when it is tapped, unless its release flag is set, in which
 * case the tap does nothing.
 */
package unnamed

import android.view.View
import xyz.bralenix.animetv.view.DetailAnimeActivity

class SeasonClickListener(private val season: Anime, private val holder: SeasonAdapter.SeasonViewHolder) : View.OnClickListener {

    override fun onClick(v: View?) {

        if (!season.release) {

            DetailAnimeActivity.launch(holder.seasonView.context, season)
        }
    }
}
