/*
 * Scrapes listing, detail, episode and stream pages by parsing HTML with Jsoup and regular
 * expressions, and returns Anime, Category, Episode and LinkPlay objects tagged with
 * AnimeSource.ANIME47. The caller fetches each page and passes its HTML in: parseLastMovies builds
 * the list entries, and fillAnimeDetails fills one entry from its detail page and sets
 * urlLoadEpisode. The page at that URL goes to parseEpisodes, and each episode page goes to
 * collectStreamLinks. The object keeps no state between calls. Relative hrefs are turned into
 * absolute URLs by prefixing the site host.
 */
package unnamed

import java.net.URLDecoder
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import xyz.bralenix.animetv.model.AnimeSource

object Anime47Scraper {

    /**
     * Turns each li of the ul#movie-last-movie block into one Anime whose id is the absolute
     * detail URL. A ribbon with an "a/b" count sets the episode fields. With no such count, the
     * entry is treated as a single one-episode title.
     */
    fun parseLastMovies(html: String): List<Anime> {
        val doc = Jsoup.parse(html)
        val listAnimeElement = doc.selectFirst("ul#movie-last-movie").select("li")
        val animeList = ArrayList<Anime>()
        for (element in listAnimeElement) {
            // Keeps only the text before the first "|" and turns dashes into spaces. For example,
            // "Abc-Def | Xyz" becomes "Abc Def".
            val name = element.selectFirst("div.movie-title-1").text()
                .split("|")[0].replace("-", " ").trim()
            val url = "https://anime47.com" + element.selectFirst("a").attr("href").replace("./", "/")
            val textRibbon = element.selectFirst("span.ribbon").text()
            val episode = parseRibbonEpisodes(textRibbon)
            // Score not implement!
            val score = element.selectFirst("span.viewed-right").text()
            // The thumbnail URL sits quoted inside the inline style. The first single-quoted match
            // is taken and its quotes are stripped.
            val thumbUrl = element.selectFirst("div.public-film-item-thumb").attr("style").findFirstMatch(
                "'.+'"
            ).replace("'", "")
            if (episode.isNotEmpty()) {
                val split = episode.split("/")
                // The first part of the count must be an integer. The total stays a string because
                // it may be "??" or "???".
                val currentEp = split[0].toInt()
                val totalEp = split[1]
                // Only "1/1" marks a single title. "1/12" and "12/12" do not.
                val isSingleAnime = currentEp == 1 && split[0] == split[1]
                val anime = Anime(
                    id = url,
                    title = name,
                    thumb = thumbUrl,
                    isSingleAnime = isSingleAnime,
                    score = "",
                    totalEpisode = totalEp,
                    currentEpisode = currentEp
                )
                anime.animeSource = AnimeSource.ANIME47
                animeList.add(anime)
            } else {
                val anime = Anime(
                    id = url,
                    title = name,
                    thumb = thumbUrl,
                    isSingleAnime = true,
                    score = "",
                    totalEpisode = "1",
                    currentEpisode = 1
                )
                anime.animeSource = AnimeSource.ANIME47
                animeList.add(anime)
            }
        }

        return animeList
    }


    /**
     * Returns the first "current/total" count found in the text, or "" when there is none. A plus
     * sign followed by letters is removed first, so "10/12+Extra" gives "10/12". The total may be
     * digits or two or three question marks, so "5/???" gives "5/???".
     */
    private fun parseRibbonEpisodes(text: String): String {
        val removeEpCrawl = text.replace(Regex("\\+[a-zA-Z]+"), "")
        val matcher = Pattern.compile("\\d+\\/(\\d+|(\\?\\?\\?|\\?\\?))")
            .matcher(removeEpCrawl)
        return if (matcher.find()) {
            matcher.group()
        } else ""
    }

