/*
 * Tracks whether one select has been decided, and the handles to dispose once it is. trySelect is
 * the single gate: its first caller flips the state under the lock and disposes every stored
 * handle, and every later caller gets false. Because failWith and onTimeout both go through it,
 * the continuation is resumed at most once.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.startCoroutine
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The select instance that SelectBuilderScope registers clauses with: the first clause whose
 * trySelect succeeds wins, and its block resumes the continuation.
 */
class SelectImpl<R>(override val continuation: Continuation<R>) : SelectWaiter<R> {
    private var state: Any = undecided
    private val handles = mutableListOf<DisposableHandle>()

    override fun failWith(exception: Throwable) {
        if (trySelect(null)) continuation.resumeWith(Result.failure(exception))
    }

    override fun invokeOnCompletion(handle: DisposableHandle) {
        // A handle that arrives after the decision is disposed at once instead of being stored.
        if (isSelected()) handle.dispose() else handles.add(handle)
    }

    @Synchronized
    override fun trySelect(idempotent: Any?): Boolean {
        if (state !== undecided) return false
        state = resumed
        handles.forEach { it.dispose() }
        handles.clear()
        return true
    }

    override fun isSelected(): Boolean = state !== undecided

    fun onTimeout(timeMillis: Long, block: suspend () -> R) {
        GlobalScope.launch {
            delay(timeMillis)
            if (trySelect(null)) block.startCoroutine(continuation)
        }
    }
}
