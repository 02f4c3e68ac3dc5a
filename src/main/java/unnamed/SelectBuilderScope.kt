/*
 * Supports the clause(block) syntax inside a select. Each invoke operator and onTimeout return a
 * lambda, and only when that lambda is called does the clause or timeout get passed to the wrapped
 * SelectImpl.
 */
package unnamed

public class SelectBuilderScope<R>

    internal constructor(private val impl: SelectImpl<R>) {

    public val instance: SelectImpl<R>
        get() = impl

    // Each call returns the deferred registration of the clause with the select instance.
    public operator fun SelectClauseNoArg.invoke(block: suspend () -> R): () -> Unit = {
        register(instance, block)
    }

    public operator fun <Q> SelectClauseSingle<Q>.invoke(block: suspend (Q) -> R): () -> Unit = {
        register(instance, block)
    }

    public operator fun <P, Q> SelectClauseWithParam<P, Q>.invoke(param: P, block: suspend (Q) -> R): () -> Unit = {
        register(instance, param, block)
    }

    public fun onTimeout(timeMillis: Long, block: suspend () -> R): () -> Unit = {
        instance.onTimeout(timeMillis, block)
    }
}
