/*
 * Lists the categories of one anime source in a grid. It starts from sections cached under a
 * per-source key and reloads them from an AnimeProvider when that cache is empty or stale. Loaded
 * sections replace the shared list in place, and the adapter is told to redraw. The new list is
 * then stored back under the key, and the no-content view is shown or hidden to match. Clicking a
 * category row opens AnimeByCategoryActivity, and header rows do nothing.
 */
package unnamed

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.CompositeDisposable
import xyz.kicu.animetv.R
import xyz.bralenix.animetv.model.AnimeSource
import xyz.bralenix.animetv.model.CategorySection
import xyz.bralenix.animetv.view.AnimeByCategoryActivity
import xyz.bralenix.animetv.view.widget.NoContentView

class CategoryListFragment : BaseFragment() {

    private var TAG = javaClass.simpleName

    private lateinit var animeSource: AnimeSource

    /**
     * The adapter built in setupList holds this same list, so clearing and refilling it here is
     * what the adapter shows after notifyDataSetChanged.
     */
    private val categorySections = ArrayList<CategorySection>()

    private lateinit var disposables: CompositeDisposable

    private lateinit var loader: AnimeProvider

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        animeSource = arguments?.getSerializable("anime_source") as AnimeSource

        loader = AnimeProvider.forSource(animeSource)

        // Appending the source name gives each source its own key for get, put and isExpired.
        TAG += animeSource.name

        categorySections.addAll(get(TAG, mutableListOf()))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A new container is created for each view because onDestroyView disposes the previous
        // one, and a disposed container would dispose anything added to it.
        disposables = CompositeDisposable()

        updateEmptyView()

        setupList()

        if (shouldRefresh()) {

            loadCategories()
        }
    }

    private fun updateEmptyView() {
        val emptyView = requireView().findViewById<NoContentView>(R.id.noContent)!!

        emptyView.visibility = (if (categorySections.isEmpty()) View.VISIBLE else View.GONE)
    }

    private fun setupList() {
        val list = requireView().findViewById<RecyclerView>(R.id.list)!!

        list.layoutManager = GridLayoutManager(context, resources.getInteger(R.integer.number_column_category))

        list.addItemDecoration(object: RecyclerView.ItemDecoration() {

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val space = resources.getDimensionPixelOffset(R.dimen.item_category_grid_space)

                // Half the gap on each side adds up to the full gap between neighbours: with a
                // space of 16 px, two adjacent cells give 8 + 8 = 16 px.
                outRect.left = space / 2

                outRect.right = space / 2

                outRect.bottom = space
            }
        })

        val adapter = CategoryAdapter(R.layout.item_category, R.layout.item_header_category, categorySections)

        adapter.setOnItemClickListener { _, _, position ->

            val categorySection = categorySections[position]

            if (!categorySection.isHeader) {

                AnimeByCategoryActivity.start(context!!, categorySection.t)
            }
        }

        list.adapter = adapter
    }

    private fun loadCategories() {
        // Only the first seven emissions are taken, and each one that arrives replaces the whole
        // list on the main thread.
        val disposable = loader.observeCategories()
            .take(7)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ updateCategories(it) }, CategoryErrorHandler)

        disposables.add(disposable)
    }

    private fun updateCategories(list: List<CategorySection>) {
        categorySections.clear()

        categorySections.addAll(list)

        requireView().findViewById<RecyclerView>(R.id.list)!!.adapter?.notifyDataSetChanged()

        put(TAG, categorySections)

        updateEmptyView()
    }

    // Reload when nothing is cached or the cache is older than three days
    private fun shouldRefresh(): Boolean {

        // 24 * 60 * 60 * 1000 * 3 is 259,200,000 ms, computed as an Int and then widened to Long.
        return categorySections.isEmpty() || isExpired(TAG, (24 * 60 * 60 * 1000 * 3).toLong())
    }

    override fun getLayoutResId(): Int {

        return R.layout.fragment_filter_list
    }

    override fun onDestroyView() {
        disposables.dispose()

        super.onDestroyView()
    }

    companion object {

        fun newInstance(animeSource: AnimeSource): CategoryListFragment {

            val fragment = CategoryListFragment()

            val arguments = Bundle()

            arguments.putSerializable("anime_source", animeSource)

            fragment.arguments = arguments

            return fragment
        }
    }
}
