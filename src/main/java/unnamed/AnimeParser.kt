/*
 * Turns pages from the Bomtan site into model objects: playable links, episode lists, detail
 * fields, category menus, the next-page link and listing cards. Public methods take raw HTML or a
 * Jsoup Element and build fresh lists or strings, and fillAnimeDetail picks one article element
 * and passes it to the per-field helpers, writing their results into the given Anime. Video links
 * come from two places in order: a Base64 JSON array in the first iframe's src query, then a
 * JSON-like playlist literal in the page. Text fields mostly fall back to an empty string when
 * their element is missing.
 */
package unnamed

import android.util.Base64
import java.util.regex.Pattern
import org.json.JSONArray
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.select.Elements
import xyz.bralenix.animetv.model.AnimeSource
import xyz.bralenix.animetv.model.CategorySection

object AnimeParser {

    //return [embed, play_list]
    fun parseVideos(html: String): MutableList<LinkPlay> {
        // Iframe links come first, then playlist links; each helper catches its own parse errors
        // and returns an empty list on failure.
        val rs = ArrayList<LinkPlay>()
        rs.addAll(parseIframeSources(html))
        rs.addAll(parseBomtanPlaylist(html))

        return rs
    }

    private fun parseBomtanPlaylist(html: String): List<LinkPlay> {
        // Greedy, so a match runs from the first "[{" to the last "}]" on a line; without DOTALL
        // the dot does not cross line breaks.
        val playlistPattern = Pattern.compile("(\\[\\{)(.+)(\\}\\])")
        val matcher = playlistPattern.matcher(html)
        // Matches are tried in turn: the first one that parses fully is returned, and a failing
        // one falls through to the next.
        while (matcher.find()) {
            try {
                var playlist = matcher.group()
                // Quotes the bare key names, e.g. {file:"a.mp4",label:"720p"} becomes
                // {"file":"a.mp4","label":"720p"}; each replace acts on every occurrence of the
                // word in the match.
                playlist = playlist.replace("file", "\"file\"")
                playlist = playlist.replace("label", "\"label\"")
                playlist = playlist.replace("type", "\"type\"")
                log("BomtanTV", playlist)
                val list = JSONArray(playlist)
                val sources = ArrayList<LinkPlay>()
                for (i in 0..(list.length() - 1)) {
                    val video = list.getJSONObject(i)
                    val videoUrl = video.getString("file")
                    // A label like "720p" becomes 720; a label that is still not a number throws
                    // and drops this whole match.
                    val quality = video.getString("label")
                            .replace("p", "")
                            .toInt()
                    sources.add(LinkPlay(videoUrl, "[BT][FB]", quality))
                }
                return sources
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return emptyList()
    }

    private fun parseIframeSources(html: String): List<LinkPlay> {
        try {
            // Only the first iframe's src is read; with no iframe the call fails, the catch below
            // prints it, and the result is an empty list.
            val srcContainers = Jsoup.parse(html).selectFirst("iframe").attr("src")
            val keySrc = "sources="
            val startKeySrc = srcContainers.indexOf(keySrc)
            if (startKeySrc >= 0) {
                // The value runs to the next '&' or to the end of src, e.g. "x?sources=XYZ&t=1"
                // gives "XYZ".
                val endKeySrc = srcContainers.indexOf("&", startKeySrc + keySrc.length)
                val base64EncodeSrc = srcContainers.substring(
                        startKeySrc + keySrc.length,
                        if (endKeySrc < 0) srcContainers.length else endKeySrc
                )
                // The decoded bytes are read as UTF-8 and must form a JSON array of objects with
                // file and label keys.
                val src = String(Base64.decode(base64EncodeSrc, Base64.DEFAULT), Charsets.UTF_8)
                val list = JSONArray(src)
                val sources = ArrayList<LinkPlay>()
                for (i in 0..(list.length() - 1)) {
                    val video = list.getJSONObject(i)
                    val videoUrl = video.getString("file")
                    val quality = video.getString("label")
                            .replace("p", "")
                            .toInt()
                    sources.add(LinkPlay(videoUrl, "[BT]", quality))
                }
                return sources
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return emptyList()
    }

    fun parseEpisodes(html: String): MutableList<Episode> {
        // Each anchor with class btn-chapter is one episode, kept in document order, with data-id
        // as id, text as title and href as URL.
        val eps = Jsoup.parse(html).select("a.btn-chapter")
        val rs = ArrayList<Episode>()
        for (ep in eps) {
            val epUrl = ep.attr("href")
            val epId = ep.attr("data-id")
            val epTitle = ep.text()
            rs.add(Episode(epId, epTitle, epUrl))
        }
        return rs
    }

    fun fillAnimeDetail(anime: Anime, html: String): Anime {
        // Every field set below is read from inside this one article element.
        val article = Jsoup.parse(html).selectFirst("article.single-post-col")
        anime.urlLoadEpisode = parseDownloadUrl(article)
        anime.description = parseSynopsis(article)
        // Single titles keep their existing totalEpisode; only series take the count from the meta
        // line.
        if (!anime.isSingleAnime) {
            anime.totalEpisode = parseEpisodeCount(article)
        }
        anime.year = parseReleaseYear(article)
        anime.categories = parseGenres(article)
        anime.rate = parseRatingValue(article)
        anime.rateCount = parseRatingCount(article)
        return anime
    }

    fun parseRatingValue(element: Element): String {
        val ratingElems = element.select("span[property=ratingValue]")
        // First ratingValue span's text, or an empty string when there is none.
        if (ratingElems.size > 0) {
            return ratingElems[0].text()
        } else return ""
    }

    fun parseRatingCount(element: Element): String {
        val ratingCountElems = element.select("span[property=ratingCount]")
        if (ratingCountElems.size > 0) {
            // The count text gets a unit word appended; no span gives an empty string.
            return ratingCountElems[0].text() + " lượt"
        } else return ""
    }

    fun parseGenres(element: Element): MutableList<Category> {
        val eleCategories = element.selectFirst("div.single-post-meta").select("a")
        val rs = ArrayList<Category>()
        for (eleCategory in eleCategories) {
            val catLink = eleCategory.attr("href")
            // Only links whose href contains "the-loai" count as genres; other meta links in the
            // same block are skipped, and each genre gets a fresh randomColor().
            if (catLink.contains("the-loai")) {
                val catName = eleCategory.text()
                val c = Category(catLink, catName, randomColor(), AnimeSource.BOMTANTV)
                rs.add(c)
            }
        }
        return rs
    }

    fun parseReleaseYear(element: Element): String {
        val eleYears = element.selectFirst("div.single-post-meta").select("a")
        for (elem in eleYears) {
            val link = elem.attr("href")
            // The first meta link whose href contains "phim-nam" is taken as the year, and its
            // text is returned unchanged.
            if (link.contains("phim-nam")) {
                return elem.text()
            }
        }
        return ""
    }

    private fun parseEpisodeCount(article: Element): String {
        // All digit runs in the first meta span are collected and the last is kept, e.g. "12/24"
        // gives "24"; text with no digits gives "???".
        val metaText = article.selectFirst("div.single-post-meta").selectFirst("span").text()
        val pEpisodeCount = Pattern.compile("\\d+")
        val matcher = pEpisodeCount.matcher(metaText)
        val conditionsInfo = ArrayList<String>()
        while (matcher.find()) {
            conditionsInfo.add(matcher.group())
        }
        return if (conditionsInfo.size > 0) conditionsInfo.last() else "???"
    }

    private fun parseSynopsis(article: Element): String {
        val contentElements = article.select("section.article-content")
        return if (contentElements.isNotEmpty()) {
            val synopsisEle = contentElements[0]
            // The first span in the section is removed from the parsed tree before reading, so its
            // text is left out of the synopsis.
            synopsisEle.selectFirst("span").remove()
            synopsisEle.text()
        } else ""
    }

    private fun parseDownloadUrl(article: Element): String {
        val links = article.select("div.article-btn")
        if (links.size > 0) {
            // Only the first btn-danger link of the first button block is used.
            val dangerLinks = links[0].select("a.btn-danger")
            if (dangerLinks.size > 0) {
                return dangerLinks[0].attr("href")
            }
        }
        return ""
    }

    fun parseCategories(html: String): MutableList<CategorySection> {
        val doc = Jsoup.parse(html)
        val categories = ArrayList<CategorySection>()
        // Menu item 0 is skipped; items 1 to 3 each add a section when present, so a menu of 2
        // items yields one section.
        val ulMenu = doc.select("li.menu-item-has-children")
        if (ulMenu.size > 1) {
            categories.addAll(parseCategorySection(ulMenu[1]))
        }
        if (ulMenu.size > 2) {
            categories.addAll(parseCategorySection(ulMenu[2]))
        }
        if (ulMenu.size > 3) {
            categories.addAll(parseCategorySection(ulMenu[3]))
        }
        return categories
    }

    private fun parseCategorySection(ulMenu: Element): MutableList<CategorySection> {
        val rs = ArrayList<CategorySection>()
        val title = ulMenu.selectFirst("a").text()
        val links = ulMenu.selectFirst("ul.sub-menu").select("a")
        val cat = parseLinks(links)
        // A header row built from the menu title goes first, so each group of category rows starts
        // with its title.
        rs.add(CategorySection(true, title))
        for (c in cat) {
            rs.add(CategorySection(c))
        }
        return rs
    }

    private fun parseLinks(links: Elements): MutableList<Category> {
        val rs = ArrayList<Category>()
        for (link in links) {
            val href = link.attr("href")
            val title = link.text()
            val cat = Category(href, title, randomColor(), AnimeSource.BOMTANTV)
            rs.add(cat)
        }
        return rs
    }

    fun parseNextPageUrl(html: String): String? {
        val pagination = Jsoup.parse(html).select("div#navigation")
        if (pagination.size > 0) {
            // The current page label is matched against each .page-numbers item and the item after
            // the match gives the next href, e.g. items 1,2,3 with current 2 return the href of 3.
            val current = pagination.first().selectFirst("span.current").text()
            val items = pagination.first().select(".page-numbers")
            var i = 0
            for (item in items) {
                if (item.text().equals(current)) {
                    // A match on the last item means there is no next page.
                    if (i < items.size - 1) {
                        return items[i + 1].attr("href")
                    } else {
                        return null
                    }
                }
                i += 1
            }
        }
        return null
    }

    fun parseAnimeList(html: String): MutableList<Anime> {
        val doc = Jsoup.parse(html)
        val articles = doc.select("div.article-col")
        val animes = ArrayList<Anime>()
        for (a in articles) {
            // The first digit run of the article's id attribute becomes the anime id.
            val articleId = a.selectFirst("article").attr("id")
            val animeId = extractFirstNumber(articleId)
            val link = a.selectFirst("a")
            val url = link.attr("href")
            val name = link.attr("title")
            var banner = link.selectFirst("img").attr("src")
            // Relative banner paths are prefixed with the site root.
            if (!banner.startsWith("http")) {
                banner = "http://bomtantv.com$banner"
            }
            val eps = a.select("span.icon-chapter")
            // Cards with no chapter badge are single titles; series take currentEpisode from the
            // first number in the badge text and an unknown total, which fillAnimeDetail can later
            // replace.
            val singleAnime = eps.size == 0
            val anime = Anime(animeId, name, banner, singleAnime, "")
            anime.animeSource = AnimeSource.BOMTANTV
            anime.slug = url
            if (!singleAnime) {
                anime.currentEpisode = extractFirstInt(eps.text())
                anime.totalEpisode = "???"
            }
            animes.add(anime)
        }
        return animes
    }

    /**
     * First digit run as text, or an empty string if there is none.
     */
    fun extractFirstNumber(raw: String): String {
        val number = Pattern.compile("\\d+").matcher(raw)
        if (number.find()) {
            return number.group()
        }
        return ""
    }

    /**
     * First digit run as an Int, or 0 if there is none; a run too large for Int throws.
     */
    fun extractFirstInt(raw: String): Int {
        val number = Pattern.compile("\\d+").matcher(raw)
        if (number.find()) {
            return number.group().toInt()
        }
        return 0
    }
}
