package unnamed

import android.Manifest
import androidx.core.app.ActivityCompat
import xyz.bralenix.animetv.view.DownloaderActivity

val requestCode = 1
val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
/**
 * Only one request can be pending at a time; a new request replaces the one before it.
 */
private var pendingCallback: PermissionCallback? = null

fun DownloaderActivity.requestDownloadPermission(linkPlay: LinkPlay) {
    if (hasPermissions(this, *permissions)) {
        startDownload(linkPlay)
    } else {
        pendingCallback = DownloadPermissionCallback(this, linkPlay)
        if (shouldShowRequestPermissionRationale(this, *permissions)) {
            pendingCallback?.let { requestPermission(it) }
        } else {
            ActivityCompat.requestPermissions(this, permissions, requestCode)
        }
    }
}

fun DownloaderActivity.onRequestPermissionsResult(
    code: Int,
    grantResults: IntArray
) {
    // Results with any other code are ignored and leave the pending callback in place.
    if (code == requestCode) {
        if (hasPermissions(*grantResults)) {
            pendingCallback?.onPermissionGranted()
        } else {
            if (shouldShowRequestPermissionRationale(this, *permissions)) {
                showPermissionDenied()
            } else {
                onDownloadAllowed()
            }
        }
        // Cleared after every result with this code, granted or not, so a later grant cannot start
        // an old download.
        pendingCallback = null
    }
}