    /**
     * Mutates the given anime from its detail page and returns the same instance. It sets year,
     * urlLoadEpisode, categories, description, related entries, thumbnail and episode counts.
     */
    fun fillAnimeDetails(html: String, anime: Anime): Anime {
        val doc = Jsoup.parse(html)
        val infoDiv = doc.selectFirst("div.movie-meta-info")

        // Every link whose href contains "tim-nang-cao" is read as the year, so when several
        // match, the last one wins.
        val links = infoDiv.select("a").iterator()
        while (links.hasNext()) {
            val link = links.next()
            if (link.attr("href").contains("tim-nang-cao")) {
                val year = link.text()
                anime.year = year
            }
        }

        val watchUrl = doc.selectFirst("a#btn-film-watch").attr("href")
        anime.urlLoadEpisode = "https://anime47.com" + watchUrl.substring(1, watchUrl.length)

        // Category ids are built the same way as list URLs, and each category gets a color from
        // randomColor.
        val cateElements = infoDiv.select("a[href~=the-loai]")
        val cateList = ArrayList<Category>()
        for (categoryElement in cateElements) {
            val cateUrl = categoryElement.attr("href")
            val newCate = Category(
                id = "https://anime47.com" + cateUrl.replace("./", "/"),
                title = categoryElement.text(),
                color = randomColor(),
                animeSource = AnimeSource.ANIME47
            )
            cateList.add(newCate)
        }
        anime.categories = cateList

        val description = doc.selectFirst("div.news-article").text()
        anime.description = description

        // The anime's current id is passed in so that the matching row can be flagged as the
        // release.
        val listEpisode = parseEpisodeList(doc, anime.id)
        anime.seasonsReleated = listEpisode.toMutableList()

        val imgThumb = doc.selectFirst("div.movie-l-img").selectFirst("img")
        val thumb = imgThumb.attr("src")
        anime.thumb = thumb

        val imdb = doc.selectFirst("dd.imdb").text()
        // The dd.imdb text is read with the same count parser as the list ribbons. With no count
        // found, the title is marked single and the episode fields are left as they were.
        val removeEpCrawl = parseRibbonEpisodes(imdb)
        if (removeEpCrawl.isNotEmpty()) {
            val episode = removeEpCrawl.split("/")
            val currentEp = episode[0].toInt()
            val totalEp = episode[1]
            val isSingleAnime = currentEp == 1 && episode[0] == episode[1]
            anime.currentEpisode = currentEp
            anime.totalEpisode = totalEp
            anime.isSingleAnime = isSingleAnime
        } else {
            anime.isSingleAnime = true
        }

        return anime
    }


