package unnamed

import android.view.View
import io.reactivex.Observable

/**
 * Base SimpleListFragment with two important properties
 * + Observable creator means default observable that returns an empty list
 * + Default adapter is AnimeListAdapter, override createAdapter to custom adapter
 */
abstract class SimpleListFragment : BaseListFragment<Anime, List<Anime>>() {
    /**
     * A third map, because findCachedView is overridden again here. BaseListFragment's
     * map is not used by this class.
     */
    private var cachedViews: HashMap<Int, View?>? = null

    override fun parseItems(data: List<Anime>): List<Anime> {
        return filterItems(data)
    }

    override fun createObservable(): Observable<List<Anime>> {
        // Emits one empty list and completes, so by default the empty state is shown.
        return Observable.create {
            it.onNext(arrayListOf())
            it.onComplete()
        }
    }

    override fun createAdapter(): BaseListAdapter<Anime, *> {
        return AnimeListAdapter()
    }

    /**
     * Writes nothing to PaperCache. With an empty restored list, needsRefresh triggers a load each
     * time the view is created.
     */
    override fun cacheItems(newItems: List<Anime>) {
    }

    protected open fun filterItems(data: List<Anime>): List<Anime> {
        return data
    }

    /**
     * Refresh, paging and the load spinner are all off, so the list comes from a single load.
     */
    override fun isRefreshEnabled(): Boolean {
        return false
    }

    override fun isLoadMoreEnabled(): Boolean {
        return false
    }

    override fun showRefreshOnLoad(): Boolean {
        return false
    }

    override fun clearCachedViews() {
        cachedViews?.clear()
    }

    override fun <T : View> findCachedView(id: Int): T? {
        val cache = cachedViews ?: hashMapOf<Int, View?>().also { cachedViews = it }
        @Suppress("UNCHECKED_CAST")
        val set = cache.get(id) as T?
        if (set != null)
            return set

        val v = view ?: return null
        val found = v.findViewById<T>(id)
        cache[id] = found
        return found
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }
}
