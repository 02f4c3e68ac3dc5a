package unnamed

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class NoopAnimeEmitter    // do nothing
    : ObservableOnSubscribe<Anime> {
    // Subscribers never get an item, a completion or an error.
    override fun subscribe(emitter: ObservableEmitter<Anime>) {
    }
}
