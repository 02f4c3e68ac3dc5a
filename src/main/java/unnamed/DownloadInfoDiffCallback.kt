package unnamed

import androidx.recyclerview.widget.DiffUtil

class DownloadInfoDiffCallback : DiffUtil.ItemCallback<DownloadInfo>() {

    /**
     * Identity is the download id, so a row keeps its place while its progress and state change,
     * also before it has a file.
     */
    override fun areItemsTheSame(oldItem: DownloadInfo, newItem: DownloadInfo)
            = oldItem.id == newItem.id

    /**
     * Data class equality, so any changed field triggers a rebind.
     */
    override fun areContentsTheSame(oldItem: DownloadInfo, newItem: DownloadInfo)
            = oldItem == newItem

}
