/*
 * Renders a diffed list of Anime into item_anime cells through BaseListAdapter with
 * AnimeDiffCallback, so list updates compare ids and contents. inflateHolder inflates each cell
 * and records whether the device is a television. bindHolder fills the thumbnail, using an error
 * image both as placeholder and as fallback, the title, score badge and episode or duration text,
 * plus a click that opens the detail screen. In TV mode it also adds a focus listener that swaps
 * the background and title colours and scales the cell.
 */
package unnamed

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import xyz.kicu.animetv.R
import xyz.bralenix.animetv.view.DetailAnimeActivity

/**
 * @Description RecyclerView.Adapter
 */
class AnimeListAdapter : BaseListAdapter<Anime, AnimeListAdapter.AnimeListHolder>(AnimeDiffCallback()) {
    /**
     * Updated on every inflation and read by bindHolder to decide whether to attach focus
     * handling.
     */
    private var tvMode = false

    class AnimeListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootView: View = itemView.findViewById(R.id.root)!!
        val thumbView: ImageView = itemView.findViewById(R.id.thumb)!!
        val episodeView: TextView = itemView.findViewById(R.id.episode)!!
        val titleView: TextView = itemView.findViewById(R.id.title)!!
        val scoreView: TextView = itemView.findViewById(R.id.score)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnimeListHolder {
        return inflateHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: AnimeListHolder, position: Int) {
        bindHolder(holder, position)
    }

    private fun inflateHolder(parent: ViewGroup, viewType: Int): AnimeListHolder {
        tvMode = parent.context.isTelevision
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_anime, parent, false)
        return AnimeListHolder(view)
    }

    private fun bindHolder(holder: AnimeListHolder, position: Int) {
        // Reads from the list most recently submitted to the adapter.
        val anime = getItem(position)
        holder.thumbView.loadImageWithPlaceholder(anime.thumb, R.drawable.image_error, R.drawable.image_error)
        holder.titleView.text = anime.title

        // Both branches set visibility because a recycled holder may carry the previous entry's
        // state.
        if (anime.score.isNotEmpty()) {
            holder.scoreView.visibility = View.VISIBLE
            holder.scoreView.text = anime.score
            holder.scoreView.setBackgroundResource(getScoreBackground(anime.score))
        } else {
            holder.scoreView.visibility = View.GONE
        }

        if (anime.isSingleAnime) {
            // A single entry with no duration text hides the field instead of showing it blank.
            holder.episodeView.visibility = if (anime.duration.isEmpty()) View.GONE else View.VISIBLE
            holder.episodeView.text = anime.duration
        } else {
            // A recycled holder may have hidden the field for an earlier single entry.
            holder.episodeView.visibility = View.VISIBLE
            // An empty or "???" total shows "Tập 5" for current "5"; a total "12" gives "5/12".
            if (anime.totalEpisode.isEmpty() || anime.totalEpisode == "???") {
                holder.episodeView.text = "Tập " + anime.currentEpisode
            } else {
                holder.episodeView.text = "${anime.currentEpisode}/${anime.totalEpisode}"
            }
        }
        
        holder.rootView.setOnClickListener {
            // Uses the cell's own context, which must be an Activity for the cast to succeed.
            DetailAnimeActivity.launch(holder.rootView.context as Activity, anime, holder.thumbView)
        }
        
        // Add focus effect for TV
        if (tvMode) {
            // Set again on each bind so the listener acts on this cell's current views.
            holder.rootView.setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    applyFocusHighlight(view)
                } else {
                    removeFocusHighlight(view)
                }
            }
        }
    }
    
    // Apply focus highlight for TV
    private fun applyFocusHighlight(view: View) {
        view.findViewById<LinearLayout>(R.id.root)!!.setBackgroundColor(ContextCompat.getColor(view.context, R.color.anime_bg_focus))
        // Focus swaps the title to its focus colour; removeFocusHighlight restores the normal
        // colour from resources.
        view.findViewById<TextView>(R.id.title)!!.setTextColor(ContextCompat.getColor(view.context, R.color.anime_title_focus))
        // Enlarges the cell to 120%, and removeFocusHighlight animates it back to 100%.
        view.animate().scaleX(1.2f).scaleY(1.2f).start()
    }
    
    // Remove focus highlight
    private fun removeFocusHighlight(view: View) {
        view.findViewById<LinearLayout>(R.id.root)!!.setBackgroundColor(Color.TRANSPARENT)
        view.findViewById<TextView>(R.id.title)!!.setTextColor(ContextCompat.getColor(view.context, R.color.anime_title_normal))
        view.animate().scaleX(1.0f).scaleY(1.0f).start()
    }

    private fun getScoreBackground(score: String): Int {
        // Thresholds: a score of 8 or more is high, 5 or more is medium, anything lower is low.
        // Text that is not a number makes toFloat throw NumberFormatException.
        return if (score.toFloat() >= 8) {
            R.drawable.bg_high_score
        } else if (score.toFloat() >= 5) {
            R.drawable.bg_medium_score
        } else {
            R.drawable.bg_low_score
        }
    }
}
