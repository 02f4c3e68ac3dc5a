/*
 * Turns vuighe.net HTML pages (read with Jsoup CSS selectors) and JSON responses (read through the
 * Gson tree) into Anime, Category, Episode and LinkPlay models, each tagged with
 * AnimeSource.VUIGHE. The object keeps no state, so its functions are independent of one another.
 * parseAnimeDetail overwrites fields of the Anime it is given and returns that same instance,
 * instead of building a new one. Required elements and keys are read without null checks, so if
 * one is absent an exception is raised, while optional JSON keys such as sources, data, genres and
 * meta are checked with has first.
 */
package unnamed

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import xyz.bralenix.animetv.model.AnimeSource
import java.util.Locale

object VuigheParser {

fun parseTrayItems(html: String): List<Anime> {
    val animes = ArrayList<Anime>()
    val doc = Jsoup.parse(html)
    for (element: Element in doc.select("div.tray-item")) {
        // Every slash is stripped from the href, so "/abc/" becomes the slug "abc".
        val link = element.selectFirst("a").attr("href").replace("/", "")
        val thumbUrl = element.selectFirst("img.tray-item-thumbnail").attr("data-src")
        val title = element.selectFirst("div.tray-item-title").text()
        val episodeStr = element.selectFirst("div.tray-film-update").text().replace("tập", "")
        // Text without a "/" is taken as a movie and kept whole as its duration; text with one is
        // a current/total episode pair.
        val isMovie = "/" !in episodeStr
        val anime = Anime(
            "",
            title,
            thumbUrl,
            isMovie,
            ""
        ).apply {
            animeSource = AnimeSource.VUIGHE
            slug = link
            if (isMovie) {
                duration = episodeStr
            } else {
                val split = episodeStr.split("/")
                if (split.isEmpty()) {
                    currentEpisode = 0
                    totalEpisode = "???"
                } else if (split.size == 1) {
                    currentEpisode = 0
                    totalEpisode = split[0]
                } else {
                    // For example " 12/ 24" becomes currentEpisode 12 and totalEpisode "24"; a
                    // non-numeric first part makes toInt throw.
                    currentEpisode = split[0].trim().toInt()
                    totalEpisode = split[1].trim()
                }
            }
        }
        animes += anime
    }
    return animes
}

fun parseAnimeDetail(anime: Anime, html: String): Anime {
    val doc = Jsoup.parse(html)
    // The container div carries the id, the highest episode, the name and the type as data-*
    // attributes.
    val div = doc.selectFirst("div.container")
    anime.id = div.attr("data-id")
    anime.thumb = doc.selectFirst("meta[itemprop=image]").attr("content")
    // toInt throws if data-episode-max is missing or not numeric.
    anime.currentEpisode = div.attr("data-episode-max").toInt()
    anime.totalEpisode = "??"
    anime.title = div.attr("data-name")
    anime.description = doc.selectFirst("div.film-info-description").text()
    anime.isSingleAnime = div.attr("data-type") == "1"

    val categories = doc.selectFirst("div.film-info-genre")
        .select("a")
        .map { element ->
            val url = element.attr("href")
            val split = url.split("/")
            // The category id is the last path segment of the link, so "a/b/c" gives "c"; a
            // trailing slash gives an empty id.
            val id = split[split.size - 1]
            val label = element.text()
            Category(id, label, randomColor(), AnimeSource.VUIGHE)
        }

    anime.categories = categories.toMutableList()
    return anime
}

fun parseGenres(html:String):List<Category>{
    val results=ArrayList<Category>()
    val doc=Jsoup.parse(html)
    val allItems=doc.select("a.genre-item")
    for( (index,item) in allItems.withIndex()){
        // The first genre-item link on the page is skipped; every later one becomes a Category.
        if(index>0){
            val url=item.attr("href")
            val label=item.text()
            val urlSplit=url.split("/")
            val id=urlSplit[urlSplit.size-1]
            val category=Category(id,label,randomColor(),AnimeSource.VUIGHE)
            results+=category
        }
    }
    return results
}

/**
 * Links are merged in the order fb, pt, vip, and missing groups are skipped; without a "sources"
 * key the result is empty.
 */
fun parseSources(json: JsonObject): List<LinkPlay> =
    ArrayList<LinkPlay>()
        .apply {
            if (json.has("sources")) {
                val sourceArrays = json.get("sources").asJsonObject
                if (sourceArrays.has("fb")) {
                    val fbArray = sourceArrays.get("fb").asJsonArray
                    addAll(parseSourceArray(fbArray))
                }
                if (sourceArrays.has("pt")) {
                    val ptArray = sourceArrays.get("pt").asJsonArray
                    addAll(parseSourceArray(ptArray))
                }
                if (sourceArrays.has("vip")) {
                    val vipArray = sourceArrays.get("vip").asJsonArray
                    addAll(parseSourceArray(vipArray))
                }
            }
        }

private fun parseSourceArray(array: JsonArray): List<LinkPlay> =
    ArrayList<LinkPlay>()
        .apply {
            for (item in array) {
                val itemObj = item.asJsonObject
                val src = itemObj.get("src").asString
                val qualityLabel = itemObj.get("quality").asString
                // Labels containing "000" are dropped. Otherwise the first matching resolution in
                // the order 240, 360, 480, 720, 1080 wins, and 480 is the fallback, so "720p"
                // gives 720 and "HD" gives 480.
                if ("000" !in qualityLabel) {
                    val quality = when {
                        "240" in qualityLabel -> 240
                        "360" in qualityLabel -> 360
                        "480" in qualityLabel -> 480
                        "720" in qualityLabel -> 720
                        "1080" in qualityLabel -> 1080
                        else -> 480//default
                    }
                    // Every link from this parser carries the "[VG]" tag.
                    add(LinkPlay(src, "[VG]", quality))
                }
            }
        }

fun parseEpisodes(json: JsonObject): List<Episode> = ArrayList<Episode>().apply {
    if (json.has("data")) {
        val episodeArray = json.get("data").asJsonArray
        for (item in episodeArray) {
            val itemObj = item.asJsonObject
            val id = itemObj.get("id").asString
            val name = itemObj.get("name").asString
            val link = itemObj.get("link").asString
            val fullName = itemObj.get("full_name").asString
            // Entries whose lowercased full_name contains "trailer" or "tập 0" are left out of the
            // list.
            if ("trailer" in fullName.lowercase(Locale.getDefault()) || "tập 0" in fullName.lowercase(Locale.getDefault()))
                continue
            val episode = Episode(id, name).apply {
                // The link is relative to the site, so the host is prepended to it.
                url = "https://vuighe.net" + link
            }
            add(episode)
        }
    }
}

fun parseAnimeList(json: JsonObject): ArrayList<Anime> {
    // Unlike parseEpisodes, this function expects the "data" key to be present and does not check
    // for it.
    val data = json.get("data").asJsonArray
    val animes = ArrayList<Anime>()
    for (jsonElement in data) {
        val anime = jsonElement.asJsonObject
        val id = anime.get("id").asString
        val name = anime.get("name").asString
        val desc = anime.get("description").asString
        val thumbnail = anime.get("thumbnail").asString
        val isMovie = anime.get("is_movie").asBoolean
        // "time" holds the episode text for a series and the duration text for a movie.
        val currentEpisode = anime.get("time").asString
        val view = anime.get("views").asString
        val slug = anime.get("slug").asString
        val animeModel = Anime(
            id,
            name,
            thumbnail,
            isMovie,
            ""
        ).apply {
            description = desc
            views = view
            categories = parseGenreList(anime).toMutableList()
            animeSource = AnimeSource.VUIGHE
            this.slug = slug
            isSingleAnime = isMovie
            score = ""
            if (anime.has("upcoming")) {
                try {
                    // release is the inverse of upcoming; a value that is not a boolean is caught
                    // and leaves release unchanged.
                    release = anime.get("upcoming").asBoolean.not()
                } catch (e: Exception) {
                }
            }
            if (!isMovie) {
                // totalEpisode is the first space-separated word of "time", so "24 tập" gives
                // "24".
                totalEpisode = firstWord(currentEpisode)
                // currentEpisode comes from meta.max_episode_name read as an Int.
                this.currentEpisode = parseMaxEpisode(anime)
            } else {
                duration = currentEpisode
            }
        }
        animes += animeModel
    }
    return animes
}

private fun parseGenreList(json: JsonObject): List<Category> = ArrayList<Category>().apply {
    if (json.has("genres")) {
        val genres = json.get("genres").asJsonObject
        if (genres.has("data")) {
            val genreArray = genres.get("data").asJsonArray
            for (item in genreArray) {
                val itemObj = item.asJsonObject
                // The genre slug, not its numeric id, becomes the Category id, and each category
                // gets a fresh randomColor.
                val id = itemObj.get("slug").asString
                val name = itemObj.get("name").asString
                val color = randomColor()
                val cat = Category(id, name, color, AnimeSource.VUIGHE)
                add(cat)
            }
        }
    }
}

/**
 * Returns 0 when either meta or max_episode_name is absent.
 */
private fun parseMaxEpisode(json: JsonObject): Int {
    if (json.has("meta")) {
        val meta = json.get("meta").asJsonObject
        if (meta.has("max_episode_name")) {
            return meta.get("max_episode_name").asInt
        }
    }
    return 0
}

/**
 * Returns the text before the first space, the whole string if it has no space, and "" if it
 * starts with a space.
 */
private fun firstWord(str: String) = str.split(" ")[0]
}
