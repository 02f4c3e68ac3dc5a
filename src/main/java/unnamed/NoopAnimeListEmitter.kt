/*
 * Subscribes without emitting or completing, so observers receive no list.
 */
package unnamed

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class NoopAnimeListEmitter    // do nothing
    : ObservableOnSubscribe<List<Anime>> {
    override fun subscribe(emitter: ObservableEmitter<List<Anime>>) {
    }
}
