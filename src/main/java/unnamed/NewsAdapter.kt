/*
 * Shows news items as rows with a thumbnail, title, description and a view count followed by a
 * Vietnamese label. Tapping a row opens ReadNewsActivity for that item. List updates go through
 * BaseListAdapter, which compares items with NewsDiffCallback; setNewData only logs the incoming
 * list before handing it on to the parent.
 */
package unnamed

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import xyz.kicu.animetv.R
import xyz.bralenix.animetv.view.ReadNewsActivity
import xyz.bralenix.animetv.view.widget.ImageViewRatio

class NewsAdapter : BaseListAdapter<News, NewsAdapter.NewsViewHolder>(NewsDiffCallback()) {
    class NewsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val root: View = itemView.findViewById<RelativeLayout>(R.id.root)

        val thumb: ImageView = itemView.findViewById<ImageViewRatio>(R.id.thumb)
        val title = itemView.findViewById<TextView>(R.id.title)
        val views = itemView.findViewById<TextView>(R.id.views)
        val description = itemView.findViewById<TextView>(R.id.description)

    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): NewsViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_news, parent, false)

        return NewsViewHolder(view)
    }

    override fun onBindViewHolder(holder: NewsViewHolder, position: Int) {
        val news = getItem(position)
        // Logs the current item count at wtf level on every bind.
        Log.wtf("NewsAdapter", itemCount.toString())
        holder.thumb.loadImage(news.thumbnail)

        holder.title.text = news.title
        holder.description.text = news.description
        // The count is shown followed by a fixed Vietnamese label, whatever the device locale.
        holder.views.text = "${news.views} lượt xem"

        holder.root.setOnClickListener {
            ReadNewsActivity.start(holder.root.context, news)
        }
    }

    /**
     * Overridden only to log the new list; the update itself is done by the parent class.
     */
    override fun setNewData(newList: MutableList<News>?) {
        Log.wtf("NewsDiff", newList.toString())

        super.setNewData(newList)
    }
}
