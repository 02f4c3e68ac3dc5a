/*
 * Sink for nullable values: emit suspends and tryEmit does not.
 */
package unnamed

interface Emitter {
    suspend fun emit(value: Any?)
    fun tryEmit(value: Any?)
}
