/*
 * Turns the HTML and player script of one anime site into Anime, Episode and LinkPlay values,
 * using Jsoup selectors and org.json. parseAnimes reads a listing page. parseWatchLink fills an
 * Anime's urlLoadEpisode from its detail page, and parseEpisodes reads the page that link points
 * to. parseVideoLinks pulls stream URLs out of an episode page. The object keeps no state, but
 * each method expects the HTML of its own kind of page.
 */
package unnamed

import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup
import java.util.regex.Pattern
import xyz.bralenix.animetv.model.AnimeSource

object HoathinhParser {

fun parseAnimes(html: String): List<Anime> {
    val doc = Jsoup.parse(html)
    val animes = ArrayList<Anime>()
    // Each li.TPostMv card becomes one Anime. A card without h2.Title or span.Date throws on the
    // !! and ends the whole parse.
    for (element in doc.select("li.TPostMv")) {
        val title = element.selectFirst("h2.Title")!!.text().trim()
        val url = element.selectFirst("a").attr("href")
        val date = element.selectFirst("span.Date")!!.text()
        var epCount = 0
        var isMovie = false
        val epIndex = element.selectFirst("span.mli-eps")
        // A card with no span.mli-eps is taken as a movie with epCount 0. Otherwise the count is
        // the integer in its i tag, so "12" gives 12, and non-numeric text throws
        // NumberFormatException.
        if (epIndex == null) isMovie = true
        else epCount = epIndex.selectFirst("i").text().toInt()
        val anime = Anime(url, title, "", isMovie, "", "??", epCount)
        anime.animeSource = AnimeSource.HOATHINH247
        anime.year = date
        animes.add(anime)
    }
    return animes
}

fun parseWatchLink(html: String, anime: Anime): Anime {
    val doc = Jsoup.parse(html)
    anime.urlLoadEpisode = doc.selectFirst("a.watch_button_more").attr("href")
    return anime
}

fun parseEpisodes(html: String): List<Episode> {
    val doc = Jsoup.parse(html)
    val episodes = ArrayList<Episode>()
    // If any element is missing, the loop stops and the episodes gathered so far are returned,
    // possibly none.
    try {
        val ul = doc.selectFirst("ul.list-episode")
        val elementsByClass = ul.select("li.episode")
        for (element in elementsByClass) {
            val a = element.selectFirst("a")
            val url = a.attr("href")
            val epName = a.text()
            // The same href is passed as both the first and the third constructor argument.
            episodes.add(Episode(url, epName, url))
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return episodes
}

fun parseVideoLinks(html: String): List<LinkPlay> {
    // The match is greedy, from the first "[{" to the last "}]" in the page, so everything between
    // them is taken as one JSON array.
    val playerPattern = Pattern.compile("(\\[\\{)(.+)(\\}\\])")
    val playerMatcher = playerPattern.matcher(html)
    val links = ArrayList<LinkPlay>()
    if (playerMatcher.find()) {
        // The player config uses unquoted keys; quote them so it parses as JSON
        val jsonData = playerMatcher.group().replace("file:", "\"file\":", false)
            .replace("label:", "\"label\":", false)
            .replace("type:", "\"type\":", false)
            .replace("kind:", "\"kind\":", false)
        val jsonArray = JSONArray(jsonData)
        for (i in 0 until jsonArray.length()) {
            val videoJson = jsonArray.getJSONObject(i)
            val videoUrl = videoJson.getString("file")
            if (isSupportedHost(videoUrl)) {
                // Every "p" is removed from the label, so "720p" gives 720, and a label with other
                // text throws NumberFormatException.
                val quality = videoJson.getString("label").replace("p", "", false).toInt()
                links.add(LinkPlay(videoUrl, "[${AnimeSource.HOATHINH247.animeSourceCode}]", quality))
            }
        }
    }
    return links
}

/**
 * Any URL without "vegacdn" passes. A URL containing it passes only if it contains neither "hh247"
 * nor "hoathinh247".
 */
private fun isSupportedHost(url: String) = if (!url.contains("vegacdn")) true
    else !(url.contains("hh247") or url.contains("hoathinh247"))
}
