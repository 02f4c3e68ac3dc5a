/*
 * Scrapes m.ani4u.org to supply the app's listings, details, episodes and playable links through
 * the AnimeProvider overrides. Every request goes through Ani4uApiHolder and blocks, so these
 * methods must run off the main thread. Data flows in a chain: listing cards give an Anime whose
 * id is its page URL, and parseAnimeDetail fills urlLoadEpisode from that page. parseEpisodes then
 * reads urlLoadEpisode, and resolveLinks opens an episode with the anime's id as Referer. Most
 * failures are printed and become an empty list, an empty year or the unchanged anime.
 */
package unnamed

import io.reactivex.Observable
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import xyz.bralenix.animetv.model.AnimeSource
import xyz.bralenix.animetv.model.CategorySection
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.regex.Pattern

class Ani4uSource : AnimeProvider() {

    override fun observeCategories(): Observable<List<CategorySection>> {
        TODO("not implemented")
    }

    override fun observeFeatured(): Observable<Anime> {
        // The newest title on the home page, listed like the search results.
        return Observable.create {
            // A failed request or null body throws inside Observable.create, so RxJava reports it
            // through onError rather than as an empty result.
            val resp = Ani4uApiHolder.fetchApi().fetchPage("http://m.ani4u.org/", "http://m.ani4u.org/").execute()
            val animeList = parseAnimeItems(resp.body()!!.string())
            // An empty home page completes without emitting any item.
            if (animeList.isNotEmpty()) it.onNext(animeList[0])
            it.onComplete()
        }
    }

    override fun observeRelated(anime: Anime): Observable<List<Anime>> {
        // This site's pages give an anime no category to draw related titles from.
        return Observable.just(emptyList())
    }


    override fun parseAnimeDetail(anime: Anime): Anime  {
        try {
            val res = Ani4uApiHolder.fetchApi().fetchPage(anime.id, "http://m.ani4u.org/").execute()
            val doc = Jsoup.parse(res.body()!!.string())
            // If the block or its link is missing, the null result throws before any field is set,
            // and the catch below returns the anime unchanged.
            val watchLink = doc.selectFirst("div.xem-phim-info").selectFirst("a")
            anime.run {
                anime.urlLoadEpisode = watchLink.attr("href")
                // parseYear catches its own errors and falls back to an empty string, so a missing
                // year never discards the episode URL set above.
                anime.year = parseYear(doc)
            }
        }  catch (e: Exception){
            e.printStackTrace()
        }

        return anime
    }

    private fun parseYear(doc: Document) : String {
        var year = ""
        try {
            // Only the first link whose href matches /nam/ is used, and the year is the first
            // four-digit run in its text.
            val yearLinks = doc.select("p.meta_dd").select("a[href~=/nam/]").iterator()
            if(yearLinks.hasNext()) {
                year = yearLinks.next().text()
                year =
                    year.findFirstMatch("\\d{4}")
            }
        }catch (e : Exception){
            e.printStackTrace()
        }

        return year
    }

    override fun parseEpisodes(anime: Anime) : List<Episode>  {
        try {
            val res = Ani4uApiHolder.fetchApi().fetchPage(anime.urlLoadEpisode, "http://m.ani4u.org/").execute()
            val doc = Jsoup.parse(res.body()!!.string())
            // Each a.ep link becomes an Episode whose first and third arguments are the href and
            // whose second is the first run of digits in the link text.
            val episodes = doc.select("a.ep")
            val eps = arrayListOf<Episode>()
            episodes.forEach {
                val url = it.attr("href")
                eps.add(Episode(url, it.text().findFirstMatch("\\d+"),url))
            }
            return eps
        } catch (e: Exception) {
            e.printStackTrace()
            return emptyList()
        }
    }

