/*
 * After a successful pull, releases the listing buffer and records its sync id, so an unchanged
 * remote is skipped next time.
 */
package unnamed

import com.google.android.gms.drive.MetadataBuffer
import com.google.android.gms.tasks.OnSuccessListener

class PullCompleteListener(
        private val buffer: MetadataBuffer,
        private val idSyncContent: String) : OnSuccessListener<Void> {

    override fun onSuccess(v: Void?) {
        buffer.release()
        lastSyncId = idSyncContent
    }
}
