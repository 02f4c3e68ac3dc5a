/*
 * Emits the first movie of the latest-updates page, or nothing if there are none, then completes;
 * fetch errors are not caught, so Observable.create delivers them as an error.
 */
package unnamed

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

object LatestAnimeSubscriber : ObservableOnSubscribe<Anime> {
    override fun subscribe(e: ObservableEmitter<Anime>) {
        val url = ApiClient.getApi().getCall("http://animehay.tv/phim-moi-cap-nhap", "http://animehay.tv").execute().body()
        val featureds = parseMovies(url!!.string())
        if (!featureds.isEmpty()) {
            e.onNext(featureds[0])
        }
        e.onComplete()
    }
}
