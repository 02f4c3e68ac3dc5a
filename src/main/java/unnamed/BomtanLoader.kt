/*
 * Fetches a second site's pages through `BomtanClient.getApi().fetchPlayer` and hands the HTML to
 * `AnimeParser`; the video request goes through `ApiProvider`. The synchronous methods catch every
 * exception and return the input anime or an empty list. The Observable methods emit at most one
 * value and then complete, while failures inside them reach `onError`.
 */
package unnamed

import io.reactivex.Observable
import xyz.bralenix.animetv.model.CategorySection

/**
 * Class thực hiện download web trang chi tiết phim và parse
 */
class BomtanLoader : AnimeProvider() {

    /**
     * The page at `anime.slug` is fetched. On any failure, the same anime object is returned.
     */
    override fun parseAnimeDetail(anime: Anime): Anime {
        return try {
            val req = BomtanClient.getApi().fetchPlayer(anime.slug, "http://bomtantv.com")
            val body = req.execute().body()!!
            val page = body.string()
            AnimeParser.fillAnimeDetail(anime, page)
        } catch (err: Exception) {
            err.printStackTrace()
            anime
        }
    }

    /**
     * Needs `urlLoadEpisode` to be set beforehand. `anime.slug` is passed as the second argument.
     */
    override fun parseEpisodes(anime: Anime): List<Episode> {
        return try {
            val req = BomtanClient.getApi().fetchPlayer(anime.urlLoadEpisode, anime.slug)
            req.execute().body()!!.string().run {
                AnimeParser.parseEpisodes(this)
            }
        } catch (err: Exception) {
            err.printStackTrace()
            emptyList()
        }
    }

    /**
     * `episode.url` goes in as the Referer, and `anime.id` and `episode.id` as the form fields. A
     * null anime throws at `!!` and ends in an empty list.
     */
    override fun resolveLinks(episode: Episode, anime: Anime?): List<LinkPlay> {
        return try {
            ApiProvider.obtainApi().requestPlayer(episode.url, anime!!.id, episode.id)
                .execute().body()!!.string().run {
                    AnimeParser.parseVideos(this)
                }
        } catch (err: Exception) {
            err.printStackTrace()
            emptyList()
        }
    }

    override fun parseSearchResults(keyword: String): List<Anime> {
        return try {
            // Spaces become hyphens, so "one piece" becomes "one-piece" in the search path.
            val slug = keyword.replace(" ", "-")
            val req = BomtanClient.getApi().fetchPlayer("http://bomtantv.com/tim-kiem/$slug.html", "http://bomtantv.com")
            req.execute().body()!!.string().run {
                AnimeParser.parseAnimeList(this)
            }
        } catch (err: Exception) {
            err.printStackTrace()
            emptyList()
        }
    }

    override fun observeCategories(): Observable<List<CategorySection>> {
        return Observable.create { emitter ->
            val req = BomtanClient.getApi().fetchPlayer("http://bomtantv.com", "http://bomtantv.com")
            val page = req.execute().body()!!.string()
            val categories = AnimeParser.parseCategories(page)
            emitter.onNext(categories)
            emitter.onComplete()
        }
    }

    /**
     * The chosen category's id is fetched as a page. When no category is picked, an empty list is
     * emitted instead.
     */
    override fun observeRelated(anime: Anime): Observable<List<Anime>> {
        return Observable.create { emitter ->
            anime.pickRandomCategory(anime)?.let { category ->
                val req = BomtanClient.getApi().fetchPlayer(category.id, "http://bomtantv.com")
                val page = req.execute().body()!!.string()
                val animeList = AnimeParser.parseAnimeList(page)
                emitter.onNext(animeList)
            } ?: emitter.onNext(ArrayList())
            // Runs in both branches, so subscribers always get completion after the single list.
            emitter.onComplete()
        }
    }

    override fun observeFeatured(): Observable<Anime> {
        // The newest title of the site's new-releases list, as the other providers pick theirs.
        return Observable.create { emitter ->
            val req = BomtanClient.getApi().fetchPlayer("http://bomtantv.com/danh-sach/phim-moi.html", "http://bomtantv.com")
            val animeList = AnimeParser.parseAnimeList(req.execute().body()!!.string())
            // A page with no titles completes without emitting.
            if (animeList.isNotEmpty()) emitter.onNext(animeList[0])
            emitter.onComplete()
        }
    }

}
