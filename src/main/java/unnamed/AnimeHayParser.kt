/*
 * Turns HTML pages from the site into model objects with jsoup: movie grids become Anime lists, a
 * detail page fills one Anime, the pagination block yields a next-page link and an episode block
 * yields Episode entries. parseAnimeDetails reads the detail page in one pass and calls
 * parseButtonLink, parseCategories and the private helpers extractFirstNumber, parseNumber and
 * parseStatusText on parts of the same document. Every function finds its data through CSS class
 * selectors.
 */
package unnamed

import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.select.Elements
import xyz.bralenix.animetv.model.AnimeSource
import java.util.regex.Pattern

/**
 * Returns the href of the first a.button-one; parseAnimeDetails stores it as the URL from which
 * the episode list is later fetched.
 */
fun parseButtonLink(html: String): String {
    val buttonElements = Jsoup.parse(html).select("a.button-one").first()
    val buttonLink = buttonElements.attr("href")
    return buttonLink
}

/**
 * Each div.ah-col-film becomes one Anime; a card that throws while being read is printed and
 * skipped, so the result can be shorter than the card count, which the log line at the end
 * reports.
 */
fun parseMovies(html: String): List<Anime> {
    val doc: Document = Jsoup.parse(html)
    val elementsList: Elements = doc.select("div.ah-col-film")
    val count = elementsList.size
    val categories = arrayListOf<Anime>()
    for (i in 0..(count - 1)) {
        try {
            val li = elementsList[i]

            val movieId = li.selectFirst("a").attr("href")
            val thumbnailElement = li.selectFirst("img")
            val thumbnailUrl = thumbnailElement.attr("src")
            val title = li.selectFirst("span.name-film").text()
            val min = li.selectFirst("span.number-ep-film").text()
            val starEl = li.selectFirst("span.rate-point")
            var stars = ""
            // The rating span is optional; a card without it keeps an empty stars string.
            if (starEl != null) {
                stars = starEl.text()
            }
            // A label without a slash marks a released single item and is kept as its duration; a
            // label such as "12/24" is split into current and total episodes.
            val release = !min!!.contains("/")
            val anime = Anime(movieId, title, thumbnailUrl, release, stars)
            if (release) {
                anime.duration = min
            } else {
                val episodes = min.split("/")
                if (episodes.size == 2) {
                    try {
                        val startString = episodes[0].trim()
                        // Takes the first digit run, e.g. "Ep 12" gives "12", which the float
                        // round trip turns into 12; a part with no digits sets the current episode
                        // to 0.
                        val start = extractFirstNumber(startString.toString())
                        if (start.isNotEmpty()) {
                            anime.currentEpisode = start.toFloat().toInt()
                        } else {
                            anime.currentEpisode = 0
                        }
                    } catch (e: Exception) {
                        // If reading the first part throws, the current episode falls back to the
                        // second part as an integer; if that also throws, the outer catch drops
                        // the whole card.
                        anime.currentEpisode = episodes[1].trim().toInt()
                    }
                    // The total is stored as the raw, untrimmed second part.
                    anime.totalEpisode = episodes[1]
                }
            }
            categories.add(anime)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    log("ParseMovies", elementsList.size.toString() + " " + categories.size.toString())
    return categories
}

/**
 * Returns the first run of digits in input, e.g. "Year 2019" gives "2019", or an empty string when
 * there is none, which callers test for.
 */
private fun extractFirstNumber(input: String): String {
    val pattern = Pattern.compile("\\d+")
    val matcher = pattern.matcher(input)
    if (matcher.find())
    {
        return matcher.group()
    }
    return ""
}

/**
 * Finds the li whose class attribute is exactly "active" and returns the href of the link in the
 * li after it; null when the active item is last or none is active, and a missing pagination list
 * throws inside the try and is logged as null.
 */
fun parseNextPage(html: String): String? {
    val doc: Document = Jsoup.parse(html)
    try {
        val element = doc.selectFirst("ul.pagination")
        val elementsLi = element.select("li")
        val size = elementsLi.size
        for (i in 0..(size - 1)) {
            if (elementsLi.get(i).attr("class") == "active" && i < size - 1) {
                val nextElement = elementsLi.get(i + 1)
                val nextLink = nextElement.selectFirst("a")
                val nextUrl = nextLink.attr("href")
                return nextUrl
            }
        }
        return null
    } catch (e: Exception) {
    }
    log("Parser", "nextPage null")
    return null
}

/**
 * Fills the given Anime in place and returns the same object. The li items of div.ah-pif-fdetails
 * are read by position: item 1 holds the year, item 2 the categories, the first item the current
 * episode link and the last item the status text.
 */
fun parseAnimeDetails(html: String, anime: Anime): Anime {
    val doc: Document = Jsoup.parse(html)
    var element = doc.selectFirst("div.ah-pif-fname")
    val title = element.selectFirst("a").attr("title")
    anime.title = title
    val thumbElement = doc.selectFirst("div.ah-pif-fthumbnail")
    val thumb = thumbElement.selectFirst("img").attr("src")
    anime.thumb = thumb
    val contentElement = doc.selectFirst("div.ah-pif-fcontent")
    val content = contentElement.select("p").text()
    anime.description = content
    val coverElement = doc.selectFirst("div.ah-pif-fcover")
    val cover = coverElement.selectFirst("img").attr("src")
    anime.cover = cover
    val charElements = doc.selectFirst("div.ah-pif-fdetails").select("li")
    val year = charElements.get(1).text()
    anime.year = extractFirstNumber(year)
    val elementsRate = doc.selectFirst("div.ah-rate-film").select("span")
    val rate = elementsRate.get(0).text()
    anime.rate = rate
    val rateCount = elementsRate.get(1).text()
    // Dashes are dropped before trimming, e.g. "- 15" becomes "15".
    val subRateCount = rateCount.replace("-", "")
    anime.rateCount = subRateCount.trim()
    anime.commentFacebook = anime.id
    anime.urlLoadEpisode = parseButtonLink(html)
    val elementsCat = charElements.get(2).select("span")
    var category = parseCategories(elementsCat)

    // When item 2 has no category spans the layout is taken as shifted by one: categories come
    // from item 3 and the year from item 2.
    if (category.isEmpty()) {
        val elementsCat = charElements.get(3).select("span")
        category = parseCategories(elementsCat)
        val year = charElements.get(2).text()
        anime.year = extractFirstNumber(year)
    }
    anime.categories = category.toMutableList()

    val first = charElements.first()
    val eps: Int = parseNumber(first)
    anime.currentEpisode = eps
    val last = charElements.last()
    val str = parseStatusText(last)
    // Whether the status text contains the episode marker decides between a series, whose
    // remaining text is the total, and a single item, whose text is kept as its duration.
    val singleMv = !str.contains("Tập")
    anime.isSingleAnime = singleMv
    if (!anime.isSingleAnime) {
        val total = str.replace("Tập", "")
        anime.totalEpisode = total.trim()
    } else {
        anime.duration = str
    }
    // Each link in the first relation block becomes a season entry with an absolute URL; a link
    // with any class attribute is marked as released.
    val relations = doc.select("div.ah-pif-relation")
    if (relations.isNotEmpty()) {
        val seasons = ArrayList<Anime>()
        val relationLinks = relations.first().select("a")
        for (element in relationLinks) {
            // This loop-local anime shadows the parameter; seasonsReleated below is set on the
            // parameter.
            val anime = Anime("http://animehay.tv/phim/" + element.attr("href"), element.text(), "", false, "")
            anime.release = element.attr("class").isNotEmpty()
            seasons.add(anime)
        }
        anime.seasonsReleated = seasons
    }
    return anime
}

/**
 * Reads the first link's text as an integer; a missing link or non-numeric text is printed and
 * gives 0.
 */
private fun parseNumber(element: Element): Int {
    try {
        val eps = element.selectFirst("a").text()
        return eps.toInt()
    } catch (e: Exception) {
        e.printStackTrace()
        return 0
    }
}

/**
 * Removes the strong children from the element itself before reading its text, so the label is
 * gone from the parsed document too.
 */
private fun parseStatusText(element: Element): String {
    element.select("strong").remove()
    val str = element.text()
    return str
}

/**
 * Each span yields a Category with its link's href as id, the span text as title, a color from
 * randomColor and the source tag.
 */
fun parseCategories(elementsCat: Elements): List<Category> {
    val categories = ArrayList<Category>()
    for (element in elementsCat) {
        val title = element.selectFirst("a")
        categories.add(Category(title.attr("href"), element.text(), randomColor(), AnimeSource.ANIMEHAY))
    }
    return categories
}

/**
 * Reads only the first div.ah-wf-le; each li becomes an Episode keyed by its link href, in page
 * order.
 */
fun parseEpisodeList(html: String): List<Episode> {
    val doc: Document = Jsoup.parse(html)
    val listhtml = doc.select("div.ah-wf-le").first().select("li")
    val size = listhtml.size
    val episodes = ArrayList<Episode>()
    for (i in 0..(size - 1)) {
        val episodeElement = listhtml[i]
        val id = episodeElement.selectFirst("a").attr("href")
        val title = episodeElement.text()
        episodes.add(Episode(id, title))
    }
    return episodes
}
