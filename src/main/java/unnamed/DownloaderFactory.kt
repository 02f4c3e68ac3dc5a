/*
 * Returns SystemDownloader when the shared downloader setting is DEFAULT, and AdmDownloader for
 * any other value.
 */
package unnamed

import android.content.Context
import xyz.bralenix.animetv.downloadmanager.wrapper.DownloadProvider

object DownloaderFactory {
    fun create(context: Context) : BaseDownloader {
        return if (downloader == DownloadProvider.DEFAULT) {
            SystemDownloader(context)
        } else {
            AdmDownloader(context)
        }
    }
}
