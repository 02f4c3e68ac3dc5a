/*
 * Implements the provider for the site by fetching pages through ApiClient and handing the HTML to
 * the parser functions. Catalog calls produce Anime lists, while the detail and episode calls fill
 * one Anime step by step: parseEpisodes relies on the urlLoadEpisode, isSingleAnime and
 * totalEpisode that parseAnimeDetail sets. resolveLinks gathers playable links by two routes from
 * the episode page: a script carrying quality-keyed JSON, and an embed page that leads to a parse
 * endpoint. The methods of this class print fetch and parse failures and return empty or unchanged
 * results instead of raising them.
 */
package unnamed

import io.reactivex.Observable
import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup
import xyz.bralenix.animetv.model.CategorySection
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.regex.Pattern

class AnimeHaySource : AnimeProvider() {

    /**
     * Observable.create runs the shared subscriber's subscribe for each subscription, so every
     * subscriber triggers its own fetch.
     */
    override fun observeCategories(): Observable<List<CategorySection>> {
        return Observable.create(CategoriesSubscriber)
    }

    override fun observeFeatured(): Observable<Anime> {
        return Observable.create(LatestAnimeSubscriber)
    }

    /**
     * Fetches the listing page of the category chosen by pickRandomCategory and parses it as a
     * movie grid; emits exactly one list, empty when no category is chosen or the fetch fails,
     * then completes.
     */
    override fun observeRelated(anime: Anime): Observable<List<Anime>> {
        return Observable.create<List<Anime>>({
            val pickRandomCategory = anime.pickRandomCategory(anime)
            if (pickRandomCategory != null) {
                try {
                    val response = ApiClient.getApi().getCall(pickRandomCategory.id, "http://animehay.tv").execute().body()
                    it.onNext(parseMovies(response!!.string()))
                } catch (e: Exception) {
                    e.printStackTrace()
                    it.onNext(emptyList())
                }
            } else {
                it.onNext(ArrayList<Anime>())
            }
            it.onComplete()
        })
    }

    /**
     * On any failure the passed Anime is returned as it was.
     */
    override fun parseAnimeDetail(anime: Anime): Anime {
        try {
            val response = ApiClient.getApi().getCall(anime.id, "http://animehay.tv").execute().body()
            return parseAnimeDetails(response!!.string(), anime)
        } catch (e: Exception) {
            e.printStackTrace()
            return anime
        }
    }

