package unnamed

import java.lang.ref.WeakReference

internal class WeakPermissionRequest(target: DownloadManagerFragment) : kcd {

    /** Held weakly so a pending request does not keep the fragment alive. */
    private val targetRef = WeakReference(target)

    override fun b() {
        val target = targetRef.get()
        // If the fragment has been collected, the request is dropped without a call.
        if (target != null) {
            target.requestPermissions(getPermissions(), getRequestCode())
        }
    }
}
