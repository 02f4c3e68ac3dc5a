/*
 * Releases a listing buffer and yields null; used when a listing has no items.
 */
package unnamed

import com.google.android.gms.drive.MetadataBuffer

import java.util.concurrent.Callable

class ReleaseBufferCallable(private val buffer: MetadataBuffer) : Callable<Void> {

    override fun call(): Void? {
        buffer.release()
        return null
    }

}
