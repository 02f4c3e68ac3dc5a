/*
 * Shows a grid of items loaded from a subclass Observable and keeps the loaded list across view
 * recreation, using get and put keyed by the log tag. onCreate restores stored items.
 * onViewCreated builds the refresh layout, grid and empty view, and loads only if the list is
 * empty or expired. EndlessScrollListener callbacks load further pages that are appended, while a
 * swipe reloads and replaces the list. Each result goes through parseItems into onDataLoaded,
 * which updates the adapter, stores the list and toggles the empty view.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.CallSuper
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import xyz.kicu.animetv.R
import xyz.bralenix.animetv.view.widget.NoContentView

/**
 * A is the item type shown in the grid; T is what createObservable emits and parseItems turns into
 * items.
 */
abstract class BaseListFragment<A, T> : BaseFragment() {
    private lateinit var TAG: String
    /**
     * Separate from BaseFragment's map because findCachedView is overridden below, so every lookup
     * in this class uses this map.
     */
    private var cachedViews: HashMap<Int, View?>? = null
    private var items = arrayListOf<A>()
    /**
     * Set by loadMore and cleared when the next result arrives; while true, onDataLoaded replaces
     * the list instead of appending.
     */
    private var loadingMore = false
    private lateinit var disposables: CompositeDisposable
    private lateinit var adapter: BaseListAdapter<A, *>
    private lateinit var loadMoreListener: EndlessScrollListener
    private var scrollListener: ScrollCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before anything else here, since needsRefresh, cacheItems and the restore below
        // all key on TAG.
        TAG = getLogTag()
        // Items restored here are shown immediately by setupRecyclerView, even before any load.
        items.addAll(get<ArrayList<A>>(TAG, arrayListOf()))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ScrollCallback) {
            scrollListener = context
        }
    }

    protected open fun getLogTag(): String {
        return javaClass.simpleName
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A disposed CompositeDisposable cannot take new subscriptions, so a fresh one is made for
        // each view created after onDestroyView.
        disposables = CompositeDisposable()
        setupSwipeRefresh()
        setupRecyclerView()
        setupNoContentView()
        // With restored, unexpired items nothing is fetched on entry; paging or a swipe still
        // triggers loads.
        if (needsRefresh()) {
            onBeforeLoad()
            loadData()
            log(TAG, "loadData outOfCache")
        }
        val shadowView = findCachedView<View>(R.id.shadow)
        if (shadowView != null) {
            // After 100 ms the shadow is shown only when the list is scrolled away from the top
            // (offset not 0).
            shadowView.postDelayed({
                if (shouldShowShadow()) {
                    val s = findCachedView<View>(R.id.shadow)
                    s?.isVisible = findCachedView<RecyclerView>(R.id.list)!!.computeVerticalScrollOffset() != 0
                }
            }, 100)
        }
    }

    private fun setupSwipeRefresh() {
        findCachedView<SwipeRefreshLayout>(R.id.swipeRefresh)!!.isEnabled = isRefreshEnabled()
        findCachedView<SwipeRefreshLayout>(R.id.swipeRefresh)!!.setColorSchemeColors(context!!.getThemeColor(R.attr.colorPrimary))
        // A swipe goes through loadMore, whose flag makes the result replace the current list.
        findCachedView<SwipeRefreshLayout>(R.id.swipeRefresh)!!.setOnRefreshListener {
            loadMore()
        }
    }

    @CallSuper
    protected open fun loadMore() {
        loadingMore = true
        // Resets the paging listener before loading, so later scroll-triggered loads start from
        // its reset state.
        loadMoreListener.reset()
        loadData()
    }

    private fun setupRecyclerView() {
        val ctx = context
        val layoutManager = GridLayoutManager(ctx, getColumnCount())
        loadMoreListener = object : EndlessScrollListener(layoutManager) {
            override fun onLoadMore(page: Int) {
                // This path leaves loadingMore false, so if items exist and are not expired the
                // result is appended.
                if (isLoadMoreEnabled()) {
                    loadData()
                    log(TAG, "loadMore")
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Forwards the list's absolute vertical offset to a host Activity that implements
                // ScrollCallback.
                scrollListener?.onScrolled(findCachedView<RecyclerView>(R.id.list)!!.computeVerticalScrollOffset())
            }
        }

        // The adapter is created before it is attached and filled with the restored items at the
        // end of this method.
        this.adapter = createAdapter()
        findCachedView<RecyclerView>(R.id.list)!!.layoutManager = layoutManager
        findCachedView<RecyclerView>(R.id.list)!!.addOnScrollListener(loadMoreListener)
        findCachedView<RecyclerView>(R.id.list)!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (shouldShowShadow()) {
                    val s = findCachedView<View>(R.id.shadow)
                    s?.isVisible = findCachedView<RecyclerView>(R.id.list)!!.computeVerticalScrollOffset() != 0
                }

            }
        })
        findCachedView<RecyclerView>(R.id.list)!!.adapter = adapter
        findCachedView<RecyclerView>(R.id.list)!!.addItemDecoration(
                GridSpacingDecoration(getColumnCount(),
                        context!!.resources.getDimensionPixelOffset(R.dimen.item_anime_grid_space)))
        adapter.setItems(this.items)
    }

    private fun setupNoContentView() {
        // The layout params are edited and then assigned back, so the new bottom margin (action
        // bar height by default) is applied.
        val params = findCachedView<NoContentView>(R.id.noContent)!!.layoutParams as FrameLayout.LayoutParams
        params.bottomMargin = getBottomOffset()
        findCachedView<NoContentView>(R.id.noContent)!!.layoutParams = params
    }

    protected open fun getBottomOffset(): Int {
        return context!!.getActionBarSize()
    }

    protected open fun shouldShowShadow() = false

    protected fun loadData() {
        // On error only the spinner is cleared; items and the adapter stay unchanged.
        findCachedView<SwipeRefreshLayout>(R.id.swipeRefresh)!!.isRefreshing = showRefreshOnLoad()
        // Loads run on the io scheduler and results are delivered on the main thread; at most
        // seven emissions reach onDataLoaded.
        val disposable = createObservable()
                .take(7L)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { onDataLoaded(it) },
                        { findCachedView<SwipeRefreshLayout>(R.id.swipeRefresh)!!.isRefreshing = false })
        disposables.add(disposable)
    }

    private fun onDataLoaded(data: T) {
        val parsedItems = parseItems(data)
        // Example: with 20 unexpired items and no swipe, 10 parsed items make a list of 30; after
        // a swipe, or with an empty or expired list, the 10 replace it.
        if (!needsRefresh() && !isLoadingMore()) {
            val newItems = arrayListOf<A>().also { it.addAll(items); it.addAll(parsedItems) }
            adapter.setItems(newItems)
            items = newItems
        } else {
            loadingMore = false
            adapter.setItems(parsedItems)
            items = parsedItems as ArrayList<A>
        }
        findCachedView<SwipeRefreshLayout>(R.id.swipeRefresh)!!.isRefreshing = false
        cacheItems(items)

        // With an empty result, the list is hidden and the no-content view shows the subclass text
        // and icon.
        if (items.isEmpty()) {
            findCachedView<RecyclerView>(R.id.list)!!.isVisible = false
            findCachedView<NoContentView>(R.id.noContent)!!.isVisible = true
            findCachedView<NoContentView>(R.id.noContent)!!.setText(getEmptyText())
            findCachedView<NoContentView>(R.id.noContent)!!.setImage(ContextCompat.getDrawable(context!!, getEmptyIconRes()))
        } else {
            findCachedView<RecyclerView>(R.id.list)!!.isVisible = true
            findCachedView<NoContentView>(R.id.noContent)!!.isVisible = false
        }
    }

    @CallSuper
    protected open fun cacheItems(newItems: List<A>) {
        // Stores the current list under TAG; this is what onCreate restores later.
        put(TAG, items)
    }

    private fun isLoadingMore(): Boolean {
        return loadingMore
    }

    private fun needsRefresh(): Boolean {
        // cache expires after one hour; the expiry check always runs
        return items.isEmpty() or isExpired(TAG, DateUtils.HOUR_IN_MILLIS)
    }

    protected open fun getColumnCount(): Int {
        // The same count sets both the grid span and GridSpacingDecoration, so the spacing matches
        // the columns.
        return resources.getInteger(R.integer.number_column_anime)
    }

    protected fun getItemCount(): Int {
        return items.size
    }

    @CallSuper
    override fun onDestroyView() {
        // Disposing first keeps pending results from reaching views that are being destroyed;
        // super then clears the view map through the override.
        disposables.dispose()
        super.onDestroyView()
        clearCachedViews()
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_base_list
    }

    /**
     * Same lookup as BaseFragment, but on this class's own map. A stored null is not treated as a
     * hit.
     */
    override fun <T : View> findCachedView(id: Int): T? {
        // The map is created on first lookup; a lookup while view is null returns null and stores
        // nothing.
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

    /**
     * Preprocessing items from data source
     */
    protected abstract fun parseItems(data: T): List<A>

    /**
     * BaseFragment.onDestroyView reaches this override, so it clears this class's map, not
     * BaseFragment's.
     */
    override fun clearCachedViews() {
        cachedViews?.clear()
    }

    /**
     * Observable to get and mapping items
     */
    protected abstract fun createObservable(): Observable<T>

    /**
     * Called after ViewCreated and before call data source
     */
    @CallSuper
    protected open fun onBeforeLoad() {
    }

    protected abstract fun getEmptyText(): String

    @DrawableRes
    protected abstract fun getEmptyIconRes(): Int

    /**
     * Defaults: swipe refresh on, scroll paging on, spinner shown while each load runs.
     */
    protected open fun isRefreshEnabled() = true
    protected open fun isLoadMoreEnabled() = true
    protected open fun showRefreshOnLoad() = true

    /**
     * Create the adapter that displays the items
     */
    protected abstract fun createAdapter(): BaseListAdapter<A, *>

}
