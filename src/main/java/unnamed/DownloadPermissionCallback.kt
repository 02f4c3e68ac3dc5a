/*
 * Continues a pending storage-permission request for a DownloaderActivity. proceed asks the system
 * again, and grant downloads the held LinkPlay. The activity is held weakly, so both calls do
 * nothing once it is gone.
 */
package unnamed

import androidx.core.app.ActivityCompat
import permissions.dispatcher.GrantableRequest
import java.lang.ref.WeakReference
import xyz.bralenix.animetv.view.DownloaderActivity

class DownloadPermissionCallback(activity: DownloaderActivity, private val linkPlay: LinkPlay) : GrantableRequest {
    private val activityRef: WeakReference<DownloaderActivity> = WeakReference(activity)

    override fun proceed() {
        val activity = activityRef.get() ?: return
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }

    override fun grant() {
        val activity = activityRef.get() ?: return
        activity.startDownload(linkPlay)
    }

    override fun cancel() {
    }
}
