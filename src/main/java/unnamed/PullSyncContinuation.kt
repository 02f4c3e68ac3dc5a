/*
 * Continuation that decides whether remote files must be pulled and runs the downloads. The first
 * item's description serves as the sync id for the whole listing. If it differs from lastSyncId,
 * every listed file is opened read-only and read into a string by ContentsReader. That string is
 * passed to ActionDispatcher under the file's title.
 */
package unnamed

import android.content.Context

import com.google.android.gms.drive.DriveFile
import com.google.android.gms.drive.DriveResourceClient
import com.google.android.gms.drive.Metadata
import com.google.android.gms.drive.MetadataBuffer
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

import java.util.ArrayList

class PullSyncContinuation(
        private val context: Context,
        private val driveResourceClient: DriveResourceClient) : Continuation<MetadataBuffer, Task<Void>> {

    override fun then(task: Task<MetadataBuffer>): Task<Void> {
        val metadataBuffer = task.result!!

        val downloadTasks = ArrayList<Task<Void>>()

        // An empty listing has no sync id, so the buffer is only released and lastSyncId stays as
        // it was.
        if (metadataBuffer.count > 0) {
            val metadata = metadataBuffer[0]
            val idSyncContent = metadata.description
            if (shouldPull(idSyncContent)) {
                for (item in metadataBuffer) {
                    downloadTasks.add(downloadItem(item))
                }
            } else {
                // With nothing to download, whenAll of an empty list succeeds at once, so
                // PullCompleteListener still releases the buffer and stores the same id.
                log("SyncGoogleDriveService", "dont need pull")
            }

            // The saving of the new sync id runs only after every download succeeds; the buffer is
            // released either way.
            return Tasks.whenAll(downloadTasks).addOnSuccessListener(PullCompleteListener(metadataBuffer, idSyncContent))
                    .addOnFailureListener { metadataBuffer.release() }
        }
        return Tasks.call(ReleaseBufferCallable(metadataBuffer))
    }

    private fun downloadItem(metadata: Metadata): Task<Void> {
        return driveResourceClient
                .openFile(metadata.driveId.asDriveFile(), DriveFile.MODE_READ_ONLY)
                .continueWithTask(ContentsReader(driveResourceClient))
                .continueWithTask(ActionDispatcher(context, metadata.title))
    }

    // Pulls only when the remote content differs from the last synced one.
    private fun shouldPull(syncId: String): Boolean {
        return lastSyncId != syncId
    }
}
