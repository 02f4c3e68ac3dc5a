/*
 * Adapts the Hoathinh site to AnimeProvider by pairing HoathinhClient requests with HoathinhParser
 * on the HTML or text returned. Each override blocks its thread on execute(), and the protected
 * overrides print errors and fall back to the input anime or an empty list.
 */
package unnamed

import io.reactivex.Observable
import xyz.bralenix.animetv.model.CategorySection

/**
 * Hoathinh provider. Category and related streams emit nothing, and lookup failures return empty
 * results.
 */
public class HoathinhSource : AnimeProvider() {
    override fun observeFeatured(): Observable<Anime> {
        // The newest title on the home page, as the other providers pick theirs.
        return Observable.create<Anime> {
            // Runs blocking inside subscribe; Observable.create passes any thrown error to the
            // subscriber as onError.
            val animes = HoathinhParser.parseAnimes(HoathinhClient.getApi().fetchPage(baseUrl, baseUrl).execute().body()!!.string())
            if (animes.isNotEmpty()) it.onNext(animes[0])
            it.onComplete()
        }
    }

    override fun observeCategories(): Observable<List<CategorySection>> {
        return Observable.create<List<CategorySection>>(NoopCategoryEmitter())
    }

    protected override fun parseAnimeDetail(anime: Anime): Anime {
        try {
            // anime.id is used as the page URL, with the site root as Referer.
            val html: String =
                HoathinhClient.getApi().fetchPage(anime.id, baseUrl).execute().body()
                    ?.string()!!
            return HoathinhParser.parseWatchLink(html, anime)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            return anime
        }
    }

    protected override fun resolveLinks(episode: Episode, anime: Anime?): List<LinkPlay> {
        try {
            // The matched text is split on the dot: the part before is the movie id, the part
            // after the episode number, e.g. "123.4" gives 123 and 4.
            val id: String = episode.id.findFirstMatch("\\d+\\.\\d+")
            val movieId: String = id.split("\\.".toRegex()).toTypedArray()[0]
            val episodeNumber: String = id.split("\\.".toRegex()).toTypedArray()[1]
            val data: MutableMap<String, String> = HashMap()
            data["id"] = movieId
            data["ep"] = episodeNumber
            // One more form field, named and valued by AppConfig, goes into the player request.
            data[AppConfig.getHhKey()] = AppConfig.getHhValue()
            val playerResponse = HoathinhClient.getApi().fetchPlayer(data, episode.id).execute()
            // The view-count post runs after the player call and before its body is read, and its
            // own reply is closed unread.
            HoathinhClient.getApi().incrementViewCount(movieId).execute().body()?.close()
            val HlsKey: String = playerResponse.body()!!.string()
            return HoathinhParser.parseVideoLinks(HlsKey)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            return emptyList()
        }
    }

    protected override fun parseEpisodes(anime: Anime): List<Episode> {
        try {
            // Episodes load from urlLoadEpisode, with the anime page as Referer.
            val html: String =
                HoathinhClient.getApi().fetchPage(anime.urlLoadEpisode, anime.id).execute().body()
                    ?.string()!!
            return HoathinhParser.parseEpisodes(html)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            return emptyList()
        }
    }

    override fun observeRelated(anime: Anime): Observable<List<Anime>> {
        return Observable.create<List<Anime>>(NoopAnimeListEmitter())
    }

    protected override fun parseSearchResults(keyword: String): List<Anime> {
        try {
            val html: String = HoathinhClient.getApi().searchMovies(
                keyword
                    .replace(" ", "-"), baseUrl
            ).execute().body()?.string()!!
            return HoathinhParser.parseAnimes(html)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            return emptyList()
        }
    }

    companion object {
        private const val baseUrl: String = "https://hoathinh247.com"
    }
}
