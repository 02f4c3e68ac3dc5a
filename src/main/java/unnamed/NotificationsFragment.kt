/*
 * Lists the subscribed anime read from AnimeDatabase and reloads them each time the fragment
 * resumes, so changes made elsewhere appear. Views found by id are cached until the view is
 * destroyed.
 */
package unnamed

import android.view.View
import io.reactivex.Observable
import xyz.kicu.animetv.R

class NotificationsFragment : SimpleListFragment() {
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Reads the subscriptions at subscribe time, emits them as one list and then completes.
     * context!! throws if the fragment is detached.
     */
    override fun createObservable(): Observable<List<Anime>> = Observable.create { emitter ->
        emitter.onNext(AnimeDatabase.getInstance(context!!).getSubscriptions())
        emitter.onComplete()
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    override fun getEmptyText(): String = context!!.getString(R.string.no_movie_notification)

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

    override fun getEmptyIconRes(): Int = R.drawable.ic_notifications_active_black_48dp

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }
}
