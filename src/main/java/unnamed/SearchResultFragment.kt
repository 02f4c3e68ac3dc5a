/*
 * Shows search results for one anime source, driven by ChangeKeyword events from the default
 * EventBus. A new keyword is stored and starts a load whose observable comes from
 * createObservable. That observable is the provider's search for a non-empty query, and otherwise
 * a source that never emits. Registration lasts from attach to detach.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import xyz.kicu.animetv.R
import xyz.bralenix.animetv.model.AnimeSource

class SearchResultFragment : BaseListFragment<Anime, List<Anime>>() {

    private var query = ""

    private lateinit var animeSource: AnimeSource

    private lateinit var loader: AnimeProvider

    /**
     * Results arrive as a ready list, so they are passed through unchanged.
     */
    override fun parseItems(data: List<Anime>) = data

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        animeSource = arguments?.getSerializable("anime_source") as AnimeSource

        loader = AnimeProvider.forSource(animeSource)
    }

    @Subscribe
    fun onEvent(event: ChangeKeyword) {

        // Repeating the current keyword does nothing, so a duplicate event starts no second search
        // and writes no second log entry.
        if (event.keyword != query) {
            query = event.keyword

            // The query is updated before this call because createObservable reads it.
            loadMore()

            log("Search", "${animeSource.animeSourceCode} ${query}")
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        EventBus.getDefault().unregister(this)

        super.onDetach()
    }

    override fun createObservable(): Observable<List<Anime>> {

        // An empty query yields an observable that emits nothing, so it shows no results.
        return when {

            query.isNotEmpty() -> {

                loader.searchAnime(query)
            }

            else -> Observable.create(EmptySearchSource)
        }
    }

    /**
     * Each source's tab keeps its own cached results.
     */
    override fun getLogTag(): String = javaClass.simpleName + arguments?.getSerializable("anime_source")

    override fun getEmptyText(): String {

        return context!!.getString(R.string.search_no_movie)
    }

    override fun createAdapter(): BaseListAdapter<Anime, *> {

        return AnimeListAdapter()
    }

    override fun isLoadMoreEnabled(): Boolean {

        return false
    }

    override fun getEmptyIconRes(): Int {

        return R.drawable.ic_hourglass_empty_black_48dp
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object {

        fun newInstance(animeSource: AnimeSource): Fragment {

            val fragment = SearchResultFragment()

            val args = Bundle()

            args.putSerializable("anime_source", animeSource)

            fragment.arguments = args

            return fragment
        }
    }
}
