/*
 * Ignores the finished task, whether it succeeded or failed, and yields the text gathered in the
 * shared builder.
 */
package unnamed

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class ContentStringSupplier(private val builder: StringBuilder) : Continuation<Void, Task<String>> {
    override fun then(task: Task<Void>): Task<String> {
        return Tasks.call { builder.toString() }
    }
}