    /**
     * Reads the table rows after the header row (index 0). Each row's second cell link becomes a
     * related Anime, and release is set only where its absolute href equals currentAnimeId. Any
     * exception, such as a missing table or a short row, is printed. The rows collected before
     * that point are still returned.
     */
    private fun parseEpisodeList(doc: Document, currentAnimeId: String): List<Anime> {
        val newList = ArrayList<Anime>()
        try {
            val table = doc.selectFirst("div.CSSTableGenerator")
            val rows = table.select("tr")

            for (i in 1 until rows.size) {
                val td = rows[i].select("td")
                val a = td[1].selectFirst("a")
                val href = "https://anime47.com" + a.attr("href")
                val title = a.text()
                val anime = Anime(
                    id = href,
                    title = title,
                    thumb = "",
                    isSingleAnime = false,
                    score = ""
                )
                anime.animeSource = AnimeSource.ANIME47
                anime.release = currentAnimeId == href
                newList.add(anime)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return newList
    }

    /**
     * Collects the links of every div.episodes block inside the watch block in page order, so the
     * same episode can appear once per server block. Each link's href serves as both the episode
     * id and its url.
     */
    fun parseEpisodes(html: String): List<Episode> {
        val doc = Jsoup.parse(html)
        val watchBlock = doc.selectFirst("div[data-type=watch]")
        val listServer = watchBlock.select("div.episodes")
        val listAllEp = ArrayList<Episode>()
        for (server in listServer) {
            val episodeLinks = server.select("a")
            for (element in episodeLinks) {
                val url = element.attr("href")
                val episode = normalizeEpisodeNumber(element.text())
                listAllEp.add(Episode(id = url, title = episode, url = url))
            }
        }
        return listAllEp
    }

    // Strips leading zeros from each part of an episode number such as "01-02"
    private fun normalizeEpisodeNumber(ep: String): String {
        val epNum = ep.replace("_End", "").replace("_END", "")
        if (epNum.indexOf("-") >= 0) {
            val split = epNum.split("-")
            val sb = StringBuilder()
            for (s in split) {
                sb.append(normalizeEpisodeNumber(s) + "-")
            }
            val epFormat = sb.toString()
            // Removes the trailing dash added after the last part.
            return epFormat.substring(0, epFormat.length - 1)
        }

        val chars = epNum.toCharArray()
        val endIndex = epNum.length - 1
        for (i in 0..endIndex) {
            if (chars[i] == '0') {
                if (i == endIndex) return epNum
            } else {
                return epNum.substring(i, epNum.length)
            }
        }
        return epNum
    }

    /**
     * Merges the three link sources in a fixed order: instant-bundle, then script, then Fembed.
     * Later entries with the same link string are removed, so the first occurrence is kept.
     * Because j is only advanced when nothing is removed, runs of adjacent duplicates are all
     * caught.
     */
    fun collectStreamLinks(html: String): List<LinkPlay> {
        val linkPlays = ArrayList<LinkPlay>()
        linkPlays.addAll(parseInstantBundleLinks(html))
        linkPlays.addAll(parseScriptLinks(html))
        linkPlays.addAll(parseFembedLinks(html))

        // Filter Link share
        var i = 0
        while (i < linkPlays.size) {
            var j = i + 1
            while (j < linkPlays.size) {
                if (linkPlays[i].link == linkPlays[j].link) {
                    linkPlays.removeAt(j)
                } else {
                    j++
                }
            }
            i++
        }
        return linkPlays
    }

    /**
     * Scans the raw HTML for iframe markup and handles only the first match that mentions "fembed"
     * and has a slash after position 0. It returns all players from that match's JSON "data"
     * array. An exception in one match, such as a non-numeric label, is logged and the scan moves
     * on to the next iframe. With no usable match, the result is empty.
     */
    fun parseFembedLinks(html: String): List<LinkPlay> {
        val matcher = Pattern.compile("(<iframe)(.+)(iframe>)").matcher(html)
        while (matcher.find()) {
            try {
                var group = matcher.group()
                if (group.contains("fembed")) {
                    // The iframe markup sits in the page with backslash escapes, which are removed
                    // before Jsoup parses it.
                    val html = group.replace("\\", "")
                    val linkFembed = Jsoup.parse(html).selectFirst("iframe").attr("src")
                    // The video id follows the last slash of the embed link
                    val index =  linkFembed.lastIndexOf("/")
                    if(index> 0){
                        val link =  linkFembed.substring(index + 1, linkFembed.length)
                        // The embed page is requested before the source request, and its response
                        // is not read.
                        FembedClient.getApi().fetchPage(linkFembed, linkFembed).execute()
                        val getFebed = FembedClient.getApi().fetchSource(link, "", linkFembed).execute().body()
                        val fembedPlayers = JSONObject(getFebed!!.string()).getJSONArray("data")
                        val endIndex = fembedPlayers.length() - 1
                        val fembedLinkPlays = ArrayList<LinkPlay>()
                        for (i in 0..endIndex) {
                            val jsonObject = fembedPlayers.getJSONObject(i)
                            var femLink = jsonObject.getString("file")
                            if (!femLink.startsWith("http")) {
                                femLink = "https://www.fembed.com$femLink"
                            }
                            // The label has its "p" removed before parsing, so "720p" gives
                            // quality 720.
                            val quality = Integer.parseInt(jsonObject.getString("label").replace("p", ""))
                            log("Fembed", femLink)
                            fembedLinkPlays.add(LinkPlay(link = femLink, label = "[A-FS][Fembed]", quality = quality))
                        }
                        return fembedLinkPlays
                    }
                }
            } catch (e: Exception) {
                log(e)
            }
        }
        return emptyList()
    }

    /**
     * Handles escaped iframes whose src contains "instant-bundle". It takes the value of the url=
     * parameter, up to the next "&" or the end of the string, and URL-decodes it as UTF-8. Every
     * link found this way gets quality 720. Bad matches are logged and skipped.
     */
    fun parseInstantBundleLinks(html: String): List<LinkPlay> {
        val linkPlays = ArrayList<LinkPlay>()
        val matcher = Pattern.compile("(<iframe id=\\\\)(.+)(iframe>)").matcher(html)
        while (matcher.find()) {
            try {
                var group = matcher.group()
                val urlDirect = Jsoup.parse(group.replace("\\", "")).selectFirst("iframe").attr("src")
                if (urlDirect.contains("instant-bundle")) {
                    val start = urlDirect.indexOf("url=")
                    if (start >= 0) {
                        val indexEnd = urlDirect.indexOf("&", start)
                        val endExclusive = if(indexEnd >= 0) indexEnd else urlDirect.length
                        // start + 4 skips past "url=" itself.
                        val link = URLDecoder.decode(urlDirect.substring(start + 4, endExclusive), "UTF-8")
                        linkPlays.add(LinkPlay(link = link, label = "[A-FS][fb-ib]", quality = 720))
                    }
                }
            } catch (e: Exception) {
                log(e)
            }
        }
        return linkPlays
    }

    private fun parseScriptLinks(text: String): List<LinkPlay> {
        val linkPlays = ArrayList<LinkPlay>()
        val matcher = Pattern.compile("(<script type=\\\\)(.+)(>)").matcher(text)
        while (matcher.find()) {
            try {
                var group = matcher.group().replace("\\", "")
                val subMatcher = Pattern.compile("(\\[\\{)(.+)(\\])").matcher(group)
                if (subMatcher.find()) {
                    val arrayValid = subMatcher.group().replace("file", "\"file\"").replace("label", "\"label\"")
                    val array = JSONArray(arrayValid)
                    val endIndex = array.length() - 1
                    for (i in 0..endIndex) {
                        val jsonObject = array.getJSONObject(i)
                        var ztvLink = jsonObject.getString("file")
                        val quality = jsonObject.getString("label").replace("p", "")

                        if (!ztvLink.startsWith("http")) {
                            ztvLink = "https:$ztvLink"
                        }
                        linkPlays.add(LinkPlay(link = ztvLink, label = "[A-FS][ztv]", quality = Integer.parseInt(quality)))

                    }
                }
            } catch (e: Exception) {
                log(e)
            }
        }
        return linkPlays
    }
}
