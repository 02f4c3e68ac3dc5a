/*
 * Parses the ranking page's HTML with Jsoup into Anime entries tagged AnimeSource.ANIMETVN and
 * shows them in a grid whose column count comes from a resource. For each li.item in the ranking
 * list, parseHtml calls three helpers that strip span children and return the text that remains.
 * It then uses the time text to choose between a series with episode counts and a movie with a
 * duration. Views found by id are cached until the view is destroyed.
 */
package unnamed

import android.view.View
import java.util.regex.Pattern
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import xyz.kicu.animetv.R
import xyz.bralenix.animetv.model.AnimeSource

class RankingFragment : AnimeListFragment() {
    private var viewCache: HashMap<Int, View?>? = null

    override fun parseHtml(data: String): List<Anime> {
        val items = mutableListOf<Anime>()

        // selectFirst returns null for a missing element, so the access throws. An item that throws
        // is skipped, and the items before and after it are still returned.
        try {
            val html = Jsoup.parse(data)
            val elements = html.selectFirst("ul.rank-film-list").select("li.item")
            for (el in elements) {
                try {
                    val url = el.selectFirst("a").attr("href")
                    val name = el.selectFirst("h3.title").text()
                    val img = el.selectFirst("img.thumb").attr("src")

                    val views = getViewedText(el)
                    val detail = getDetailText(el)
                    val timeStr = getTimeText(el)

                    // A time text with no "/" is treated as a movie, so its whole text becomes the
                    // duration. A time text with "/" is treated as a series.
                    val isMovie = !timeStr.contains("/")

                    val anime = Anime(url, name, img, isMovie, "")
                    anime.description = detail
                    anime.views = views
                    anime.animeSource = AnimeSource.ANIMETVN

                    if (!isMovie) {
                        // Example: "12/24" gives current 12 and total "24", and "12/???" keeps "???"
                        // as the total. With no match the string is empty, toInt throws and this
                        // item is skipped.
                        val counts = extractEpisodeCount(timeStr).split("/")
                        anime.currentEpisode = counts[0].toInt()
                        // totalEpisode stays a string because the total can be question marks
                        // rather than a number.
                        anime.totalEpisode = counts[1]
                    } else {
                        anime.duration = timeStr
                    }

                    items.add(anime)
                } catch (e: Exception) {
                    log(e)
                }
            }
        } catch (e: Exception) {
            log(e)
        }
        return items
    }

    private fun getTimeText(el: Element): String {
        val timeEl = el.selectFirst("div.time")
        // remove() takes the span children out of the parsed tree itself, so text() returns only
        // the text left in the div.
        timeEl.select("span").remove()
        return timeEl.text()
    }

    private fun getViewedText(el: Element): String {
        val timeDiv = el.selectFirst("div.viewed")
        timeDiv.select("span").remove()
        return timeDiv.text()
    }

    private fun getDetailText(el: Element): String {
        val detailEl = el.selectFirst("div.film_deatail")
        detailEl.select("span").remove()
        return detailEl.text()
    }

    // Finds an episode progress such as "12/24" or "12/???"
    private fun extractEpisodeCount(title: String): String {
        // The "???" branch is tried before "??", so "12/???" matches in full rather than stopping
        // at "12/??". The pattern is compiled again on every call.
        val pattern = Pattern.compile("\\d+\\/(\\d+|(\\?\\?\\?|\\?\\?))")
        val matcher = pattern.matcher(title)
        if (matcher.find()) {
            // Only the first match is returned, so a text holding "1/12" and later "3/12" gives
            // "1/12".
            return matcher.group()
        }

        return ""
    }

    override fun createAdapter(): BaseListAdapter<Anime, *> = AnimeRankingAdapter()

    override fun getColumnCount(): Int = resources.getInteger(R.integer.number_column_ranking)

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

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

    override fun shouldShowShadow(): Boolean = true

    override fun getFirstPageUrl(): String = "http://animetvn.tv/bang-xep-hang.html"
}
