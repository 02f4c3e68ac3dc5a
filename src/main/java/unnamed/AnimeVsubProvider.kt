package unnamed

import io.reactivex.Observable
import java.net.URLDecoder
import org.json.JSONObject
import org.jsoup.Jsoup
import xyz.bralenix.animetv.model.AnimeSource
import xyz.bralenix.animetv.model.CategorySection

/**
 * Scrapes one anime site: pages are parsed with Jsoup, and player endpoints are read as JSON.
 * parseSearchResults and observeFeatured share parseAnimeItems. parseAnimeDetail must run before
 * parseEpisodes and resolveLinks, because it stores the watch address in urlLoadEpisode, which
 * both of them read. resolveLinks merges the playable links from two independent chains.
 */
class AnimeVsubProvider : AnimeProvider() {

    override fun observeCategories(): Observable<List<CategorySection>> {
        TODO("not implemented")
    }

    override fun observeFeatured(): Observable<Anime> {
        // The newest title on the home page, listed like the search results.
        return Observable.create {
            // If body() is null, the !! throws inside Observable.create, and RxJava delivers that
            // throw to the subscriber as onError.
            val animes = parseAnimeItems(ApiFactory.remoteApi().fetchPage("http://animevsub.tv/", "http://animevsub.tv").execute().body()!!.string())
            // A page with no result items completes the stream without emitting anything.
            if (animes.isNotEmpty()) it.onNext(animes[0])
            it.onComplete()
        }
    }

    override fun observeRelated(anime: Anime): Observable<List<Anime>> {
        // This site's pages give an anime no category to draw related titles from.
        return Observable.just(emptyList())
    }

