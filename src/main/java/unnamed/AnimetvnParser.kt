/*
 * Turns the site's HTML pages into the app's models with Jsoup: category menus, anime listing
 * grids, detail pages, episode lists and player pages. Each public parse method takes a whole page
 * body as a string and returns new objects, except parseAnimeDetail, which fills fields on the
 * Anime it is given and returns that same object. Private helpers split episode counts out of
 * text, strip leading zeros from episode titles and pull playable links from three kinds of player
 * markup. parseVideoLinks joins those three results in a fixed order. The object keeps no state
 * between calls.
 */
package unnamed

import org.json.JSONArray
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import xyz.bralenix.animetv.model.AnimeSource
import xyz.bralenix.animetv.model.CategorySection
import java.net.URLDecoder
import java.util.regex.Pattern

object AnimetvnParser {

    fun parseCategories(html: String): List<CategorySection> {
        val doc = Jsoup.parse(html)
        // Expects at least three ul.dropdown-menu elements and reads the third (index 2). Each
        // div.col-xs-12 inside it becomes one section holding one category.
        val elements = doc.select("ul.dropdown-menu").get(2).select("div.col-xs-12")
        val categories = mutableListOf<CategorySection>()
        elements.forEach {
            val aTag = it.selectFirst("a")
            val link = aTag.attr("href")
            val title = it.text()
            // The link comes from the first anchor, but the title is the whole cell's text, and a
            // new random color is drawn on every parse.
            val categoryMake = Category(link, title, randomColor(), AnimeSource.ANIMETVN)
            val section = CategorySection(categoryMake)
            categories.add(section)
        }
        return categories
    }

    fun parseAnimeList(html: String): List<Anime> {
        val doc = Jsoup.parse(html)
        val container = doc.selectFirst("div.film-list")
        val elements = container.select("div.film_item")
        val list = mutableListOf<Anime>()
        elements.forEach {
            val mode = it.selectFirst("div.mode")
            val viewed = mode.selectFirst("span.viewed").text()
            val quality = mode.selectFirst("span.year").text()
            val time = mode.selectFirst("span.time").text()
            // extractNumbers always returns two entries, and the first is always digits. For
            // example "5/12" gives ["5","12"], and text with no digits gives ["0","???"], so toInt
            // below only fails on a digit run too long for Int.
            val episodeTotal = time.extractNumbers()
            val episodeNow = episodeTotal[0].toInt()
            val episodeCount = episodeTotal[1]
            // Only a listing whose current and total episodes both equal 1 is marked single.
            val isSingle = matchesSingleEpisode(episodeNow, episodeCount)
            val linkTag = it.selectFirst("a")
            val animeUrl = linkTag.attr("href")
            val title = it.selectFirst(".tooltip_title").text()
            val thumb = it.selectFirst("img").attr("src")
            Anime(
                id = animeUrl,
                thumb = thumb,
                title = title,
                isSingleAnime = isSingle,
                totalEpisode = episodeCount,
                currentEpisode = episodeNow,
                score = ""
            ).apply {
                this.views = viewed
                // The year is looked up with a four-digit pattern in the year span's text.
                this.year = quality.findFirstMatch("\\d{4}")
                this.animeSource = AnimeSource.ANIMETVN
            }.let {
                list.add(it)
            }
        }
        return list
    }

    /**
     * Returns true only when current is 1 and total parses to exactly 1. A non-numeric total such
     * as "???" gives false instead of throwing.
     */
    private fun matchesSingleEpisode(current: Int, total: String): Boolean {
        if (current == 1) {
            return try {
                current == total.toInt()
            } catch (err: NumberFormatException) {
                false
            }
        }
        return false
    }

    /**
     * Collects every run of digits in order. When more than two appear, the last two are used, so
     * "S2 5/12" gives ["5","12"]. A missing total is filled with "???".
     */
    private fun String.extractNumbers(): Array<String> {
        val numberPattern = Pattern.compile("\\d+")
        val patternMatcher = numberPattern.matcher(this)
        val numbers = mutableListOf<String>()
        while (patternMatcher.find()) {
            numbers.add(patternMatcher.group())
        }
        when {
            numbers.size == 0 -> {
                return arrayOf("0", "???")
            }
            numbers.size == 1 -> {
                return arrayOf(numbers[0], "???")
            }
            numbers.size == 2 -> {
                return arrayOf(numbers[0], numbers[1])
            }
            else -> {
                val lastIndex = numbers.size - 1
                return arrayOf(numbers[lastIndex - 1], numbers[lastIndex])
            }
        }
    }

    fun parseNextPageUrl(html: String): String? {
        val doc = Jsoup.parse(html)
        val elements = doc.select("a[rel=next]")
        if (elements.isNotEmpty()) {
            // The href of the first anchor with rel=next is returned as written, with no
            // resolution against the page URL.
            return elements.get(0).attr("href")
        }
        return null
    }

    /**
     * Overwrites categories, ratings, description and episode page URL from div._info_wrap. If any
     * of these elements is absent, selectFirst returns null and the call throws, and fields
     * already set before that point stay set.
     */
    fun parseAnimeDetail(html: String, anime: Anime): Anime {
        val doc = Jsoup.parse(html)
        val infoElement = doc.selectFirst("div._info_wrap")
        val moreInfo = infoElement.selectFirst("ul.more-info")
        val categorySection = moreInfo.selectFirst("li.has-color")
        anime.categories = categorySection.parseGenres().toMutableList()
        anime.rateCount = infoElement.selectFirst("span.count-rating-num").text()
        anime.rate = infoElement.selectFirst("span.rating-text").text()
        anime.description = infoElement.selectFirst("div.content").text()
        // This is the URL that AnimetvnSource.parseEpisodes later fetches, so the detail parse
        // must come first.
        anime.urlLoadEpisode = infoElement.selectFirst("a.play-now").attr("href")
        return anime
    }

