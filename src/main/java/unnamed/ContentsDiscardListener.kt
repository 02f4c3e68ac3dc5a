/*
 * Logs the resource id of Drive contents once discarding them succeeds, and changes no state.
 */
package unnamed

import com.google.android.gms.drive.DriveContents
import com.google.android.gms.tasks.OnSuccessListener

class ContentsDiscardListener(private val contents: DriveContents) : OnSuccessListener<Void> {
    override fun onSuccess(v: Void?) {
        log("SyncGoogleDriveService", "discard ${contents.driveId.resourceId}")
    }
}
