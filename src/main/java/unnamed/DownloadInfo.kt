/*
 * Holds one download's id, path, title, description, byte counts and state code.
 */
package unnamed

data class DownloadInfo(
        val id: Long,
        val path: String,
        val title: String,
        val description: String,
        val sizeDownloaded: Long,
        val sizeTotal: Long,
        val state: Int
)
