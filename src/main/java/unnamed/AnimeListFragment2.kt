package unnamed

import io.reactivex.Observable
import com.google.gson.JsonElement
import xyz.kicu.animetv.R

open class AnimeListFragment2 : BaseListFragment<Anime, JsonElement>() {

    private val TAG = javaClass.simpleName
    /**
     * Recomputed from every parsed page, not only set once.
     */
    private var reachedEnd = false
    private var refreshing = false

    override fun loadMore() {
        // A pull to refresh replaces the list, so its request starts at the first item. This holds
        // until its result is parsed, so a load after a failed refresh starts there too.
        refreshing = true
        super.loadMore()
    }

    protected fun offset() = if (refreshing) 0 else getItemCount()

    override fun createObservable(): Observable<JsonElement> {
        return VuigheApiHolder.getOrCreateApi().getFilmsObservable(
            20,
            offset()
        )
    }

    override fun parseItems(data: JsonElement): List<Anime> {
        refreshing = false

        // Throws if the response has no "data" array; this logs the raw count before parsing.
        log(TAG, data.asJsonObject["data"].asJsonArray.size().toString())

        val list = VuigheParser.parseAnimeList(data.asJsonObject)
        log(TAG, list.size.toString() + "")
        // A page shorter than the requested 20 ends paging: 20 items keeps loading, 13 stops. When
        // the total is an exact multiple of 20, one more request returns 0 items before it stops.
        reachedEnd = list.size < 20
        return list
    }

    override fun isLoadMoreEnabled(): Boolean {
        return !reachedEnd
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

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
