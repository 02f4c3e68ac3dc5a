/*
 * Lists the seasons of an anime as buttons, from a fixed list passed in at construction. Each
 * button shows the season title, uses the current-season background when its release flag is set,
 * and carries a SeasonClickListener.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import xyz.kicu.animetv.R

class SeasonAdapter(private val seasons: List<Anime>) : RecyclerView.Adapter<SeasonAdapter.SeasonViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeasonViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_season, parent, false)

        return SeasonViewHolder(view)
    }

    override fun getItemCount(): Int {

        return seasons.size
    }

    override fun onBindViewHolder(holder: SeasonViewHolder, position: Int) {

        val season = seasons[position]

        holder.seasonView.text = season.title

        // Seasons with release set get bg_season_current. SeasonClickListener ignores taps on
        // exactly those seasons, so the highlighted season does not reopen.
        holder.seasonView.background = ContextCompat.getDrawable(holder.seasonView.context,
            if (season.release) R.drawable.bg_season_current else R.drawable.bg_episode_normal
        )

        holder.seasonView.setOnClickListener(SeasonClickListener(season, holder))
    }

    class SeasonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val seasonView: Button = itemView.findViewById<Button>(R.id.season)!!
    }
}