    private fun Element.parseGenres(): List<Category> {
        // Genres are read only when the list item carries a .fa-list element; otherwise an empty
        // list is returned.
        if (this.select(".fa-list").size > 0) {
            val elements = this.select("a")
            val result = mutableListOf<Category>()
            elements.forEach {
                val link = it.attr("href")
                val genreName = it.text()
                result.add(Category(link, genreName, randomColor(), AnimeSource.ANIMETVN))
            }
            return result
        }
        return emptyList()
    }

    fun parseEpisodeList(html: String): List<Episode> {
        val document = Jsoup.parse(html)
        val result = mutableListOf<Episode>()
        // A page can split episodes over several li groups. The group with the most anchors wins,
        // and on a tie the earlier group is kept because the comparison is strict.
        val elements = document.selectFirst("ul.listep").select("li")
        elements.forEach { element ->
            val aTags = element.select("a")
            val episodes = mutableListOf<Episode>()
            aTags.forEach {
                val link = it.attr("href")
                val clearTitle = it.text().stripLeadingZeros()
                Episode(
                    link,
                    clearTitle
                ).let {
                    episodes.add(it)
                }
            }
            if (episodes.size > result.size) {
                result.clear()
                result.addAll(episodes)
            }
        }
        return result
    }



    // A title made only of zeros is returned unchanged
    private fun String.stripLeadingZeros(): String {
        // "_End" is removed first, then ranges are handled part by part, so "01-03_End" becomes
        // "1-3".
        val clean = this.replace("_End", "")
        if (clean.indexOf("-") >= 0) {
            val stringBuilder = StringBuilder()
            clean.split("-").forEach {
                stringBuilder.append(it.stripLeadingZeros() + "-")
            }
            val joined = stringBuilder.toString()
            // Drops the dash appended after the last part.
            return joined.substring(0, joined.length - 1)
        }
        val codePoints = clean.toCharArray()
        val lastIndex = codePoints.size - 1
        var firstNonZeroIndex = 0
        if (lastIndex >= 0) {
            // For "007" the loop stops at index 2 and returns "7". An empty string skips the loop
            // because lastIndex is -1.
            while (codePoints[firstNonZeroIndex] == '0') {
                if (firstNonZeroIndex == lastIndex) return clean
                firstNonZeroIndex++
            }
            return clean.substring(firstNonZeroIndex, clean.length)
        }
        return clean
    }


    /**
     * Results are joined in this order: embedded JSON sources, then the instant-bundle iframe,
     * then the external iframe player. Duplicates are not removed.
     */
    fun parseVideoLinks(html: String): List<LinkPlay> {
        val searchVideos = ArrayList<LinkPlay>()
        var videos = parseJsonVideos(html)
        searchVideos.addAll(videos)
        videos = parseInstantBundle(html)
        searchVideos.addAll(videos)
        videos = parseOkRuVideo(html)
        searchVideos.addAll(videos)
        return searchVideos
    }

    private fun parseOkRuVideo(it: String): List<LinkPlay> {
        val doc = Jsoup.parse(it)
        val iframes = doc.select("iframe[allow=autoplay]")
        if (iframes.isNotEmpty()) {
            val iframe = iframes.first()
            val url = iframe.attr("src")
            // The src is taken to start with "//", so "https:" is prefixed before it is handed to
            // OkRuHolder with this source's code.
            if (url.contains("ok.ru")) {
                return OkRuHolder.parseOkRuVideos("https:$url", AnimeSource.ANIMETVN.animeSourceCode)
            }
        }
        return emptyList()
    }

    private fun parseJsonVideos(it: String): List<LinkPlay> {
        // Greedy match from the first "[{" to the last "}]" on one line, since "." does not cross
        // newlines by default. The whole match is parsed as a JSON array of objects with file and
        // label keys, and a malformed array makes JSONArray throw.
        val matcher = Pattern.compile("(\\[\\{)(.+)(\\}\\])").matcher(it)
        if (matcher.find()) {
            val links = matcher.group()
            val jsonArray = JSONArray(links)
            log("Animetvn", jsonArray.toString())
            val videos = mutableListOf<LinkPlay>()
            for (i in 0..jsonArray.length() - 1) {
                val each = jsonArray.getJSONObject(i)
                val url = each.getString("file")
                // A label like "720p" gives 720. A source whose label stays non-numeric is
                // skipped.
                val quality = each.getString("label").replace("p", "").toIntOrNull() ?: continue
                videos.add(LinkPlay(url, "[AM-VN]", quality))
            }
            return videos
        }
        return emptyList()
    }

    private fun parseInstantBundle(it: String): List<LinkPlay> {
        val doc = Jsoup.parse(it)
        // A page without div.players has no iframe either.
        val iframePlayer = doc.selectFirst("div.players")?.selectFirst("iframe")
        if (iframePlayer != null) {
            val linkIframe = iframePlayer.attr("src")
            if (linkIframe.contains("instant-bundle")) {
                var indexOf = linkIframe.indexOf("url=")
                if (indexOf >= 0) {
                    val indexOfAnd = linkIframe.indexOf("&", indexOf)
                    val lastIndex = if (indexOfAnd < 0) linkIframe.length else indexOfAnd
                    indexOf += 4
                    val link = URLDecoder.decode(linkIframe.substring(indexOf, lastIndex), "UTF-8")
                    val linkc = LinkPlay(link, "[AM-VN]", 720)
                    return listOf(linkc)
                }
            }
        }
        return emptyList()
    }
}
