/*
 * Gates downloads behind the write-external-storage permission. requestDownloadPermission starts
 * the download at once if the permission is granted. Otherwise it stores a
 * DownloadPermissionCallback and either shows a rationale or asks the system. The activity must
 * forward the result to onRequestPermissionsResult, which runs the stored callback on a grant and
 * otherwise reports a denial or never-ask-again.
 */
package unnamed

import android.Manifest
import androidx.core.app.ActivityCompat
import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils
import xyz.bralenix.animetv.view.DownloaderActivity

val requestCode = 1
val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
/**
 * Holds a single pending request at file level, so a second request before the result replaces the
 * first.
 */
private var pendingCallback: GrantableRequest? = null

fun DownloaderActivity.requestDownloadPermission(linkPlay: LinkPlay) {
    if (PermissionUtils.hasSelfPermissions(this, *permissions)) {
        startDownload(linkPlay)
    } else {
        pendingCallback = DownloadPermissionCallback(this, linkPlay)
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *permissions)) {
            pendingCallback?.let { showRationale(it) }
        } else {
            ActivityCompat.requestPermissions(this, permissions, requestCode)
        }
    }
}

fun DownloaderActivity.onRequestPermissionsResult(
    code: Int,
    grantResults: IntArray
) {
    if (code == requestCode) {
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            pendingCallback?.grant()
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(this, *permissions)) {
                onPermissionDenied()
            } else {
                onNeverAskAgain()
            }
        }
        // Cleared after any result with this code, so an old callback cannot start a download
        // later.
        pendingCallback = null
    }
}
