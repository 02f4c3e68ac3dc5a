package unnamed

import io.reactivex.Observable
import xyz.kicu.animetv.R

/**
 * The favourites tab: the favourite anime, most recently added first, reloaded on every resume.
 */
class FavoriteListFragment : SimpleListFragment() {

    override fun createObservable(): Observable<List<Anime>> = Observable.create { emitter ->
        emitter.onNext(AnimeDatabase.getInstance(context!!).getFavourites())
        emitter.onComplete()
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    override fun getEmptyText(): String = context!!.getString(R.string.no_movie_favorite)

    override fun getEmptyIconRes(): Int = R.drawable.ic_bookmark_black_48dp
}
