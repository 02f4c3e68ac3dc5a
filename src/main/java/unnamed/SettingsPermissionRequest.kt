/*
 * Re-requests storage permission on the rationale path. Holding a weak reference makes proceed do
 * nothing once the fragment is gone, and cancel does nothing.
 */
package unnamed

import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest

internal class SettingsPermissionRequest(target: SettingsFragment) : PermissionRequest {
    private val weakTarget: WeakReference<SettingsFragment> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        target.requestPermissions(
            getStoragePermissions(),
            getStorageRequestCode()
        )
    }

    override fun cancel() {
    }
}