    override fun parseAnimeDetail(anime: Anime): Anime {
        var anime = anime
        // The same Anime instance is filled in and returned. If the scrape fails partway, the
        // fields set before the failure keep their new values.
        try {
            val body = ApiFactory.remoteApi().fetchPage(anime.id, "http://animevsub.tv").execute().body()!!
            val bodyContent = body.string()
            val doc = Jsoup.parse(bodyContent)
            val info = doc.selectFirst("p.Info")
            // The watch button's address is the page parseEpisodes later fetches, and
            // getEmbedLinks sends it along with its player request.
            val urlTap = doc.selectFirst("a.watch_button_more").attr("href")
            anime.urlLoadEpisode = urlTap
            val year = info.selectFirst("span.Date").selectFirst("a").text()
            anime.year = year
            val numberEpisode = info.selectFirst("span.Time").text()
            // A value such as "12/24" gives currentEpisode 12 and totalEpisode "24". isSingleAnime
            // is set to false before toInt runs, so a non-numeric first part still leaves it false
            // when the exception is caught.
            if (numberEpisode.contains("/")) {
                anime.isSingleAnime = false
                val array = numberEpisode.split("/").toTypedArray()
                anime!!.currentEpisode = array[0].toInt()
                anime!!.totalEpisode = array[1]
            } else {
                anime.isSingleAnime = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return anime
    }

    override fun parseEpisodes(anime: Anime): List<Episode> {
        return try {
            val body =
                ApiFactory.remoteApi().fetchPage(anime.urlLoadEpisode, anime.id).execute().body()!!
            val bodyContent = body.string()
            val doc = Jsoup.parse(bodyContent)
            val episodes = doc.select("li.episode")
            val mutableEpisodes: MutableList<Episode> = ArrayList()
            for (episode in episodes) {
                val link = episode.selectFirst("a")
                val url = link.attr("href")
                val id = link.attr("data-id")
                val name = link.text()
                val numberEp = formatEpisodeNumber(name!!)
                val hash = link.attr("data-hash")
                // Each element's href, data-id and data-hash go into the Episode. The link
                // resolvers later read the episode's id, url and data.
                mutableEpisodes.add(Episode(id, numberEp, url, mutableListOf(), hash))
            }
            // A failure on any one element drops the whole list, because the catch returns an
            // empty list.
            mutableEpisodes
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    // Strips leading zeros from each part of an episode number such as "01-02".
    private fun formatEpisodeNumber(number: String): String {
        var number = number
        // For example, "12_End" becomes "12". A range such as "01-02" is split, each part is
        // formatted recursively to "1" and "2", and the extra trailing dash is cut, giving "1-2".
        number = number.replace("_End", "")
        if (number.indexOf("-") >= 0) {
            val arrayNumber = number.split("-").toTypedArray()
            val formatNumber = java.lang.StringBuilder()
            for (item in arrayNumber) {
                formatNumber.append(formatEpisodeNumber(item) + "-")
            }
            val value = formatNumber.toString()
            return value.substring(0, value.length - 1)
        } else {
            val arrayNumber = number.toCharArray()
            val size = number.length - 1
            var i = 0
            // The loop returns at the first non-zero character. An all-zero value such as "00"
            // reaches the last index and is returned unchanged, and an empty string skips the loop
            // and comes back as "".
            while (i <= size) {
                val chart = arrayNumber[i]
                if (chart != '0') {
                    return number.substring(i, number.length)
                } else if (i == size) {
                    return number
                }
                i++
            }
        }
        return number
    }

    override fun resolveLinks(episode: Episode, anime: Anime?): List<LinkPlay> {
        // Each helper catches its own errors, so one chain failing still leaves the other chain's
        // links in the result.
        return try {
            val episodes: MutableList<LinkPlay> = ArrayList()
            episodes.addAll(getJsonLinks(episode, anime))
            episodes.addAll(getEmbedLinks(episode, anime))
            episodes
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    private fun getJsonLinks(episode: Episode, anime: Anime?): MutableList<LinkPlay> {
        val links: MutableList<LinkPlay> = ArrayList()
        try {
            val apiService = ApiFactory.remoteApi()
            // The numeric id is taken from the anime's page address and posted with the episode's
            // data and url to get a JSON description of the player.
            val url = extractIdFromUrl(anime!!.id)
            val body = apiService.fetchPlayer(url, episode.data, episode.url).execute().body()!!
            val bodyContent = body.string()
            val jsonObject = JSONObject(bodyContent)
            val playTech = jsonObject.getString("playTech")
            // For "embed", only links containing "instant-bundle" are kept, unwrapped from their q
            // parameter. For "api", every entry of the link array becomes a link. Any other
            // playTech value yields an empty list.
            if (playTech == "embed") {
                var linkEmbed = jsonObject.getString("link")
                if (linkEmbed.contains("instant-bundle")) {
                    linkEmbed = extractRedirectUrl(linkEmbed)
                    if (linkEmbed.length > 0) {
                        links.add(LinkPlay(linkEmbed, "[A-VSUB][FB]"))
                    }
                }
            } else if (playTech == "api") {
                val files = jsonObject.getJSONArray("link")
                run {
                    var i = 0
                    val lastIndex = files.length() - 1
                    while (i <= lastIndex) {
                        val file = files.getJSONObject(i)
                        val source = file.getString("file")
                        // A label such as "720p" becomes the quality 720.
                        val qualityStr = file.getString("label").replace("p", "")
                        val quality = qualityStr.toInt()
                        links.add(LinkPlay(source, "[A-VSUB][FB]", quality))
                        i++
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        // Because links is returned after the catch, entries added before a failing array item are
        // kept.
        return links
    }

    private fun extractRedirectUrl(text: String?): String {
        var text: String? = text
        // The value after the first "q=" runs up to the next "&" or to the end of the string, and
        // is then URL-decoded. For example, "x?q=a%2Fb&y=1" gives "a/b". Without a "q=", the
        // result is "", which the caller skips.
        val position = text!!.indexOf("q=")
        if (position >= 0) {
            var end = text.indexOf("&", position)
            if (end < 0) {
                end = text.length
            }
            text = text.substring(position + 2, end)
            return URLDecoder.decode(text, "UTF-8")
        }
        return ""
    }

    private fun extractIdFromUrl(url: String?): String {
        // For example, "/some-title-123/" gives "123/", and removing the slash leaves "123". With
        // no dash, or a dash only at index 0, the result is "".
        val position = url!!.lastIndexOf("-")
        return if (position > 0) {
            url.substring(position + 1, url.length).replace("/", "")
        } else ""
    }

    private fun getEmbedLinks(episode: Episode, anime: Anime?): List<LinkPlay> {
        // The chain runs in four steps. The episode list call returns HTML, whose first anchor's
        // data-href is posted to fetchSource. That response's link ends in a segment that names
        // the API source. The API's data array holds the files and their quality labels.
        return try {
            val apiService = ApiFactory.remoteApi()
            val hash = episode.url
            val data =
                apiService.fetchEpisodeList(episode.id, 1, hash).execute().body()!!
            val dataContent = data.string()
            log("Animevsub", "$dataContent 111")
            val dataJson = JSONObject(dataContent)
            val html = Jsoup.parse(dataJson.getString("html"))
            val rapidLink = html.selectFirst("a").attr("data-href")
            val response = ApiFactory.remoteApi().fetchSource(rapidLink, "embed", 1, 1, episode.url)
                .execute().body()!!
            val rapidJson = JSONObject(response.string())
            val fembedLink = rapidJson.getString("link")
            val urlPlayer = "https://animevsub.xyz/api/source/" + lastPathSegment(fembedLink)

            val responseFile =
                ApiFactory.remoteApi().fetchApi(urlPlayer, anime!!.urlLoadEpisode, "animevsub.xyz", fembedLink).execute()
                    .body()!!
            val fileJson = JSONObject(responseFile.string())
            val files = fileJson.getJSONArray("data")
            val links: MutableList<LinkPlay> = ArrayList()
            var i = 0
            val lastIndex = files.length() - 1
            while (i <= lastIndex) {
                val json = files.getJSONObject(i)
                var source = json.getString("file")
                // Relative file paths are made absolute on the player host.
                if(!source.startsWith("http")) {
                    source = "https://animevsub.xyz" + source
                }
                val qualityStr = json.getString("label").replace("p", "")
                val quality = qualityStr.toInt()
                links.add(LinkPlay(source, "[A-VSUB][Fembed]", quality))
                i++
            }
            links
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    private fun lastPathSegment(fembedLink: String): String {
        // With no slash, lastIndexOf gives -1, so the whole string is returned. A trailing slash
        // gives "".
        return fembedLink.substring(fembedLink.lastIndexOf("/") + 1, fembedLink.length)
    }

    override fun parseSearchResults(keyword: String): List<Anime> {
        return try {
            // Only the first page of search results is read.
            val body = ApiFactory.remoteApi().searchPage(1, keyword).execute().body()!!
            val bodyContent = body.string()
            parseAnimeItems(bodyContent)
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    private fun parseAnimeItems(bodyContent: String): List<Anime> {
        val doc = Jsoup.parse(bodyContent)
        val items = doc.select("div.ss-info")
        val list: MutableList<Anime> = ArrayList()
        for (item in items) {
            // Jsoup's selectFirst returns null when nothing matches, so an item without a title
            // link throws here. parseAnimeItems does not catch this, so the exception reaches its
            // caller.
            val nameItem = item.selectFirst("a.ss-title")
            val url = nameItem.attr("href")
            val name = nameItem.text()
            // The item's href becomes the Anime id, which parseAnimeDetail later fetches as the
            // detail page.
            list.add(Anime(url, name, "", false, "").apply { animeSource = AnimeSource.ANIMEVSUB })
        }
        return list
    }
}
