/*
 * Serves anime47.com to the app by fetching pages through Anime47ApiHolder and handing their HTML
 * to Anime47Scraper. The featured title, related titles and search results all reuse the scraper's
 * latest-list parser. Each request blocks the calling thread. Except in observeFeatured, failures
 * are printed and replaced by an empty list or the unchanged anime.
 */
package unnamed

import io.reactivex.Observable
import xyz.bralenix.animetv.model.CategorySection
import java.net.URLEncoder

class Anime47Source : AnimeProvider() {

    override fun observeCategories(): Observable<List<CategorySection>> {
        return Observable.create {
        }
    }

    override fun observeFeatured(): Observable<Anime> {
        // The newest title of the home page's latest list, as the other providers pick theirs.
        return Observable.create {
            // A failed request throws inside Observable.create and reaches subscribers as onError;
            // an empty list completes with no item.
            val response = Anime47ApiHolder.fetchApi().fetchPage("https://anime47.com/", "https://anime47.com/").execute()
            val animeList = Anime47Scraper.parseLastMovies(response.body()!!.string())
            if (animeList.isNotEmpty()) it.onNext(animeList[0])
            it.onComplete()
        }
    }

    override fun observeRelated(anime: Anime): Observable<List<Anime>> {
        return Observable.create { subscriber ->
            val category = anime.pickRandomCategory(anime)
            // The chosen category's id is fetched as a listing URL, and with no category an empty
            // list is emitted without a request.
            category?.let {
                try {
                    val response = Anime47ApiHolder.fetchApi().fetchPage(it.id, "https://anime47.com/").execute()
                    subscriber.onNext(Anime47Scraper.parseLastMovies(response.body()!!.string()))
                }catch (e:Exception){
                    e.printStackTrace()
                    subscriber.onNext(emptyList())
                }
            }?: kotlin.run {
                subscriber.onNext(arrayListOf())
            }
        }
    }


    override fun parseAnimeDetail(anime: Anime): Anime  {
        return try {
            val response  = Anime47ApiHolder.fetchApi().fetchPage(anime.id, "https://anime47.com/").execute()
            Anime47Scraper.fillAnimeDetails(response.body()!!.string(), anime)
        }catch (e:Exception){
            e.printStackTrace()
            anime
        }
    }

    override fun parseEpisodes(anime: Anime) : List<Episode>  {
        return try {
            // The anime's page URL is sent as Referer when loading its episode page.
            val response  = Anime47ApiHolder.fetchApi().fetchPage(anime.urlLoadEpisode, anime.id).execute()
            Anime47Scraper.parseEpisodes(response.body()!!.string())
        } catch (e:Exception){
            e.printStackTrace()
            emptyList()
        }
    }

    override fun resolveLinks(episode: Episode, anime : Anime?) : List<LinkPlay>{
        return try {
            // Here the episode's id, not its url, is the page fetched; a null anime throws and
            // yields an empty list.
            val resp = Anime47ApiHolder.fetchApi().fetchPage(episode.id, anime!!.id).execute()
            Anime47Scraper.collectStreamLinks(resp.body()!!.string())
        }catch (e: Exception){
            e.printStackTrace()
            emptyList()
        }
    }

    override fun parseSearchResults(keyword: String) : List<Anime> {
        return try {
            val response = Anime47ApiHolder
                .fetchApi().fetchPage("https://anime47.com/tim-nang-cao/?keyword=${URLEncoder.encode(keyword, "UTF-8")}&nam=&season=&status=&sapxep=1","https://anime47.com/").execute()
            Anime47Scraper.parseLastMovies(response.body()!!.string())
        }catch (e: Exception){
            e.printStackTrace()
            emptyList()
        }
    }
}
