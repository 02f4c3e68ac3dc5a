/*
 * Binds Anime items into cards and opens the detail screen on tap. setItems drops every item whose
 * release flag is false before handing the list to the base adapter, so getItem positions refer to
 * the filtered list. bindItem shows the duration for a single anime or an episode count otherwise,
 * and ViewHolder looks up the card's views once and hides the score.
 */
package unnamed

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import xyz.kicu.animetv.R
import xyz.bralenix.animetv.view.DetailAnimeActivity

class ItemAdapter : BaseListAdapter<Anime, RecyclerView.ViewHolder>(AnimeDiffCallback()) {

    private val tag = javaClass.simpleName

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as ViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_anime, parent, false)
        return ViewHolder(view)
    }

    fun bindItem(viewHolder: ViewHolder, position: Int) {
        val anime = getItem(position)
        viewHolder.thumbView.loadImage(anime!!.thumb)
        viewHolder.titleView.text = anime.title
        // For a series, "12/24" is shown when the total is known; an empty total or "???" counts
        // as unknown, and then the label string is followed by the current episode alone.
        if (anime.isSingleAnime) {
            viewHolder.episodeView.text = anime.duration
        } else {
            if (anime.totalEpisode.isNotEmpty() && anime.totalEpisode != "???") {
                viewHolder.episodeView.text = "${anime.currentEpisode}/${anime.totalEpisode}"
            } else {
                viewHolder.episodeView.text = "Tập " + anime.currentEpisode
            }
        }
        viewHolder.rootView.setOnClickListener {
            // The cast needs the list to be shown with an Activity context; the thumbnail view is
            // passed to launch along with the anime.
            val activity = viewHolder.rootView.context as Activity
            DetailAnimeActivity.launch(activity, anime, viewHolder.thumbView)
        }
    }

    override fun setItems(list: List<Anime>?) {
        // A null list throws here through !!.
        super.setItems(filterVisible(list!!))
    }

    private fun filterVisible(list: List<Anime>): List<Anime> {
        val newList = ArrayList<Anime>()
        for (anime in list) {
            if (anime.release) {
                newList.add(anime)
            }
        }

        return newList
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView
        val episodeView: TextView
        val thumbView: ImageView
        private val scoreView: TextView
        val rootView: View

        init {
            // Each lookup throws at once if item_anime has no view with that id.
            rootView = itemView.findViewById(R.id.root)!!
            thumbView = itemView.findViewById(R.id.thumb)!!
            episodeView = itemView.findViewById(R.id.episode)!!
            titleView = itemView.findViewById(R.id.title)!!
            scoreView = itemView.findViewById(R.id.score)!!

            scoreView.visibility = View.GONE
        }
    }
}
