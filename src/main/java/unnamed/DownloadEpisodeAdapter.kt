/*
 * Lists the download links for one episode, each row showing quality and label plus its size in
 * MB. Rows with a known size show a menu button whose popup passes that row's link to the listener
 * registered through setOnChoseDownloadItemListener. Item storage and list updates come from
 * BaseListAdapter, which compares items with LinkPlayDiffCallback.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import xyz.kicu.animetv.R

class DownloadEpisodeAdapter : BaseListAdapter<LinkPlay, DownloadEpisodeAdapter.DownloadEpisodeViewHolder>(LinkPlayDiffCallback()) {

    class DownloadEpisodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title = itemView.findViewById<TextView>(R.id.title)
        val size = itemView.findViewById<TextView>(R.id.size)
        val menu = itemView.findViewById<ImageButton>(R.id.menu)
    }

    /**
     * Stays null until a listener is registered; until then, choosing download from the menu does
     * nothing.
     */
    private var listener: OnChoseDownloadItemListener? = null

    fun setOnChoseDownloadItemListener(onChoseDownloadItemListener: OnChoseDownloadItemListener) {
        listener = onChoseDownloadItemListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): DownloadEpisodeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_download_episode, parent, false)

        return DownloadEpisodeViewHolder(view)
    }

    override fun onBindViewHolder(holder: DownloadEpisodeViewHolder, position: Int) {
        val linkPlay = getItem(position)

        holder.title.text = "${linkPlay.quality} - ${linkPlay.label}"
        holder.size.text = "${linkPlay.fileSize}MB"
        // A size of 0 hides the menu, so a link whose size is 0 can never be handed to the
        // listener.
        holder.menu.visibility = if (linkPlay.fileSize == 0) View.GONE else View.VISIBLE

        holder.menu.setOnClickListener {
            val menu = PopupMenu(holder.menu.context, holder.menu)
            menu.inflate(R.menu.popup_menu_download)
            menu.setOnMenuItemClickListener {
                if (it.itemId == R.id.download) {
                    listener?.onChose(linkPlay)
                }

                // Returning true reports every menu click as handled, including items other than
                // download, which are ignored.
                true
            }

            menu.show()
        }
    }

}
