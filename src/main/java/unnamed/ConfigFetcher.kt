/*
 * Emits the remote config body as one string, then completes; a connection or read exception
 * thrown here ends the stream with an error instead.
 */
package unnamed

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import java.net.URL

object ConfigFetcher : ObservableOnSubscribe<String> {

    override fun subscribe(emitter: ObservableEmitter<String>) {
        val inputStream = URL("https://app-config.example/config").openConnection().getInputStream()
        emitter.onNext(AppConfig.readStream(inputStream))
        emitter.onComplete()
    }

}
