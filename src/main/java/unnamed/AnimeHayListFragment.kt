/*
 * Pages through an AnimeHay list one HTML page at a time. createObservable() fetches
 * nextPageUrl(); parseItems() reads the body once and takes both the next-page link and the movies
 * from it. That link is persisted in Hawk under getFirstPageUrl(). nextUrl is the shared cursor:
 * null means nothing has been loaded yet or the last page was reached, and either way it turns
 * load-more off.
 */
package unnamed

import com.orhanobut.hawk.Hawk
import okhttp3.ResponseBody
import io.reactivex.Observable
import android.os.Bundle
import xyz.kicu.animetv.R

/**
 * Pretty much the same as AnimeListFragment but using the AnimeHay parser.
 */
abstract class AnimeHayListFragment: BaseListFragment<Anime, ResponseBody>() {
    private lateinit var apiUrl: String
    /**
     * Sent as the second argument of every request, and trails nextUrl by one page.
     */
    private lateinit var currentPage: String
    private var nextUrl: String? = null

    abstract fun getFirstPageUrl(): String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize api url
        apiUrl = getFirstPageUrl()
        currentPage = apiUrl

        restoreNextUrl()
    }

    override fun onBeforeLoad() {
        // A fresh load starts again from the first page through nextPageUrl().
        nextUrl = null
    }

    override fun loadMore() {
        currentPage = apiUrl
        nextUrl = apiUrl

        super.loadMore()
    }

    override fun parseItems(data: ResponseBody): List<Anime> {
        val html = data.string()
        val pageUrl = parseNextPage(html)

        // Example: the first load fetches the first page with nextUrl null, so currentPage stays
        // put and a found link P2 becomes nextUrl. The next load fetches P2, and if P3 is found,
        // currentPage becomes P2.
        if (pageUrl != null && nextUrl != null) {
            currentPage = nextUrl!!
        }

        nextUrl = pageUrl
        saveNextUrl()

        return parseMovies(html)
    }

    override fun createAdapter(): BaseListAdapter<Anime, *> {
        return AnimeListAdapter()
    }

    private fun isLastPage(): Boolean {
        return nextUrl == null
    }

    override fun isLoadMoreEnabled(): Boolean {
        return !isLastPage()
    }

    override fun createObservable(): Observable<ResponseBody> {
        return ApiClient.getApi().getObservable(nextPageUrl(), currentPage)
    }

    override fun getEmptyText(): String {
        return context!!.getString(R.string.no_movie)
    }

    // Stores the next page url under this list's url
    private fun saveNextUrl() {
        Hawk.put(getFirstPageUrl(), nextUrl)
    }

    // Restores the stored next page url of this list
    private fun restoreNextUrl() {
        nextUrl = Hawk.get(getFirstPageUrl(), null)
    }

    private fun nextPageUrl(): String {
        return if (nextUrl != null) nextUrl!! else getFirstPageUrl()
    }

    override fun getEmptyIconRes(): Int {
        return R.drawable.ic_hourglass_empty_black_48dp
    }
}
