/*
 * A clause registered with an extra parameter P; its block receives a value of type Q.
 */
package unnamed

public interface SelectClauseWithParam<P, Q> {

    public fun <R> register(select: SelectWaiter<R>, param: P, block: suspend (Q) -> R)
}
