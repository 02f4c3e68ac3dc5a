/*
 * Shows news items as a one-column list. Each page comes from TinanimeClient and is parsed with
 * Gson from the "data" array of the JSON response. The page field is sent with the request and
 * goes up by one each time a response is parsed. Views found by id are cached until the view is
 * destroyed.
 */
package unnamed

import android.view.View
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import xyz.kicu.animetv.R

class NewsFragment : BaseListFragment<News, JsonObject>() {
    private var viewCache: HashMap<Int, View?>? = null
    private var page = 1

    override fun createObservable(): Observable<JsonObject> = TinanimeClient.getInstance().getNews(page)

    override fun loadMore() {
        page = 1
        super.loadMore()
    }

    override fun parseItems(data: JsonObject): List<News> {
        // Raised before parsing, so the next createObservable call asks for the page after this
        // one.
        page++
        return Gson().fromJson(data.get("data"), object : TypeToken<List<News>>() {}.type)
    }

    override fun getEmptyText(): String = context!!.getString(R.string.no_movie)

    override fun createAdapter(): BaseListAdapter<News, *> = NewsAdapter()

    override fun <T : View> findCachedView(id: Int): T? {
        if (viewCache == null) viewCache = HashMap()

        // A stored null counts as a miss, so an id that was not found is looked up again on the
        // next call.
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

    override fun getEmptyIconRes(): Int = R.drawable.ic_hourglass_empty_black_48dp

    override fun getColumnCount(): Int = 1

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

    override fun shouldShowShadow(): Boolean = true
}
