/*
 * Contract for a pending select: it exposes its continuation, failure and completion hooks, and
 * trySelect and isSelected for its selection state.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.DisposableHandle

public interface SelectWaiter<in R> {

    public val continuation: Continuation<R>

    public fun failWith(exception: Throwable)

    public fun invokeOnCompletion(handle: DisposableHandle)

    public fun trySelect(idempotent: Any?): Boolean

    public fun isSelected(): Boolean
}
