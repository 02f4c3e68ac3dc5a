package unnamed

import com.orhanobut.hawk.Hawk
import okhttp3.ResponseBody
import io.reactivex.Observable
import android.os.Bundle
import xyz.kicu.animetv.R

abstract class AnimeListFragment : BaseListFragment<Anime, ResponseBody>() {
    // We are going to use an unique api url for each instance of this class
    private lateinit var apiUrl: String
    private lateinit var currentPage: String
    private var nextUrl: String? = null

    // Url of the first page of this list
    abstract fun getFirstPageUrl(): String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize api url
        apiUrl = getFirstPageUrl()
        currentPage = apiUrl
        // Starting nextUrl at the first page lets the nextUrl!! in createObservable succeed and
        // keeps load more enabled before any response.
        nextUrl = apiUrl
        // A list restored from the cache goes on from the page after its last one.
        if (getItemCount() > 0) nextUrl = Hawk.get(apiUrl, null)
    }

    override fun onBeforeLoad() {
        nextUrl = apiUrl
    }

    override fun loadMore() {
        currentPage = apiUrl
        nextUrl = apiUrl

        super.loadMore()
    }

    override fun parseItems(data: ResponseBody): List<Anime> {
        val html = data.string()
        val nextPage = AnimetvnParser.parseNextPageUrl(html)

        // Reads nextUrl before it is replaced: requesting P1 and parsing P2 leaves currentPage P1
        // and nextUrl P2.
        if (nextPage != null) {
            currentPage = nextUrl!!
        }

        nextUrl = nextPage
        Hawk.put(apiUrl, nextUrl)

        return parseHtml(html)
    }

    override fun createAdapter(): BaseListAdapter<Anime, *> {
        return AnimeListAdapter()
    }

    /**
     * Open so subclasses can parse the page with another parser.
     */
    protected open fun parseHtml(html: String): List<Anime> {
        return AnimetvnParser.parseAnimeList(html)
    }

    /**
     * False once a page without a next link is parsed.
     */
    override fun isLoadMoreEnabled(): Boolean {
        return nextUrl != null
    }

    override fun createObservable(): Observable<ResponseBody> {
        return AnimetvnApiHolder.getOrCreateApi().fetchRx(nextUrl!!, currentPage)
    }

    override fun getEmptyText() = context!!.getString(R.string.no_movie)

    override fun getEmptyIconRes() = R.drawable.ic_hourglass_empty_black_48dp
}
