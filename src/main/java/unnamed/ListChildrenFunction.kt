/*
 * Turns the folder from the previous task into a listing of its children. PullCompleteListener,
 * ReleaseBufferCallable or the pull failure handler later releases the MetadataBuffer it yields.
 */
package unnamed

import com.google.android.gms.drive.DriveFolder
import com.google.android.gms.drive.DriveResourceClient
import com.google.android.gms.drive.MetadataBuffer
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task

class ListChildrenFunction(private val driveResourceClient: DriveResourceClient) : Continuation<DriveFolder, Task<MetadataBuffer>> {
    override fun then(task: Task<DriveFolder>): Task<MetadataBuffer> {
        val driveFolder = task.result

        return driveResourceClient.listChildren(driveFolder!!)
    }
}
