/*
 * Implements AnimeProvider for one site by pairing blocking Retrofit calls with VuigheParser.
 * VuigheWebApiHolder fetches HTML pages and VuigheApiHolder fetches JSON. The detail, episode,
 * link and search methods run synchronously, catch and print errors, and return empty lists or the
 * input anime. The observe methods wrap the same kind of blocking call in Observable.create, where
 * RxJava routes a thrown exception to onError. Episodes and links are looked up by anime.id
 * together with the episode id.
 */
package unnamed

import io.reactivex.Observable
import java.util.Random
import xyz.bralenix.animetv.model.CategorySection

class VuigheAnimeProvider : AnimeProvider() {

    override fun parseAnimeDetail(anime: Anime): Anime {
        // A non-empty id means the details are already loaded, so no request is made. On
        // failure the input anime is returned unchanged.
        if (anime.id.isNotEmpty()) return anime

        try {
            // The page address is built from the slug, with the site root as the second argument.
            // A null body fails on !! and ends in the catch, returning the input anime.
            val response = VuigheWebApiHolder.getOrCreateApi().fetchPage("https://vuighe.net/" + anime.slug, "https://vuighe.net/")
                    .execute()
                    .body()
            return VuigheParser.parseAnimeDetail(anime, response!!.string())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return anime
    }

    override fun parseEpisodes(anime: Anime): List<Episode> {
        try {
            // The anime's page URL is passed alongside the film id as the second argument.
            val jsonElement = VuigheApiHolder.getOrCreateApi().getEpisodes(anime.id, "https://vuighe.net/" + anime.slug).execute().body()
            if (jsonElement != null) {
                return VuigheParser.parseEpisodes(jsonElement.asJsonObject)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return emptyList()
    }

    override fun resolveLinks(episode: Episode, anime: Anime?): List<LinkPlay> {
        try {
            // A null anime fails on !! and is caught, giving an empty list. The episode's own URL
            // is sent along with both ids.
            val response = VuigheApiHolder.getOrCreateApi().getEpisode(anime!!.id, episode.id, episode.url).execute().body()
            if (response != null) {
                return VuigheParser.parseSources(response.asJsonObject)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return emptyList()
    }

    override fun parseSearchResults(keyword: String): List<Anime> {
        try {
            // Search results are capped at 20.
            val jsonElement = VuigheApiHolder.getOrCreateApi().searchFilms(keyword, 20).execute().body()
            if (jsonElement != null) {
                return VuigheParser.parseAnimeList(jsonElement.asJsonObject)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return emptyList()
    }

    override fun observeCategories(): Observable<List<CategorySection>> {
        return Observable.create { emitter ->
            val response = VuigheWebApiHolder.getOrCreateApi().fetchPage("https://vuighe.net/anime/", "").execute().body()
            // Emits one list holding a section per genre parsed from the listing page, or an empty
            // list when the body is null, then completes.
            if (response != null) {
                val categories = VuigheParser.parseGenres(response.string())
                val categorySections = ArrayList<CategorySection>()
                for (category in categories) {
                    categorySections.add(CategorySection(category))
                }
                emitter.onNext(categorySections)
            } else {
                emitter.onNext(emptyList())
            }
            emitter.onComplete()
        }
    }

    override fun observeRelated(anime: Anime): Observable<List<Anime>> {
        return Observable.create { emitter ->
            if (anime.categories.isNotEmpty()) {
                val categorySection = anime.categories[Random().nextInt(anime.categories.size)]
                val jsonElement = VuigheApiHolder.getOrCreateApi()
                        .getFilmsByGenre(10, 0, categorySection.id)
                        .execute()
                        .body()

                if (jsonElement != null) {
                    val animeList = VuigheParser.parseAnimeList(jsonElement.asJsonObject)
                    val filterList = ArrayList<Anime>()

                    for (a in animeList) {
                        if (a.release) {
                            filterList.add(a)
                        }
                    }

                    emitter.onNext(filterList)
                } else {
                    emitter.onNext(ArrayList())
                }
            }

            emitter.onComplete()
        }
    }

    override fun observeFeatured(): Observable<Anime> {
        return Observable.create { emitter ->
            val jsonElement = VuigheApiHolder.getOrCreateApi().getFilms(20, 0).execute().body()
            if (jsonElement != null) {
                val animeList = VuigheParser.parseAnimeList(jsonElement.asJsonObject)
                if (animeList.isNotEmpty()) {
                    val a = animeList[Random().nextInt(animeList.size)]
                    emitter.onNext(a)
                }
            }
            emitter.onComplete()
        }
    }


}
