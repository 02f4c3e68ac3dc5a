/*
 * Queues a file with the Android DownloadManager under the configured download folder, in
 * folder/name. Network, charging and roaming limits are set on the request before it is enqueued.
 * A toast then confirms the start.
 */
package unnamed

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Build
import android.widget.Toast
import java.io.File
import xyz.kicu.animetv.R

class SystemDownloader(context: Context) : BaseDownloader(context) {

    override fun startDownload(url: String, folder: String, name: String) {
        val request = DownloadManager.Request(Uri.parse(url))

        if (PreferenceStore.isOnlyDownloadOverWifi(context)) {
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI)
        } else {
            // With the Wi-Fi-only preference off, both Wi-Fi and mobile are allowed; roaming stays
            // blocked by the call below.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
        }

        // setRequiresCharging exists only from API 24, so older devices ignore the charging
        // preference.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            request.setRequiresCharging(PreferenceStore.isRequireChargingWhenDownload(context))
        request.setAllowedOverRoaming(false)
        request.setTitle(folder)
        request.setDescription(name)
        // Folder "Naruto" and name "Ep1.mp4" give <download folder>/Naruto/Ep1.mp4, the same path
        // AnimeDownloader checks for existing files.
        request.setDestinationUri(Uri.fromFile(File(PreferenceStore.getFolderDownload(context), "$folder/$name")))
        request.setVisibleInDownloadsUi(false)

        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        manager.enqueue(request)

        Toast.makeText(context, R.string.notify_download_start, Toast.LENGTH_SHORT).show()
    }
}
