/*
 * Implements the provider callbacks for one site by fetching pages through the API from
 * AnimetvnApiHolder and passing the bodies to AnimetvnParser. The detail, episode, link and search
 * calls block, and on any exception they print the trace and fall back to the given Anime or an
 * empty list. The three observe methods wrap the same fetch in Observable.create, so each request
 * runs on whatever scheduler subscribes. parseEpisodes relies on urlLoadEpisode, which only
 * parseAnimeDetail sets.
 */
package unnamed

import android.net.Uri
import io.reactivex.Observable
import xyz.bralenix.animetv.model.CategorySection

class AnimetvnSource : AnimeProvider() {
    override fun parseAnimeDetail(anime: Anime): Anime {
        return try {
            // The anime id is used directly as the page URL. A null body returns the anime
            // unchanged.
            val response = AnimetvnApiHolder.getOrCreateApi().fetchCall(anime.id, "http://animetvn.tv/").execute().body()
            val body = response?.string()
            if (body != null) {
                return AnimetvnParser.parseAnimeDetail(body, anime)
            }
            anime
        } catch (e: Exception) {
            e.printStackTrace()
            anime
        }
    }

    override fun parseEpisodes(anime: Anime): List<Episode> {
        return try {
            // With a failed or null response the episode list is empty rather than an error.
            val response = AnimetvnApiHolder.getOrCreateApi().fetchCall(anime.urlLoadEpisode, "http://animetvn.tv/").execute().body()
            val body = response?.string()
            if (body != null) {
                return AnimetvnParser.parseEpisodeList(body)
            }
            emptyList()
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    override fun resolveLinks(episode: Episode, anime: Anime?): List<LinkPlay> {
        try {
            val response = AnimetvnApiHolder.getOrCreateApi().fetchCall(episode.id, "http://animetvn.tv/").execute().body()
            val body = response?.string()
            if (body != null) {
                val linkVideos = ArrayList<LinkPlay>()
                linkVideos.addAll(AnimetvnParser.parseVideoLinks(body))
                return linkVideos
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return emptyList()
    }

    override fun parseSearchResults(keyword: String): List<Anime> {
        try {
            // The keyword is percent-encoded into the path, so "one piece" becomes "one%20piece".
            val url = "http://animetvn.tv/tim-kiem/${Uri.encode(keyword)}.html"
            AnimetvnApiHolder.getOrCreateApi().fetchCall(url, "http://animetvn.tv/").execute().body()?.string()?.let {
                return AnimetvnParser.parseAnimeList(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return emptyList()
    }

    override fun observeFeatured(): Observable<Anime> {
        // The newest title on the site's home page, as the other providers pick theirs.
        return Observable.create {
            // Nothing here is caught, so a failed request or a null body through !! reaches the
            // subscriber through onError, which Observable.create routes thrown exceptions to.
            val body = AnimetvnApiHolder.getOrCreateApi().fetchCall("http://animetvn.tv/", "http://animetvn.tv/").execute().body()!!.string()
            val animeList = AnimetvnParser.parseAnimeList(body)
            if (animeList.isNotEmpty()) it.onNext(animeList[0])
            it.onComplete()
        }
    }

    override fun observeRelated(anime: Anime): Observable<List<Anime>> {
        return Observable.create {
            // A random category's link is fetched as a listing page. Within the try, success and
            // failure each emit one list before onComplete, and having no category emits an empty
            // list.
            val category = anime.pickRandomCategory(anime)
            if (category != null) {
                try {
                    val response = AnimetvnApiHolder.getOrCreateApi().fetchCall(category.id, "http://animehay.tv").execute().body()
                    val body = response!!.string()
                    it.onNext(AnimetvnParser.parseAnimeList(body))
                } catch (e: Exception) {
                    e.printStackTrace()
                    it.onNext(emptyList())
                }
            } else {
                it.onNext(arrayListOf())
            }
            it.onComplete()
        }
    }

    override fun observeCategories(): Observable<List<CategorySection>> {
        return Observable.create {
            // Categories come from the home page menu. Unlike observeRelated, failures are not
            // caught here and surface through onError.
            val response = AnimetvnApiHolder.getOrCreateApi().fetchCall("http://animetvn.tv/","http://animetvn.tv/").execute().body()
            val body = response!!.string()
            it.onNext(AnimetvnParser.parseCategories(body))
            it.onComplete()
        }
    }
}
