/*
 * Binds a fixed list of Anime into item_anime cells whose width is computed once, so that a set
 * number of cells plus padding fill the screen. The constructor derives that width, inflateHolder
 * applies it and records whether the device is a television, and bindHolder fills the cell. It
 * sets the thumbnail, title, score badge, episode text and a click that opens the detail screen,
 * and in TV mode adds a focus listener that recolours and scales the cell.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import xyz.kicu.animetv.R
import xyz.bralenix.animetv.view.DetailAnimeActivity

/**
 * @Description Anime adapter with items sized to fit the screen width
 */
class AnimeGridAdapter(
    private val context: Context,
    private val animes: List<Anime>
) : RecyclerView.Adapter<AnimeGridAdapter.AnimeGridHolder>() {

    /**
     * Pixel width of every cell, fixed from the screen width at construction time.
     */
    private val itemWidth: Int
    /**
     * Set on each holder inflation; bindHolder reads it to decide whether to attach focus
     * listeners.
     */
    private var tvMode = false

    init {
        val width = context.getScreenWidth()
        val numberOfItem = context.resources.getInteger(R.integer.number_item_in_screen)
        val padding = context.resources.getDimensionPixelOffset(R.dimen.padding_material)
        // Splits the width left after numberOfItem+1 paddings, e.g. 1080 px, 3 items, 16 px
        // padding: (1080 - 4*16) / 3 = 1016 / 3 = 338 by integer division.
        itemWidth = (width - (numberOfItem + 1) * padding) / numberOfItem
    }

    class AnimeGridHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootView: View = itemView.findViewById(R.id.root)!!
        val thumbView: ImageView = itemView.findViewById(R.id.thumb)!!
        val episodeView: TextView = itemView.findViewById(R.id.episode)!!
        val titleView: TextView = itemView.findViewById(R.id.title)!!
        val scoreView: TextView = itemView.findViewById(R.id.score)!!
        init {
            // Titles stay white in this adapter whether or not the cell has focus.
            titleView.setTextColor(0xFFFFFFFF.toInt())
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnimeGridHolder {
        return inflateHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: AnimeGridHolder, position: Int) {
        bindHolder(holder, position)
    }

    override fun getItemCount(): Int {
        return animes.size
    }

    private fun inflateHolder(parent: ViewGroup, viewType: Int): AnimeGridHolder {
        tvMode = parent.context.isTelevision
        val view = LayoutInflater.from(context).inflate(R.layout.item_anime, parent, false)
        // Replaces the layout's width with itemWidth while the height still wraps its content.
        val layoutParams = ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        view.layoutParams = layoutParams
        return AnimeGridHolder(view)
    }

    private fun bindHolder(holder: AnimeGridHolder, position: Int) {
        val anime = animes[position]
        holder.thumbView.loadImage(anime.thumb)
        holder.titleView.text = anime.title

        // Holders are reused, so both branches set visibility; an empty score hides the badge.
        if (anime.score.isNotEmpty()) {
            holder.scoreView.visibility = View.VISIBLE
            holder.scoreView.text = anime.score
            holder.scoreView.setBackgroundResource(getScoreBackground(anime.score))
        } else {
            holder.scoreView.visibility = View.GONE
        }

        if (anime.isSingleAnime) {
            holder.episodeView.text = anime.duration
        } else {
            // An empty or "???" total shows the prefix with the current episode alone; otherwise
            // current "5" and total "12" give "5/12".
            if (anime.totalEpisode.isEmpty() || anime.totalEpisode == "???") {
                holder.episodeView.text = "Tập " + anime.currentEpisode
            } else {
                holder.episodeView.text = "${anime.currentEpisode}/${anime.totalEpisode}"
            }
        }

        holder.rootView.setOnClickListener {
            // Casts the constructor's context, so this adapter must be built with an Activity.
            DetailAnimeActivity.launch(context as Activity, anime, holder.thumbView)
        }
        
        // Attached only in TV mode; each bind replaces the listener so it acts on the current
        // cell.
        if (tvMode) {
            holder.rootView.setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    applyFocusHighlight(view)
                } else {
                    removeFocusHighlight(view)
                }
            }
        }
    }
    
    private fun applyFocusHighlight(view: View) {
        view.findViewById<LinearLayout>(R.id.root)!!.setBackgroundColor(Color.BLACK)
        // Scales the cell to 120% around its pivot; removeFocusHighlight animates it back to 100%.
        view.animate().scaleX(1.2f).scaleY(1.2f).start()
    }
    
    private fun removeFocusHighlight(view: View) {
        view.findViewById<LinearLayout>(R.id.root)!!.setBackgroundColor(Color.TRANSPARENT)
        view.animate().scaleX(1.0f).scaleY(1.0f).start()
    }


    private fun getScoreBackground(score: String): Int {
        // Parses the score text: "8.2" gives high, "6" gives medium and "4.9" gives low. Text that
        // is not a number makes toFloat throw NumberFormatException.
        return if (score.toFloat() >= 8) {
            R.drawable.bg_high_score
        } else if (score.toFloat() >= 5) {
            R.drawable.bg_medium_score
        } else {
            R.drawable.bg_low_score
        }
    }
}
