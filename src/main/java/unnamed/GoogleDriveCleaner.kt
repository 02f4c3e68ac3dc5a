/*
 * Runs after an earlier Drive task to delete every entry in the app folder. It fetches the app
 * folder and lists its children through ListChildrenFunction. It then starts one delete per
 * metadata entry and joins them with whenAll. The listing buffer has to be released, so both the
 * success and the failure listener release it once the combined delete ends. EmptyTaskContinuation
 * replaces a successful join with a fresh task that completes with null.
 */
package unnamed

import com.google.android.gms.drive.DriveResourceClient
import com.google.android.gms.drive.MetadataBuffer
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.Callable

class GoogleDriveCleaner(private val driveResourceClient: DriveResourceClient) : Continuation<Void, Task<Void>> {
    // Deletes every entry listed in the app folder, releasing the buffer afterwards
    override fun then(task: Task<Void>): Task<Void> {
        val deleteAllTask = driveResourceClient.appFolder
            .continueWithTask(ListChildrenFunction(driveResourceClient))
            .continueWithTask(object : Continuation<MetadataBuffer, Task<Void>> {
                override fun then(previous: Task<MetadataBuffer>): Task<Void> {
                    // A missing listing result throws, which fails the chain before any delete
                    // starts.
                    val buffer = previous.result ?: throw NullPointerException()

                    val deleteTaskList = ArrayList<Task<Void>>()
                    for (metadata in buffer) {
                        deleteTaskList.add(driveResourceClient.delete(metadata.driveId.asDriveResource()))
                    }

                    // whenAll succeeds only if every delete succeeds and fails if any one fails;
                    // in both cases a listener releases the buffer. For an empty folder the list
                    // is empty and whenAll succeeds at once.
                    return Tasks.whenAll(deleteTaskList)
                        .continueWithTask(EmptyTaskContinuation())
                        .addOnSuccessListener(DeleteSuccessListener(buffer))
                        .addOnFailureListener(DeleteFailureListener(buffer))
                }
            })

        return deleteAllTask
    }

    class EmptyTaskContinuation : Continuation<Void, Task<Void>> {
        /**
         * Turns a successful whenAll result into a new task completing with null; a failed one is
         * passed on.
         */
        override fun then(task: Task<Void>): Task<Void> = if (task.isSuccessful) Tasks.call(NullCallable()) else task

        /**
         * Supplies the null value that Tasks.call completes with.
         */
        class NullCallable : Callable<Void> {
            override fun call(): Void? {
                return null
            }
        }
    }

    class DeleteSuccessListener(private val buffer: MetadataBuffer) : OnSuccessListener<Void> {
        override fun onSuccess(payload: Void?) {
            buffer.release()
            log("SyncGoogleDriveService", "finish delete old data")
        }
    }

    class DeleteFailureListener(private val buffer: MetadataBuffer) : OnFailureListener {
        override fun onFailure(exception: Exception) {
            buffer.release()
        }
    }
}
