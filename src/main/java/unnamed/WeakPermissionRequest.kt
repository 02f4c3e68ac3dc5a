/*
 * Hands a permission request to DownloadManagerFragment through a weak reference, so proceed does
 * nothing once the fragment has been collected.
 */
package unnamed

import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest

internal class WeakPermissionRequest(target: DownloadManagerFragment) : PermissionRequest {

    private val targetRef = WeakReference(target)

    override fun proceed() {
        val target = targetRef.get()
        if (target != null) {
            target.requestPermissions(getPermissions(), getRequestCode())
        }
    }

    override fun cancel() {
    }
}
