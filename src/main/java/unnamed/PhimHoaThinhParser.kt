/*
 * Turns pages and replies from one streaming site into Anime, Episode and LinkPlay objects, using
 * Jsoup for HTML and org.json for JSON. Listing responses go through parseAnimeList into
 * parseAnimeCards. parseAnimeDetails then fills in the year and the episode-page URL, and
 * parseEpisodes reads that page's links. parseVideoLinks pulls the player arguments from an
 * episode page, posts them, and hands the reply to one of two private link parsers. Apart from
 * parseAnimeList, each method catches exceptions, prints them and falls back to an empty list or
 * the input object.
 */
package unnamed

import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup
import xyz.bralenix.animetv.model.AnimeSource

object PhimHoaThinhParser {

    /**
     * Expects a JSON object whose "content" string holds the card HTML; because there is no catch
     * here, a missing key or non-JSON input throws to the caller.
     */
    fun parseAnimeList(html: String): List<Anime> {
        val json = JSONObject(html)
        return parseAnimeCards(json.getString("content"))
    }

    /**
     * Each div.ss-info becomes one card, in page order. A card that throws while being read is
     * skipped and the remaining cards are still returned.
     */
    fun parseAnimeCards(html: String): List<Anime> {
        val data = ArrayList<Anime>()
        val doc = Jsoup.parse(html)
        val elements = doc.select("div.ss-info")
        for (el in elements) {
            try {
                val link = el.selectFirst("a")
                var name = link.text()
                // Removes every run of four digits, so "Naruto 2002" becomes "Naruto".
                name = name.replace("\\d{4}".toRegex(), "").trim()
                val url = link.attr("href")
                val anime = Anime(url, name, "", false, "")
                anime.animeSource = AnimeSource.PHIMHOATHINH
                val progressText = el.selectFirst("p").text()
                // Episode progress such as "12/24" or "12/???"
                var pattern = "\\d+\\/(\\d+|(\\?\\?\\?|\\?\\?)|\\?)"
                pattern = progressText.findFirstMatch(pattern)
                // An empty result is treated as no progress text, so the card counts as a single
                // item. For example, "12/24" gives currentEpisode 12 and totalEpisode "24" and is
                // not single, "1/1" is single, and "5/???" gives totalEpisode "?" and
                // currentEpisode 5.
                if (pattern.isNotEmpty()) {
                    val tokens = pattern.split("/".toRegex()).toTypedArray()
                    if (tokens[1].contains("?")) {
                        anime.isSingleAnime = false
                        anime.totalEpisode = "?"
                        anime.currentEpisode = tokens[0].toInt()
                    } else {
                        anime.isSingleAnime = tokens[1].toInt() == 1
                        anime.totalEpisode = tokens[1]
                        anime.currentEpisode = tokens[0].toInt()
                    }
                } else {
                    anime.isSingleAnime = true
                }
                data.add(anime)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return data
    }

    /**
     * Mutates and returns the same anime. The year is set before the button link is read, so a
     * failure at the link leaves the year filled but urlLoadEpisode unchanged.
     */
    fun parseAnimeDetails(anime: Anime, html: String): Anime {
        try {
            val doc = Jsoup.parse(html)
            val year = doc.selectFirst("div.mvici-right")
                .select("p").last().text()
            // The year comes from the last paragraph of the info block, keeping only its first
            // four-digit run.
            anime.year = year.findFirstMatch("\\d{4}")
            val url = doc.selectFirst("div.mvic-btn")
                .selectFirst("a").attr("href")
            anime.urlLoadEpisode = url
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return anime
    }

    /**
     * Collects every link inside every div.les-content in page order, using the href as both the
     * first and third Episode argument. Unlike parseAnimeCards, a single failure discards the
     * whole list and returns empty.
     */
    fun parseEpisodes(html: String): List<Episode> {
        try {
            val doc = Jsoup.parse(html)
            val elements = doc.select("div.les-content")
            val episodes = ArrayList<Episode>()
            for (el in elements) {
                val links = el.select("a")
                for (a in links) {
                    val episodeURL = a.attr("href")
                    val name = a.text()
                    episodes.add(Episode(episodeURL, name, episodeURL))
                }
            }
            return episodes
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return emptyList()
    }

    fun parseVideoLinks(html: String): List<LinkPlay> {
        try {
            // Arguments of the page's get_player(...) call
            var pattern = "(get_player\\(\\\")([^\\)]+)(\\d\\))"
            pattern = html.findFirstMatch(pattern)
            // The match ends at a digit followed by ")". Removing "get_player(" and every ")" and
            // then splitting on commas yields the positional arguments. Quotes are stripped from
            // the first six, and the last two are passed unchanged.
            if (pattern.isNotEmpty()) {
                pattern = pattern.replace("get_player(", "")
                    .replace(")", "")
                val tokens = pattern.split(",").toTypedArray()
                val params: MutableMap<String, String> = HashMap()
                params["url"] = tokens[0].replace("\"", "")
                params["url1"] = tokens[1].replace("\"", "")
                params["url2"] = tokens[2].replace("\"", "")
                params["url3"] = tokens[3].replace("\"", "")
                params["thumb"] = tokens[4].replace("\"", "")
                params["auto"] = "true"
                params["type"] = tokens[5].replace("\"", "")
                params["id"] = tokens[6]
                params["filmid"] = tokens[7]
                // Blocking post of the player arguments. A reply containing an iframe is treated
                // as an embed page, and anything else as a direct source list.
                val reply = PhimHolder.getService().postFunction(params).execute()
                    .body()!!.string()
                return if (reply.contains("<iframe")) {
                    parseFembedLinks(reply)
                } else {
                    parseDirectLinks(reply)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return emptyList()
    }

    private fun parseDirectLinks(html: String): List<LinkPlay> {
        try {
            // Quote the bare keys of the player source list so it parses as JSON
            val json = html.findFirstMatch("\\[\\{.+\\}\\]")
                .replace("file:", "\"file\":")
                .replace("label:", "\"label\":")
                .replace("type:", "\"type\":")
            val jsArray = JSONArray(json)
            val links = ArrayList<LinkPlay>()
            // Each source object must have "file" and "label". The server tag is "[<source
            // code>][FB]" when the URL contains "fb", otherwise "[<source code>][GOOGLE]".
            for (i in 0 until jsArray.length()) {
                val jsonObject = jsArray.getJSONObject(i)
                val url = jsonObject.getString("file")
                val quality = jsonObject.getString("label")
                val server = "[" + AnimeSource.PHIMHOATHINH.animeSourceCode + "][" + (if (url.contains("fb")) "FB" else "GOOGLE") + "]"
                val linkPlay = LinkPlay(url, server)
                try {
                    // A label like "720p" becomes quality 720; a non-numeric label leaves quality
                    // unset, and the link is still added.
                    linkPlay.quality = quality.replace("p", "").toInt()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
                links.add(linkPlay)
            }
            return links
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return emptyList()
    }

    /**
     * Takes the first text running from "https" up to just before a double quote, and hands it to
     * FembedClient only if it contains "fembed"; otherwise returns an empty list.
     */
    private fun parseFembedLinks(html: String): List<LinkPlay> {
        try {
            val url = html.findFirstMatch("https.+fembed[^\\\"]+")
            if (url.contains("fembed")) {
                return FembedClient.getVideoLinks(url, AnimeSource.PHIMHOATHINH.animeSourceCode)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return emptyList()
    }
}
