/*
 * Scrapes one video site's mobile pages into the provider's anime, episode and playable-link
 * models, using blocking `execute()` calls. `parseAnimeDetail` fetches the page at `anime.id` and
 * stores the episode-list URL in `urlLoadEpisode`, so it must run before `parseEpisodes`, which
 * fetches that URL. `resolveLinks` fetches one episode page and concatenates the links that three
 * parsers pull from the same player element. The synchronous methods catch every exception and
 * return what they gathered before the failure. Search results and the featured title share the
 * same `<a>` parser.
 */
package unnamed

import java.net.URLDecoder
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import io.reactivex.Observable
import xyz.bralenix.animetv.model.AnimeSource
import xyz.bralenix.animetv.model.CategorySection

private const val TAG = "AnivnLoader"

class AnivnLoader : AnimeProvider() {


    /**
     * The same `anime` object is filled in and returned. If any selector or request throws, the
     * fields already set stay and the later ones keep their old values.
     */
    override fun parseAnimeDetail(anime: Anime): Anime {
        try {
            val req = AnivnApiHolder.getApi().fetchUrl(anime.id)
            val body = req.execute().body()!!
            val doc = Jsoup.parse(body.string())
            // `parseEpisodes` fetches this URL, so an anime that has not been through this method
            // has nothing to load episodes from.
            anime.urlLoadEpisode = doc.selectFirst("a.xemanime").attr("href")

            val epStatus = doc.selectFirst("p.sotap_anime").text()
            val status = parseEpisodeCount(epStatus)

            // A status such as "12/24" gives currentEpisode 12 and totalEpisode "24", and "5/??"
            // gives 5 and "??". When no "x/y" pair is found, the title is treated as a single
            // anime.
            if (status.isNotEmpty()) {
                val epNum = status.split("/")
                // The part before the slash is always digits, because of the pattern in
                // `parseEpisodeCount`.
                anime.currentEpisode = epNum[0].toInt()
                anime.totalEpisode = epNum[1]
                anime.isSingleAnime = false
            } else {
                anime.isSingleAnime = true
            }

            anime.year = doc.selectFirst("a[href~=/year/]").text()
        } catch (err: Exception) {
            err.printStackTrace()
        }

        log(TAG, anime.toString())

        return anime
    }

    /**
     * Returns the first "digits/digits", "digits/??" or "digits/???" in the text, or "" when there
     * is none. Notes such as "+OVA" are removed first, because "12+OVA/24" has no digit next to
     * the slash; stripped, it becomes "12/24" and matches.
     */
    private fun parseEpisodeCount(epStatus: String): String {
        var result = ""
        val text = epStatus.replace(Regex("""\+[a-zA-Z]+"""), "") // bỏ nội dung ghi chú thêm vào
        Pattern.compile("""\d+\/(\d+|(\?\?\?|\?\?))""")
            .matcher(text)
            .run { if (find()) result = group() }
        return result
    }

    /**
     * Episodes keep page order across every `span.episodelist`. Each link's href is passed as both
     * the first and third constructor argument, and `resolveLinks` later fetches `episode.url`.
     */
    override fun parseEpisodes(anime: Anime): List<Episode> {
        val eps = mutableListOf<Episode>()
        try {
            val req = AnivnApiHolder.getApi().fetchUrl(anime.urlLoadEpisode)
            val body = req.execute().body()!!
            val doc = Jsoup.parse(body.string())
            val epElements = doc.select("span.episodelist")
            for (epEls in epElements) {
                val epLinks = epEls.select("a.ep")
                for (epLink in epLinks) {
                    val epUrl = epLink.attr("href")
                    val epTitle = epLink.text()
                    val normalizedTitle = normalizeEpisodeNumber(epTitle)
                    val episode = Episode(epUrl, normalizedTitle, epUrl)
                    eps.add(episode)
                }
            }
        } catch (err: Exception) {
            err.printStackTrace()
        }

        log(TAG, eps.toString())
        return eps
    }

