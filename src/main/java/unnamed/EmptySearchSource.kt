/*
 * Never emits, completes or fails, so subscribers receive no search results.
 */
package unnamed

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

object EmptySearchSource : ObservableOnSubscribe<List<Anime>> {

    override fun subscribe(emitter: ObservableEmitter<List<Anime>>) {

    }
}
