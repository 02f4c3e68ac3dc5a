/*
 * Wraps each error from a subscription in an Exception and logs it.
 */
package unnamed

import io.reactivex.functions.Consumer

object CategoryErrorHandler : Consumer<Throwable> {

    override fun accept(throwable: Throwable?) {

        log(Exception(throwable))
    }
}