    /**
     * Drops "_End" and strips leading zeros. Ranges are split on "-" and each part is normalized
     * on its own. Examples: "007" gives "7", "01-03" gives "1-3", "12_End" gives "12" and "" stays
     * "".
     */
    private fun normalizeEpisodeNumber(epnum: String): String {
        var text = epnum.replace("_End", "")
        if (text.indexOf("-") >= 0) {
            var newEpnum = ""
            for (part in text.split("-")) {
                newEpnum += normalizeEpisodeNumber(part) + "-"
            }
            // Removes the "-" appended after the last part.
            return newEpnum.substring(0, newEpnum.length - 1)
        } else {
            val chars = text.toCharArray()
            var i = 0
            if (chars.size - 1 >= 0) for (ix in 0..(chars.size - 1)) {
                if (chars[ix] != '0') break
                // Reached only when every character is '0'. Such text, such as "0" or "00", is
                // returned unchanged, so it never becomes empty.
                if (i == chars.size - 1) return text
                i++
            }
            text = text.substring(i, text.length)
        }
        return text
    }

    /**
     * Links come in a fixed order: JSON sources, then the decoded redirect iframe, then the
     * embedded player's API. An exception from the first two ends the whole collection in the
     * catch below.
     */
    override fun resolveLinks(episode: Episode, anime: Anime?): List<LinkPlay> {
        val links = mutableListOf<LinkPlay>()
        try {
            val req = AnivnApiHolder.getApi().fetchUrl(episode.url)
            val body = req.execute().body()
            if (body != null) {
                val doc = Jsoup.parse(body.string())
                val player = doc.selectFirst("div#mobileplayer")
                links.addAll(parseJsonSources(player))
                links.addAll(parseIframeSource(player))
                links.addAll(parseFembedSources(player))
            }
        } catch (err: Exception) {
            err.printStackTrace()
        }
        return links
    }

    /**
     * The pattern matches within one line, from the first "[{" to the last "}]", and each match is
     * parsed as an array of objects with "file" and "label". A file URL starting with "//" gets
     * "https:" prepended. URLs containing "error" are dropped.
     */
    private fun parseJsonSources(player: Element): List<LinkPlay> {
        var links = mutableListOf<LinkPlay>()
        Pattern.compile("""(\[\{)(.+)(\}\])""").matcher(player.toString()).run {
            while (find()) {
                val jsVar = group()
                val srcs = JSONArray(jsVar)

                if (srcs.length() - 1 >= 0) for (i in 0..(srcs.length() - 1)) {
                    val file = srcs.getJSONObject(i)
                    var videoUrl = file.getString("file")
                    if (videoUrl.startsWith("//")) {
                        videoUrl = "https:$videoUrl"
                    }
                    // "720p" becomes 720. A source whose label is not numeric is skipped.
                    val videoQuality = file.getString("label").replace("p", "").toIntOrNull() ?: continue
                    if (!videoUrl.contains("error")) {
                        links.add(LinkPlay(videoUrl, "[AVN]", videoQuality))
                    }
                }
            }
        }
        return links
    }

    /**
     * Works only when the first iframe's src contains "instant-bundle". It takes the value of the
     * url= parameter, up to the next "&" or the end, and URL-decodes it; for example,
     * "url=a%2Fb&t=1" gives "a/b". The result is reported at a fixed quality of 720.
     */
    private fun parseIframeSource(player: Element): List<LinkPlay> {
        val iframe = player.selectFirst("iframe")
        var links = mutableListOf<LinkPlay>()
        iframe?.let {
            var url = it.attr("src")
            if (url.contains("instant-bundle")) {
                var urlStartIdx = url.indexOf("url=")
                if (urlStartIdx >= 0) {
                    // Skips the four characters of "url=".
                    urlStartIdx += 4
                    var urlEndIdx = url.indexOf("&", urlStartIdx)
                    if (urlEndIdx < 0) urlEndIdx = url.length
                    val encodedUrl = url.substring(urlStartIdx, urlEndIdx)
                    url = URLDecoder.decode(encodedUrl, "UTF-8")
                    if (!url.contains("error")) {
                        links.add(LinkPlay(url, "[AVN][FB]", 720))
                    }
                }
            }
        }
        return links
    }

