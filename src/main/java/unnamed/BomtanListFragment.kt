/*
 * Pages through a bomtantv list. Each request fetches nextUrl or, when it is null, the first page,
 * and parseItems() stores the next-page link from the HTML in Hawk under apiUrl. Because a null
 * nextUrl also means "start at the first page", the separate reachedEnd flag holds the end-of-list
 * state that isLoadMoreEnabled() reads.
 */
package unnamed

import com.orhanobut.hawk.Hawk
import okhttp3.ResponseBody
import io.reactivex.Observable
import android.os.Bundle
import xyz.kicu.animetv.R

abstract class BomtanListFragment: BaseListFragment<Anime, ResponseBody>() {
    private var apiUrl: String = "http://bomtantv.com/danh-sach/phim-moi.html"

    private var nextUrl: String? = null
    private var reachedEnd = false

    abstract fun getFirstPageUrl(): String

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so getLogTag() and the Hawk key already use this list's url.
        apiUrl = getFirstPageUrl()

        super.onCreate(savedInstanceState)
        // A list restored from the cache goes on from the page after its last one.
        nextUrl = Hawk.get(apiUrl, null)
        // Example: 20 cached items and no stored link give reachedEnd true, so load-more stays
        // off; an empty list always starts with load-more on.
        reachedEnd = getItemCount() > 0 && nextUrl == null
    }

    override fun onBeforeLoad() {
        nextUrl = null
        reachedEnd = false
    }

    override fun getLogTag(): String {
        return super.getLogTag() + apiUrl
    }

    override fun loadMore() {
        nextUrl = null
        reachedEnd = false

        super.loadMore()
    }

    override fun parseItems(data: ResponseBody): List<Anime> {
        val html = data.string()

        nextUrl = AnimeParser.parseNextPageUrl(html)
        Hawk.put(apiUrl, nextUrl)

        if (nextUrl == null) {
            reachedEnd = true
        }

        return AnimeParser.parseAnimeList(html)
    }

    override fun createAdapter(): BaseListAdapter<Anime, *> {
        return AnimeListAdapter()
    }

    override fun createObservable(): Observable<ResponseBody> {
        return BomtanClient.getApi().fetchPlayerRx(nextPageUrl(), "http://bomtantv.com")
    }

    private fun nextPageUrl(): String {
        return if (nextUrl == null) apiUrl else nextUrl!!
    }


    override fun getEmptyText() = context!!.getString(R.string.no_movie)
    override fun isLoadMoreEnabled() = !reachedEnd

    override fun getEmptyIconRes() = R.drawable.ic_hourglass_empty_black_48dp
}
