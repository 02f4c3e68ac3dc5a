/*
 * Opens the detail screen for one ranked anime and passes along the row's thumbnail view. The
 * row's context must be an Activity.
 */
package unnamed

import android.app.Activity
import android.view.View
import xyz.bralenix.animetv.view.DetailAnimeActivity

class RankingClickListener(
    private val holder: AnimeRankingAdapter.RankingViewHolder,
    private val anime: Anime
) : View.OnClickListener {

    override fun onClick(v: View?) {

        DetailAnimeActivity.launch(holder.root.context as Activity, anime, holder.thumb)
    }
}
