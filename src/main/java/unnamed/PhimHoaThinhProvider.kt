package unnamed

import io.reactivex.Observable
import xyz.bralenix.animetv.model.CategorySection

class PhimHoaThinhProvider : AnimeProvider() {
    override fun observeCategories(): Observable<List<CategorySection>> {
        TODO("not implemented")
    }

    override fun observeFeatured(): Observable<Anime> {
        // The newest title on the home page, listed like the search suggestions.
        return Observable.create {
            val html = PhimHolder.getService().fetchEpisodePage("http://phimhoathinh.biz/", "http://phimhoathinh.biz").execute().body()!!.string()
            val animes = PhimHoaThinhParser.parseAnimeCards(html)
            if (animes.isNotEmpty()) it.onNext(animes[0])
            it.onComplete()
        }
    }

    override fun observeRelated(anime: Anime): Observable<List<Anime>> {
        // This site's pages give an anime no category to draw related titles from.
        return Observable.just(emptyList())
    }

    /**
     * Blocks the calling thread. The id is the page URL and the site root the Referer; on any
     * failure the item comes back unchanged.
     */
    override fun parseAnimeDetail(anime: Anime): Anime {
        try {
            val html = PhimHolder.getService().fetchEpisodePage(
                anime.id,
                "http://phimhoathinh.biz"
            ).execute().body()!!.string()
            return PhimHoaThinhParser.parseAnimeDetails(anime, html)
        } catch (e: Exception) {
            e.printStackTrace()
            return anime
        }
    }

    /**
     * The item's id is sent as Referer; any failure gives an empty list.
     */
    override fun parseEpisodes(anime: Anime): List<Episode> {
        try {
            val html =
                PhimHolder.getService().fetchEpisodePage(anime.urlLoadEpisode, anime.id)
                    .execute().body()!!.string()
            return PhimHoaThinhParser.parseEpisodes(html)
        } catch (e: Exception) {
            e.printStackTrace()
            return emptyList()
        }
    }

    /**
     * A null anime is caught like any other failure and gives an empty list; episode.id is the URL
     * requested.
     */
    override fun resolveLinks(episode: Episode, anime: Anime?): List<LinkPlay> {
        try {
            val html =
                PhimHolder.getService().fetchEpisodePage(episode.id, anime!!.urlLoadEpisode)
                    .execute().body()!!.string()
            return PhimHoaThinhParser.parseVideoLinks(html)
        } catch (e: Exception) {
            e.printStackTrace()
            return emptyList()
        }
    }

    /**
     * Failures here give an empty list without printing a stack trace.
     */
    override fun parseSearchResults(keyword: String): List<Anime> {
        try {
            val html = PhimHolder.getService().searchSuggest(keyword).execute().body()!!.string()
            return PhimHoaThinhParser.parseAnimeList(html)
        } catch (e: Exception) {
            return emptyList()
        }
    }
}
