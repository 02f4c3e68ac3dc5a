package unnamed

import androidx.recyclerview.widget.DiffUtil

class DownloadInfoDiffCallback : DiffUtil.ItemCallback<DownloadInfo>() {

    /**
     * Identity is the path, so a row keeps its place while its progress and state change.
     */
    override fun areItemsTheSame(oldItem: DownloadInfo, newItem: DownloadInfo)
            = oldItem.path == newItem.path

    /**
     * Data class equality, so any changed field triggers a rebind.
     */
    override fun areContentsTheSame(oldItem: DownloadInfo, newItem: DownloadInfo)
            = oldItem == newItem

}
