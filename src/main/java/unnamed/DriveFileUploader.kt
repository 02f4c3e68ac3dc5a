/*
 * Continuation that writes a string to a new plain-text file in the Drive app folder, ignoring the
 * task it follows. It requests the app folder and new contents at the same time and waits for
 * both. It then writes the text and creates the file with the title and with the id as its
 * description. PullSyncContinuation later reads that description as the sync id of the pushed
 * content.
 */
package unnamed

import com.google.android.gms.drive.DriveResourceClient
import com.google.android.gms.drive.MetadataChangeSet
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

import java.io.OutputStreamWriter

class DriveFileUploader(private val driveResourceClient: DriveResourceClient,
                        private val title: String,
                        private val content: String,
                        private val id: String) : Continuation<Void, Task<Void>> {

    override fun then(task: Task<Void>): Task<Void> {
        val appFolderTask = driveResourceClient.appFolder
        val createContentsTask = driveResourceClient.createContents()
        return Tasks.whenAll(appFolderTask, createContentsTask)
                .continueWithTask {
                    val parent = appFolderTask.result
                    val contents = createContentsTask.result!!
                    val outputStream = contents.outputStream
                    // use closes the writer, and with it the contents' output stream, before
                    // createFile commits them.
                    OutputStreamWriter(outputStream).use { writer -> writer.write(content) }

                    val changeSet = MetadataChangeSet.Builder()
                            .setTitle(title)
                            .setDescription(id)
                            .setMimeType("text/plain")
                            .setIndexable(true)
                            .build()

                    driveResourceClient.createFile(parent!!, changeSet, contents)
                }.continueWithTask {
                    val driveFile = it.result!!
                    log("PushFileContinuation", "$title ${driveFile.driveId.resourceId}")
                    Tasks.forResult(null)
                }
    }
}
