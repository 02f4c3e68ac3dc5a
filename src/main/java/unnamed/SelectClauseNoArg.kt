/*
 * A clause that registers a block taking no arguments with a select waiter.
 */
package unnamed

public interface SelectClauseNoArg {

    public fun <R> register(select: SelectWaiter<R>, block: suspend () -> R)
}