    override fun resolveLinks(episode: Episode, anime : Anime?) : List<LinkPlay>{
        val linkPlayList = arrayListOf<LinkPlay>()
        try {
            // The anime's page URL is sent as Referer; a null anime throws here and the method
            // returns an empty list.
            val res = Ani4uApiHolder.fetchApi().fetchPage(episode.url, anime!!.id).execute()
            val doc = Jsoup.parse(res.body()!!.string())
            // The player iframe's src decides which branch below extracts links.
            val baseUrlPlay = doc.selectFirst("div#mediaplayer").selectFirst("iframe").attr("src")
            when{
                baseUrlPlay.contains("instant-bundle") -> {
                    // the video link is carried URL-encoded in the player's "url" query parameter
                    val startIndex = baseUrlPlay.indexOf("url=")
                    if(startIndex >= 0){
                        var endIndex = baseUrlPlay.indexOf("&",startIndex)
                        if(endIndex < 0) {
                            endIndex = baseUrlPlay.length
                        }
                        // The +4 skips "url=". For example, src "...instant-bundle?url=a%2Fb&t=1"
                        // decodes to "a/b"; with no following "&", the value runs to the end.
                        val url = URLDecoder.decode(baseUrlPlay.substring(startIndex+4, endIndex),"UTF-8")
                        if(url.isNotEmpty()){
                            linkPlayList.add(LinkPlay(url, "[A-4U][fb-ib]", 720))
                        }
                    }
                }
                baseUrlPlay.contains("fembed") ->  {
                    // A src matching neither branch leaves the list empty.
                    linkPlayList.addAll(FembedClient.getVideoLinks(baseUrlPlay, AnimeSource.ANI4U.animeSourceCode))
                }
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }
        return linkPlayList
    }

    override fun parseSearchResults(keyword: String) : List<Anime> {
        try {
            // The keyword is UTF-8 encoded into the "s" query parameter, and results are cards
            // like those on the home page.
            val resp = Ani4uApiHolder.fetchApi().fetchPage("http://m.ani4u.org/?s=${URLEncoder.encode(keyword, "UTF-8")}", "http://m.ani4u.org/").execute()
            return parseAnimeItems(resp.body()!!.string())
        } catch (e : Exception) {
            e.printStackTrace()
            return emptyList()
        }
    }

    private fun parseAnimeItems(html: String) : List<Anime> {
        val searchPage = Jsoup.parse(html)
        val animeList = arrayListOf<Anime>()
        // Only the Anime construction is guarded, so a card missing its link, title or info block
        // throws out of the whole parse.
        searchPage.select("div.item-anime").forEach {
            val animeUrl = it.selectFirst("a").attr("href")
            // The regexes strip a parenthesised number such as "(12)" and a bracketed word such as
            // "[HD]" from the title.
            val animeName = it.selectFirst("div.tieude-ani")
                .text()
                .replace("(\\([0-9]+)\\)".toRegex(),"")
                .replace("(\\[[A-Za-z]+)\\]".toRegex(),"")
            val listText =
                it.selectFirst("div.imdb-anime").text()
            // Yields "current/total", e.g. "5/12" becomes ["5","12"]; a card without a match
            // splits to [""] and the index below throws, so that card is skipped.
            val listCount =
                parseEpisodeCount(
                    listText
                ).split("/")

            try {
                animeList.add(
                    Anime(
                        animeUrl,
                        animeName,
                        "",
                        !listCount[1].contains("?") && listCount[1].toInt() == 1,
                        "",
                        listCount[1],
                        listCount[0].toInt()
                    ).apply {
                        animeSource = AnimeSource.ANI4U
                    }
                )
            }catch (e: Exception){
                e.printStackTrace()
            }
        }

        return animeList
    }

    // extracts "current/total" (total may be "??" or "???") from the episode info text
    private fun parseEpisodeCount(listText: String) : String{
        var episode = ""
        // Removes "+" followed by letters, so "12/24+Sub" reads as "12/24" before matching.
        var list = listText.replace(Regex("\\+[a-zA-Z]+"),"")
        // Matches digits, a slash, then digits or two or three question marks; e.g. "Tap 3/??"
        // yields "3/??".
        val pattern = Pattern.compile("\\d+\\/(\\d+|(\\?\\?\\?|\\?\\?))")
        val matcher = pattern.matcher(list)
        // With no match the result stays an empty string.
        if(matcher.find()){
            episode = matcher.group()
        }
        return episode
    }
}
