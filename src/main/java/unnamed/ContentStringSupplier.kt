package unnamed

import unnamed.Continuation
import unnamed.Task
import unnamed.Tasks

class ContentStringSupplier(private val builder: StringBuilder) : Continuation<Void, Task<String>> {
    /**
     * Ignores the discard result and yields the text collected before discarding.
     */
    override fun then(task: Task<Void>): Task<String> {
        return Tasks.call { builder.toString() }
    }
}