    /**
     * Fetches urlLoadEpisode with the anime id as second argument; the parsed entries are added in
     * reverse page order.
     */
    override fun parseEpisodes(anime: Anime): MutableList<Episode> {
        var episodes: MutableList<Episode> = ArrayList()

        try {
            val response = ApiClient.getApi().getCall(anime.urlLoadEpisode, anime.id).execute().body()
            episodes.addAll(parseEpisodeList(response!!.string()).reversed())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // With nothing parsed, placeholder episodes with empty ids are built: one "Full" entry for
        // a single item, otherwise one numbered entry per episode, e.g. totalEpisode "12" gives
        // titles "1" through "12".
        if (episodes.isEmpty()) {
            if (anime.isSingleAnime) {
                episodes.add(Episode("", "Full"))
            } else {
                var totalEpisode: Int
                try {
                    // A non-numeric total falls back to currentEpisode; a count of zero or less
                    // adds no entries.
                    totalEpisode = anime.totalEpisode.toInt()
                } catch (e: Exception) {
                    e.printStackTrace()
                    totalEpisode = anime.currentEpisode
                }
                for (i in 0..totalEpisode - 1) {
                    episodes.add(Episode("", (i + 1).toString()))
                }
            }

        }
        return episodes
    }

    /**
     * Both routes read the same body; JSON links come first, then embed links, and since each
     * route catches its own errors a failure in one does not stop the other.
     */
    override fun resolveLinks(episode: Episode, anime: Anime?): MutableList<LinkPlay> {
        val links = ArrayList<LinkPlay>()

        try {
            val response = ApiClient.getApi().getCall(episode.id, episode.id).execute().body()
            response?.run {
                val body = string()
                links.addAll(parseJsonLinks(body, episode.id))
                links.addAll(parseEmbedLinks(body, episode.id))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return links
    }

    /**
     * Fetches the src of script[rel=nofollow] and scans it for spans from the first {" to the last
     * "} on a line, since the match is greedy. Each span is parsed as JSON, and non-empty z360,
     * z480, z720 and z1080 values become links of that quality, in that order.
     */
    private fun parseJsonLinks(body: String, referer: String): List<LinkPlay> {
        val episodeUrl = ArrayList<LinkPlay>()
        try {
            val scriptUrl = Jsoup.parse(body).selectFirst("script[rel=nofollow]").attr("src")
            val script = ApiClient.getApi().getCall(scriptUrl, referer).execute().body()?.string()
            val p = Pattern.compile("(\\{\")(.*)(\"\\})")
            val m = p.matcher(script)
            while (m.find()) {
                val found = m.group()
                val jsonObj = JSONObject(found)
                if (jsonObj.has("z360")) {
                    val length = jsonObj.getString("z360").length
                    if (length > 0) {
                        val link360 = jsonObj.getString("z360")
                        episodeUrl.add(LinkPlay(link360, "[AH]", 360))
                    }
                }
                if (jsonObj.has("z480")) {
                    val length = jsonObj.getString("z480").length
                    if (length > 0) {
                        val link480 = jsonObj.getString("z480")
                        episodeUrl.add(LinkPlay(link480, "[AH]", 480))
                    }
                }
                if (jsonObj.has("z720")) {
                    val length = jsonObj.getString("z720").length
                    if (length > 0) {
                        val link720 = jsonObj.getString("z720")
                        episodeUrl.add(LinkPlay(link720, "[AH]", 720))
                    }
                }
                if (jsonObj.has("z1080")) {
                    val length = jsonObj.getString("z1080").length
                    if (length > 0) {
                        val link1080 = jsonObj.getString("z1080")
                        episodeUrl.add(LinkPlay(link1080, "[AH]", 1080))
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return episodeUrl
    }

    /**
     * Cuts the first embed URL out of the body up to the next double quote, fetches it and takes
     * the first object of the first [{...}] array in its text. Its url, burl and purl fields, the
     * embed URL's last path segment and the current time build a parseUrl request whose JSON reply
     * is read for links.
     */
    private fun parseEmbedLinks(body: String, referer: String): List<LinkPlay> {
        try {
            val embedPrefix = "http://ch.animehay.tv/embed"
            val beginIndex = body.indexOf(embedPrefix)
            // indexOf gives -1 when there is no embed URL, and this route then adds nothing.
            if (beginIndex > 0) {
                val endIndex = body.indexOf("\"", beginIndex)
                val url = body.substring(beginIndex, endIndex)
                val response = ApiClient.getApi().getCall(url, referer).execute().body()
                response?.run {
                    val body = string()
                    val m = extractFirstJson(body)
                    // When extractFirstJson finds no array it returns an empty object, so
                    // getString throws here and the catch yields an empty list.
                    val parserUrl = "http://ch.animehay.tv/content/parseUrl?url=${m.getString("url")}&bk_url=${m.getString("burl")}&pr_url=${m.getString("purl")}&v=2&len=0&prefer=https://nh.ntl.clhcdn.net&ts=${System.currentTimeMillis()}&item_id=${lastPathSegment(url)}&username=ahtv"
                    val response = ApiClient.getApi().getCall(parserUrl, url).execute().body()
                    if (response != null) {
                        return parseLinkJson(response.string())
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return emptyList()
    }

    /**
     * Links under cb come before those under formats; parseFormats returns nothing for a value
     * that is not a JSON object.
     */
    private fun parseLinkJson(body: String): List<LinkPlay> {
        log("AnimeHay", body)
        val rootObject = JSONObject(body)

        val links = ArrayList<LinkPlay>()
        if (rootObject.has("cb")) {
            val cb = rootObject.get("cb")
            links.addAll(parseFormats(cb))
        }
        if (rootObject.has("formats")) {
            val formats = rootObject.get("formats")
            links.addAll(parseFormats(formats))
        }
        return links
    }

    /**
     * Reads keys 360, 480 and 720 in that order. An object with none of them gives an empty list,
     * for which isNotHls is false, so it is returned without any request; any exception, including
     * a network error from the length check, yields an empty list.
     */
    private fun parseFormats(cb: Any): List<LinkPlay> {
        try {
            val links = ArrayList<LinkPlay>()
            if (cb is JSONObject) {
                if (cb.has("360")) {
                    links.add(buildVideo(cb, "360")!!)
                }
                if (cb.has("480")) {
                    links.add(buildVideo(cb, "480")!!)
                }
                if (cb.has("720")) {
                    links.add(buildVideo(cb, "720")!!)
                }
                // Direct (non-HLS) links are only kept when the first one reports a content length
                if (!isNotHls(links) || getContentLength(links[0].link) > 0) {
                    return links
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return emptyList()
    }

    /**
     * Sends a HEAD request and returns the Content-Length value, which HttpURLConnection reports
     * as -1 when the header is absent; the connection is closed after reading it.
     */
    private fun getContentLength(url: String): Int {
        val addr = URL(url)
        val conn = addr.openConnection() as HttpURLConnection
        conn.requestMethod = "HEAD"
        conn.connect()
        return conn.contentLength.also { conn.disconnect() }
    }

    /**
     * Judges the list by its first link only: true when that link lacks "m3u8", false for an empty
     * list.
     */
    private fun isNotHls(links: List<LinkPlay>) : Boolean {
        if (!links.isEmpty()) {
            return !links[0].link.contains("m3u8")
        }
        return false
    }

    /**
     * The key doubles as the quality, e.g. "720" gives 720; an absent key gives null, which
     * parseFormats's has checks prevent.
     */
    private fun buildVideo(obj: JSONObject, quality: String): LinkPlay? {
        if (obj.has(quality)) {
            return LinkPlay(obj.getString(quality), "[AH][GoogleVideo]", quality.toInt())
        }
        return null
    }

    /**
     * E.g. ".../embed/abc" gives "abc"; a trailing slash gives an empty string.
     */
    private fun lastPathSegment(path: String): String {
        val segments = path.split("/")
        return segments[segments.size - 1]
    }

    /**
     * The greedy match runs from the first [{ to the last }] on a line; only the array's first
     * element is returned, and no match gives an empty object.
     */
    private fun extractFirstJson(value: String): JSONObject {
        val p = Pattern.compile("(\\[\\{)(.+)(\\}\\])")
        val m = p.matcher(value)
        if (m.find()) {
            return JSONArray(m.group()).getJSONObject(0)
        }
        return JSONObject("{}")
    }

    /**
     * The keyword is URL-encoded as UTF-8 into the search query; results are parsed like a listing
     * grid and are empty on failure.
     */
    override fun parseSearchResults(keyword: String): List<Anime> {
        try {
            val response = ApiClient.getApi().getCall("http://animehay.tv/tim-kiem?q=${URLEncoder.encode(keyword, "UTF-8")}", "http://animehay.tv").execute().body()
            return parseMovies(response!!.string())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return emptyList()
    }
}
