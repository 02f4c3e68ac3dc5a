/*
 * Lists recently played anime from AnimeDatabase and reloads them each time the fragment resumes,
 * so the latest plays appear. Views found by id are cached until the view is destroyed.
 */
package unnamed

import android.view.View
import io.reactivex.Observable
import xyz.kicu.animetv.R

class RecentFragment : SimpleListFragment() {
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Reads the recent plays at subscribe time, emits them as a single list and then completes.
     * context!! throws if the fragment is detached.
     */
    override fun createObservable(): Observable<List<Anime>> = Observable.create { emitter ->
        emitter.onNext(AnimeDatabase.getInstance(context!!).getRecentPlays())
        emitter.onComplete()
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    override fun getEmptyText(): String = context!!.getString(R.string.no_movie_recent)

    override fun <T : View> findCachedView(id: Int): T? {
        if (viewCache == null) viewCache = HashMap()

        var value = viewCache!![id]
        if (value == null) {
            val root = view ?: return null

            value = root.findViewById(id)
            viewCache!![id] = value
        }

        return value as T?
    }

    override fun clearCachedViews() {
        viewCache?.clear()
    }

    override fun getEmptyIconRes(): Int = R.drawable.ic_playlist_play_black_48dp

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }
}
