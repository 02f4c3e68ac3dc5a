/*
 * Shows downloads as rows with title, description, a percentage while running or paused, and a
 * coloured state label chosen from the DownloadManager status code. Each row's menu offers play,
 * visible only for finished downloads, and remove. Play resolves the file under the preferred
 * download folder, wraps it in a FileProvider URI and starts a video viewer. Remove asks for
 * confirmation, then removes the download from DownloadManager and cancels the notification whose
 * id is the download id cast to Int. Row identity and change detection come from
 * DownloadInfoDiffCallback through BaseListAdapter.
 */
package unnamed

import android.app.DownloadManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.PopupMenu
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.afollestad.materialdialogs.MaterialDialog
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import xyz.kicu.animetv.R

class DownloadInfoAdapter : BaseListAdapter<DownloadInfo, DownloadInfoAdapter.DownloadInfoViewHolder>(DownloadInfoDiffCallback()) {

    class DownloadInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title = itemView.findViewById<TextView>(R.id.title)
        val description = itemView.findViewById<TextView>(R.id.description)
        val percent = itemView.findViewById<TextView>(R.id.percent)
        val state = itemView.findViewById<TextView>(R.id.state)
        val menu = itemView.findViewById<ImageButton>(R.id.menu)
    }


    override fun onCreateViewHolder(parent: ViewGroup, type: Int): DownloadInfoViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_download_info, parent, false)

        return DownloadInfoViewHolder(view)
    }

    override fun onBindViewHolder(holder: DownloadInfoViewHolder, position: Int) {
        val item = getItem(position)

        holder.title.text = item.title
        holder.description.text = item.description

        // Percent is shown only while running or paused. Multiplying before dividing keeps
        // precision: 150 of 200 gives 15000 / 200 = 75, while 150 / 200 * 100 would give 0. A
        // total not known yet (-1, or 0) shows 0%.
        if (item.state == DownloadManager.STATUS_RUNNING || item.state == DownloadManager.STATUS_PAUSED) {
            val percent = if (item.sizeTotal > 0) (item.sizeDownloaded * 100 / item.sizeTotal).toInt() else 0
            holder.percent.text = "$percent%"
            holder.percent.visibility = View.VISIBLE
        } else {
            holder.percent.visibility = View.GONE
        }

        // Any status other than running, paused, successful or failed, such as
        // DownloadManager.STATUS_PENDING, shows the pending label.
        val state = when (item.state) {
            DownloadManager.STATUS_RUNNING -> R.string.state_download_running
            DownloadManager.STATUS_PAUSED -> R.string.state_download_paused
            DownloadManager.STATUS_SUCCESSFUL -> R.string.state_download_successful
            DownloadManager.STATUS_FAILED -> R.string.state_download_fail
            else -> R.string.state_download_pending
        }

        // Paused and failed share the low_score colour, so only the label tells them apart;
        // unknown states use the normal title colour.
        val colorState = when (item.state) {
            DownloadManager.STATUS_RUNNING -> R.color.high_score
            DownloadManager.STATUS_PAUSED -> R.color.low_score
            DownloadManager.STATUS_SUCCESSFUL -> R.color.colorPrimary
            DownloadManager.STATUS_FAILED -> R.color.low_score
            else -> R.color.anime_title_normal
        }

        holder.state.setTextColor(ContextCompat.getColor(holder.state.context, colorState))
        holder.state.setText(state)

        holder.menu.setOnClickListener {
            val menu = PopupMenu(holder.menu.context, holder.menu)
            menu.inflate(R.menu.popup_menu_download_info)
            val playMenu = menu.menu.findItem(R.id.play)
            // Play is hidden unless the download succeeded, so openVideo is only reached for
            // finished downloads.
            playMenu.isVisible = item.state == DownloadManager.STATUS_SUCCESSFUL
            menu.setOnMenuItemClickListener {
                if (it.itemId == R.id.play) {
                    val context = holder.menu.context
                    // The title is passed as the folder part and the description as the file name:
                    // with folder /sdcard/Anime, title Show and description ep1.mp4, the file
                    // opened is /sdcard/Anime/Show/ep1.mp4.
                    openVideo(context, item.title, item.description)

                } else if (it.itemId == R.id.remove) {
                    val context = holder.menu.context
                    showRemoveConfirm(context, item.id)
                }

                true
            }

            menu.show()
        }

    }

    private fun openVideo(context: Context, sourcePath: String, filename: String) {
        try {
            val folder = PreferenceStore.getFolderDownload(context)
            val file = File("$folder/$sourcePath", filename)
            // The authority is the package name plus ".fileProvider" and has to match a declared
            // FileProvider whose paths cover this file; otherwise getUriForFile throws
            // IllegalArgumentException, which the catch below absorbs.
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileProvider", file)

            val intentDownload = Intent(Intent.ACTION_VIEW)
            intentDownload.setDataAndType(uri, "video/*")
            // NEW_TASK is needed because the view's context need not be an Activity, and the read
            // grant lets the chosen player open the content URI.
            intentDownload.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intentDownload.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(intentDownload)
        } catch (ex: Exception) {
            // Any failure, including no app able to play video, is only printed, and nothing is
            // shown to the user.
            ex.printStackTrace()
        }
    }

    private fun showRemoveConfirm(context: Context, downloadId: Long) {
        val dialog = MaterialDialog(context).apply {
            message(R.string.confirm_remove_file_download)
            cancelable(true)
            // The download id doubles as the notification id: toInt keeps only its low 32 bits, so
            // the notification cancelled is the one posted under that truncated value.
            positiveButton(R.string.remove_download) {
                (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).remove(downloadId)
                (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(downloadId.toInt())

            }
            // Cancel only closes the dialog, and the download stays as it was.
            negativeButton(R.string.cancel) {
                it.dismiss()
            }
        }
        dialog.show()
    }
}
