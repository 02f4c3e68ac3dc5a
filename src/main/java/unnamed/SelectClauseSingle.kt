/*
 * A clause whose registered block receives a single value of type Q.
 */
package unnamed

public interface SelectClauseSingle<Q> {

    public fun <R> register(select: SelectWaiter<R>, block: suspend (Q) -> R)
}
