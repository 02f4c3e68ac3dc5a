/*
 * Shows a ranked list of anime, one row per item, with a thumbnail, title, description and an
 * episode or duration label. onBindViewHolder takes each item from the base list adapter, tints
 * the row by its place, and sets a RankingClickListener that opens the detail screen for that
 * item.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import xyz.kicu.animetv.R
import xyz.bralenix.animetv.view.widget.ImageViewRatio

class AnimeRankingAdapter : BaseListAdapter<Anime, AnimeRankingAdapter.RankingViewHolder>(AnimeDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RankingViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_anime_ranking, parent, false)

        return RankingViewHolder(view)
    }


    override fun onBindViewHolder(holder: RankingViewHolder, position: Int) {
        val anime = getItem(position)

        // The first three places get their own background colour
        when (position) {
            // Positions 0, 1 and 2 map to rank1, rank2 and rank3, and the else branch sets every
            // later row to norank, so a recycled view does not keep an old tint.
            0 -> holder.root.setBackgroundColor(ContextCompat.getColor(holder.root.context, R.color.rank1))
            1 -> holder.root.setBackgroundColor(ContextCompat.getColor(holder.root.context, R.color.rank2))
            2 -> holder.root.setBackgroundColor(ContextCompat.getColor(holder.root.context, R.color.rank3))
            else -> holder.root.setBackgroundColor(ContextCompat.getColor(holder.root.context, R.color.norank))
        }

        holder.thumb.loadImage(anime.thumb)

        holder.title.text = anime.title

        holder.description.text = anime.description

        // Single anime show their duration, and series show progress as current over total, so
        // episode 3 of 12 reads 3/12.
        if (anime.isSingleAnime) {

            holder.episode.text = anime.duration
        } else {

            holder.episode.text = "${anime.currentEpisode}/${anime.totalEpisode}"
        }

        // A new listener is set on each bind, which replaces the one left from the item this
        // holder showed before.
        holder.root.setOnClickListener(RankingClickListener(holder, anime))
    }

    class RankingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each lookup uses !!, so a layout that lacks one of these ids fails when the holder is
         * created, not when it is bound.
         */
        val root: View = itemView.findViewById<LinearLayout>(R.id.root)!!

        val thumb: ImageView = itemView.findViewById<ImageViewRatio>(R.id.thumb)!!

        val title: TextView = itemView.findViewById<TextView>(R.id.title)!!

        val episode: TextView = itemView.findViewById<TextView>(R.id.episode)!!

        val description: TextView = itemView.findViewById<TextView>(R.id.description)!!
    }
}