    /**
     * Uses the same first iframe. Its own try means a failure here keeps the links already added
     * by the other two parsers.
     */
    private fun parseFembedSources(player: Element): List<LinkPlay> {
        var links = mutableListOf<LinkPlay>()
        try {
            player.selectFirst("iframe")?.let {
                val src = it.attr("src")
                if (src.contains("fembed")) {
                    val slashIdx = src.lastIndexOf("/")
                    // The id is the text after the last slash, so a src ending in "/v/abc" gives
                    // "abc".
                    if (slashIdx > 0) {
                        val id = src.substring(slashIdx + 1, src.length)
                        // This request is sent before fetchSource, and its response is not
                        // read.
                        FembedClient.getApi().fetchPage(src, src).execute()
                        val reqBody = FembedClient.getApi().fetchSource(id, "", src)
                            .execute().body()!!
                        val resp = JSONObject(reqBody.string())
                        val sources = resp.getJSONArray("data")
                        if (sources.length() - 1 >= 0) {
                            for (i in 0..(sources.length() - 1)) {
                                val el = sources.getJSONObject(i)
                                var videoUrl = el.getString("file")
                                // Relative file paths are made absolute on the player's host.
                                if (!videoUrl.startsWith("http")) {
                                    videoUrl = "https://www.fembed.com$videoUrl"
                                }
                                // A label of "480p" gives 480. A non-numeric label throws, and the
                                // catch below keeps the entries added before it.
                                val videoQuality = el.getString("label").replace("p", "").toInt()
                                links.add(LinkPlay(videoUrl, "[AVN][Fembed]", videoQuality))
                            }
                        }
                    }
                }
            }
        } catch (err: Exception) {
            err.printStackTrace()
        }

        return links
    }

    /**
     * The current time in milliseconds is passed as the second argument. On any error, the result
     * is an empty list.
     */
    override fun parseSearchResults(keyword: String): List<Anime> {
        return try {
            val req = AnivnApiHolder.getApi().searchComplete(keyword, System.currentTimeMillis())
            val body = req.execute().body()!!
            parseAnimeLinks(body.string())
        } catch (err: Exception) {
            err.printStackTrace()
            emptyList()
        }
    }

    /**
     * Every `<a>` in the HTML becomes an Anime: the href is the first constructor argument and the
     * title attribute the second. Nothing is filtered out, so each link in the page is returned.
     */
    private fun parseAnimeLinks(html: String): List<Anime> {
        val animes = mutableListOf<Anime>()
        val doc = Jsoup.parse(html)
        val animeEls = doc.select("a")
        for (el in animeEls) {
            val url = el.attr("href")
            val title = el.attr("title")
            val anime = Anime(url, title, "", false, "")
            anime.animeSource = AnimeSource.ANIVN
            animes.add(anime)
        }
        return animes
    }

    override fun observeCategories(): Observable<List<CategorySection>> {
        TODO("not implemented")
    }

    override fun observeRelated(anime: Anime): Observable<List<Anime>> {
        // This site's pages give an anime no category to draw related titles from.
        return Observable.just(emptyList())
    }


    override fun observeFeatured(): Observable<Anime> {
        // The newest title on the home page, whose links read like the search results.
        return Observable.create {
            // The blocking fetch runs when the Observable is subscribed, and RxJava's `create`
            // passes any exception thrown here to `onError`.
            val animes = parseAnimeLinks(AnivnApiHolder.getApi().fetchUrl("http://m.anivn.com/").execute().body()!!.string())
            // A page with no links completes without emitting.
            if (animes.isNotEmpty()) it.onNext(animes[0])
            it.onComplete()
        }
    }
}
