package unnamed

import io.reactivex.Observable
import xyz.bralenix.animetv.model.CategorySection

class PhimHoaThinhProvider : AnimeProvider() {
    override fun observeCategories(): Observable<List<CategorySection>> {
        TODO("not implemented")
    }

    override fun observeFeatured(): Observable<AnimeItem> {
        TODO("not implemented")
    }

    override fun observeRelated(anime: AnimeItem): Observable<List<AnimeItem>> {
        TODO("not implemented")
    }

    /**
     * Blocks the calling thread. animeId is the page URL and the site root the Referer; on any
     * failure the item comes back unchanged.
     */
    override fun parseAnimeDetail(anime: AnimeItem): AnimeItem {
        try {
            val html = PhimHolder.getService().fetchEpisodePage(
                anime.animeId,
                "http://phimhoathinh.biz"
            ).execute().body()!!.string()
            return parseAnimeDetails(anime, html)
        } catch (e: Exception) {
            e.printStackTrace()
            return anime
        }
    }

    /**
     * The item's animeId is sent as Referer; any failure gives an empty list.
     */
    override fun parseEpisodes(anime: AnimeItem): List<Episode> {
        try {
            val html =
                PhimHolder.getService().fetchEpisodePage(anime.urlLoadEpisode, anime.animeId)
                    .execute().body()!!.string()
            return parseEpisodeList(html)
        } catch (e: Exception) {
            e.printStackTrace()
            return emptyList()
        }
    }

    /**
     * A null anime is caught like any other failure and gives an empty list; episode.id is the URL
     * requested.
     */
    override fun resolveLinks(episode: Episode, anime: AnimeItem?): List<LinkPlay> {
        try {
            val html =
                PhimHolder.getService().fetchEpisodePage(episode.id, anime!!.urlLoadEpisode)
                    .execute().body()!!.string()
            return parsePlayLinks(html)
        } catch (e: Exception) {
            e.printStackTrace()
            return emptyList()
        }
    }

    /**
     * Failures here give an empty list without printing a stack trace.
     */
    override fun parseSearchResults(keyword: String): List<AnimeItem> {
        try {
            val html = PhimHolder.getService().searchSuggest(keyword).execute().body()!!.string()
            return parseAnimeList(html)
        } catch (e: Exception) {
            return emptyList()
        }
    }
}
