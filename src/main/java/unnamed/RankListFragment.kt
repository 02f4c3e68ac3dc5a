/*
 * Loads one ranking web page as raw HTML, parses its tray items into Anime and shows them with the
 * same adapter and grid as the paged anime list. Load-more is off, so each load fetches the page
 * once with no paging.
 */
package unnamed

import io.reactivex.Observable
import okhttp3.ResponseBody
import xyz.kicu.animetv.R

class RankListFragment : BaseListFragment<Anime, ResponseBody>() {

    override fun createObservable(): Observable<ResponseBody> {
        return VuigheWebApiHolder.getOrCreateApi().fetchPageRx("https://vuighe.net/bang-xep-hang", "https://vuighe.net/")
    }

    override fun parseItems(data: ResponseBody): List<Anime> {
        // string() reads the whole response body into memory.
        return VuigheParser.parseTrayItems(data.string())
    }

    override fun getEmptyText(): String {
        return context!!.getString(R.string.no_movie)
    }

    override fun createAdapter(): BaseListAdapter<Anime, *> {
        return ItemAdapter()
    }

    override fun getColumnCount(): Int {
        return resources.getInteger(R.integer.number_column_anime_vuighe)
    }

    override fun getEmptyIconRes(): Int {
        return R.drawable.ic_hourglass_empty_black_48dp
    }

    override fun isLoadMoreEnabled(): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
