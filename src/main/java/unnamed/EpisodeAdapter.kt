/*
 * Shows a fixed list of episodes as buttons, each with a progress bar whose value is read from the
 * database, and passes the tapped position to onClickEpisode. The id of the last watched episode
 * is read from the database once at construction and again in refresh. Refresh then rebinds every
 * row, so the highlighted button follows the latest watch.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import xyz.kicu.animetv.R

class EpisodeAdapter(private val context: Context,
                     private val animeId: String,
                     private val episodes: List<Episode>, private val onClickEpisode: (position: Int) -> Unit) : RecyclerView.Adapter<EpisodeAdapter.EpisodeViewHolder>(), Refreshable {

    private val repository = AnimeDatabase.getInstance(context)
    /**
     * Cached so binding does not query the last episode for every row; it stays unchanged until
     * refresh is called.
     */
    private var lastWatchedId: String? = repository.getLastEpisode(animeId)

    inner class EpisodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val episodeButton: Button = itemView.findViewById(R.id.episode)
        val progressBar: ProgressBar = itemView.findViewById(R.id.progress)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_episode, parent, false)
        return EpisodeViewHolder(view)
    }

    override fun getItemCount() = episodes.size

    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
        val episode = episodes[position]
        holder.episodeButton.text = episode.title
        holder.episodeButton.setOnClickListener {
            // The position is captured at bind time; because the episode list never changes, it
            // always indexes the same episode.
            onClickEpisode(position)
        }
        // An empty episode id is never highlighted, even when the stored last id is also empty.
        val isLastEpisode = isLastWatched(episode.id)
        holder.episodeButton.setBackgroundResource(if (isLastEpisode) R.drawable.bg_last_episode
        else R.drawable.bg_episode_normal)

        // Progress is queried from the database on every bind, so it is current whenever a row is
        // redrawn.
        holder.progressBar.progress = repository.getEpisodeProgress(episode)

    }

    private fun isLastWatched(episodeId: String): Boolean {
        return episodeId == lastWatchedId && episodeId.isNotEmpty()
    }

    override fun refresh() {
        lastWatchedId = repository.getLastEpisode(animeId)
        // Every row is redrawn because both the old and the new last episode may change their
        // background.
        notifyDataSetChanged()
    }
}
