/*
 * Wraps any failure from the config stream in an Exception for log.
 */
package unnamed

import io.reactivex.functions.Consumer

object ConfigErrorHandler : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        log(Exception(throwable))
    }
}
