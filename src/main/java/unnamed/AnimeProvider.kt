/*
 * Base for per-site anime providers: subclasses supply blocking parsers for search, details,
 * episodes and play links, and the shared methods here wrap those parsers in Observables that run
 * them when subscribed. observeLinks resolves links straight from the anime's own episode when
 * this provider serves its source. Otherwise it searches this site by title, picks a matching
 * anime and resolves links for the matching episodes. The companion picks a provider class for
 * each AnimeSource, and loadLinksFromAllSources runs observeLinks on every allowed source at once,
 * passing each non-empty result to a LinkCallback on the main thread.
 */
package unnamed

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import java.util.Locale
import java.util.concurrent.TimeUnit
import xyz.bralenix.animetv.model.AnimeSource
import xyz.bralenix.animetv.model.CategorySection

abstract class AnimeProvider {
    private val tag: String = javaClass.simpleName

    abstract fun observeFeatured(): Observable<Anime>

    abstract fun observeCategories(): Observable<List<CategorySection>>

    abstract fun observeRelated(anime: Anime): Observable<List<Anime>>

    fun observeAnimeDetail(anime: Anime): Observable<Anime> {
        // The parser runs on whichever thread subscribes, and an exception it throws reaches the
        // subscriber's onError through Observable.create instead of an emission.
        return Observable.create<Anime> { emitter ->
            emitter.onNext(parseAnimeDetail(anime))
            emitter.onComplete()
        }
    }

    fun observeEpisodes(anime: Anime): Observable<List<Episode>> {
        return Observable.create<List<Episode>> { emitter ->
            emitter.onNext(parseEpisodes(anime))
            emitter.onComplete()
        }
    }

    fun searchAnime(keyword: String): Observable<List<Anime>> {
        return Observable.create<List<Anime>> { emitter ->
            emitter.onNext(parseSearchResults(keyword))
            emitter.onComplete()
        }
    }

    /**
     * Emits at least one list before completing unless a step throws: every path that finds
     * nothing sends an empty list, and a found anime sends one list per target episode, so one
     * call may deliver several lists.
     */
    fun observeLinks(animeRaw: Anime, episodeIndex: Int): Observable<List<LinkPlay>> {
        return Observable.create<List<LinkPlay>> { emitter ->
            // This provider serves the anime's own source
            if (this.javaClass == forSource(animeRaw.animeSource).javaClass) {
                // Matching is by the provider class that forSource gives the anime's source, so
                // BomtanLoader serves BOMTANTV and HoathinhSource serves HOATHINH247.
                val list = resolveLinks(animeRaw.episodes[episodeIndex], animeRaw)
                emitter.onNext(list)
            } else {
                animeRaw.getCleanTitle()

                // Look the anime up on this provider by its title
                val results = parseSearchResults(animeRaw.getSearchTitle())

                // Each candidate costs one parseAnimeDetail call until a match is found, so long
                // search results mean many detail fetches.
                val animeTarget = findMatchingAnime(animeRaw, results)

                if (animeTarget != null) {
                    val episodes = parseEpisodes(animeTarget!!)
                    if (!episodes.isEmpty()) {
                        var targets = episodes
                        // A single anime takes all its parsed episodes; a series keeps only
                        // episodes whose title equals the requested one, e.g. a requested "Episode
                        // 5" keeps only entries titled exactly "Episode 5".
                        if (!animeTarget!!.isSingleAnime) {
                            targets = filterEpisodes(animeRaw.episodes[episodeIndex], episodes)
                        }
                        if (!targets.isEmpty()) {
                            val urls: MutableList<LinkPlay> = ArrayList<LinkPlay>()
                            // Links are resolved and emitted per episode, so duplicate episode
                            // titles on the target site each produce their own emitted list.
                            for (episode in targets) {
                                val linkPlays = resolveLinks(episode, animeTarget!!)
                                emitter.onNext(linkPlays)
                            }

                        } else {
                            emitter.onNext(emptyList<LinkPlay>())
                        }
                    } else {
                        emitter.onNext(emptyList<LinkPlay>())
                    }
                } else {
                    emitter.onNext(emptyList<LinkPlay>())
                }
            }
            emitter.onComplete()
        }
    }

    /**
     * Titles are compared exactly and case-sensitively.
     */
    private fun filterEpisodes(
        currentEpisode: Episode,
        episodes: List<Episode>
    ): List<Episode> {
        // Keeps input order and every duplicate; an empty result makes observeLinks emit an empty
        // list.
        val targetEpisodes: MutableList<Episode> = ArrayList<Episode>()

        for (episode in episodes) {
            if (currentEpisode.title == episode.title) {
                targetEpisodes.add(episode)
            }
        }

        return targetEpisodes
    }

    // Tries an exact title match first, then a partial title match with the same current episode
    private fun findMatchingAnime(target: Anime, candidates: List<Anime>): Anime? {
        // Both tests run for each candidate in list order, so a partial match on an earlier
        // candidate is returned before an exact match on a later one.
        for (candidate in candidates) {
            val detailAnime = parseAnimeDetail(candidate)

            val cleanTitle = target.getCleanTitle().lowercase(Locale.getDefault())
            val candidateTitle = detailAnime.getCleanTitle().lowercase(Locale.getDefault())
            if (cleanTitle == candidateTitle) {
                if (target.isSingleAnime == detailAnime.isSingleAnime) {
                    // When either year is empty, the title and single/series match are enough;
                    // otherwise only the first four characters must agree, so "2019-04" matches
                    // "2019".
                    if (!(target.year.length > 0) || !(detailAnime.year.length > 0)) {
                        return detailAnime
                    } else {
                        if (target.year.substring(0, 4) == detailAnime.year.substring(0, 4)
                        ) {
                            return detailAnime
                        } else {
                            log("Loader", target.year + " " + detailAnime.year)
                        }
                    }
                } else {
                    log(
                        "Loader",
                        target.isSingleAnime.toString() + " " + detailAnime.isSingleAnime
                    )
                }
            } else {
                log("Loader", target.getCleanTitle() + " " + detailAnime.getCleanTitle())
            }

            log(
                "findAnimeInList",
                target.getCleanTitle() + " " + detailAnime.getCleanTitle()
            )

            // Containment is checked in either direction on the lowercased clean titles, e.g. "one
            // piece" and "one piece movie", and still needs the same single flag and an equal
            // currentEpisode.
            if (cleanTitle.contains(candidateTitle) || candidateTitle.contains(cleanTitle)) {
                if (target.isSingleAnime == detailAnime.isSingleAnime) {
                    if (target.currentEpisode == detailAnime.currentEpisode) {
                        return detailAnime
                    } else {
                        log(
                            "Loader 2",
                            target.currentEpisode.toString() + " " + detailAnime.currentEpisode
                        )
                    }
                } else {
                    log(
                        "Loader 2",
                        target.isSingleAnime.toString() + " " + detailAnime.isSingleAnime
                    )
                }
            } else {
                log("Loader 2", target.getCleanTitle() + " " + detailAnime.getCleanTitle())
            }
        }
        return null
    }

    protected abstract fun parseEpisodes(anime: Anime): List<Episode>

    protected abstract fun parseSearchResults(keyword: String): List<Anime>

    protected abstract fun resolveLinks(episode: Episode, anime: Anime?): List<LinkPlay>

    protected abstract fun parseAnimeDetail(anime: Anime): Anime

    /**
     * Shared onError handler for the link subscriptions; it wraps each throwable in a new
     * Exception before passing it to log, so a failing source is recorded instead of going
     * unhandled.
     */
    internal class ErrorLogger : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            logError(throwable)
        }

        protected fun logError(e: Throwable?) {
            log(Exception(e))
        }

        companion object {
            val instance: ErrorLogger = ErrorLogger()
        }
    }

    companion object {
        /**
         * Builds a new provider on every call. The nine sources tested here map to their own
         * classes, and any other AnimeSource value falls through to AnimetvnSource; observeLinks
         * relies on this mapping when it compares classes.
         */
        fun forSource(animeSource: AnimeSource): AnimeProvider {
            return if (animeSource === AnimeSource.ANIMEHAY) {
                AnimeHaySource()
            } else if (animeSource === AnimeSource.VUIGHE) {
                VuigheAnimeProvider()
            } else if (animeSource === AnimeSource.BOMTANTV) {
                BomtanLoader()
            } else if (animeSource === AnimeSource.ANIME47) {
                Anime47Source()
            } else if (animeSource === AnimeSource.HOATHINH247) {
                HoathinhSource()
            } else if (animeSource === AnimeSource.ANIVN) {
                AnivnLoader()
            } else if (animeSource === AnimeSource.ANIMEVSUB) {
                AnimeVsubProvider()
            } else if (animeSource === AnimeSource.ANI4U) {
                Ani4uSource()
            } else if (animeSource === AnimeSource.PHIMHOATHINH) {
                PhimHoaThinhProvider()
            } else  {
                AnimetvnSource()
            }
        }

        fun loadLinksFromAllSources(
            anime: Anime,
            episodeIndex: Int,
            callback: LinkCallback
        ): CompositeDisposable {
            val disposable: CompositeDisposable = CompositeDisposable()
            // The anime's own source comes first, then all the others
            val animeSources = ArrayList<AnimeSource>()
            animeSources.add(anime.animeSource)
            val values = AnimeSource.values()

            for (animeSource1 in values) {
                if (animeSource1 != anime.animeSource) {
                    animeSources.add(animeSource1)
                }
            }

            // Removing by value drops the single entry for each excluded source, the anime's own
            // source included, e.g. [B, A, C] with C excluded becomes [B, A].
            val excludedSources = AppConfig.getExcludedSources()
            for (excludedSource in excludedSources) {
                animeSources.remove(excludedSource)
            }

            // Unless both flags hold, no source is queried and the returned CompositeDisposable is
            // empty.
            if (AppState.isLinkLoadingEnabled() && AppState.isLinkLoadingAllowed()) {
                for (animeSource in animeSources) {
                    // Each source gets its own subscription: parsing runs on the io scheduler,
                    // results return on the main thread, and emissions for HOATHINH247 are held
                    // back 500 ms. Sources therefore answer in no fixed order, and one source
                    // failing reaches ErrorLogger without stopping the others.
                    disposable.add(
                        forSource(animeSource).observeLinks(anime, episodeIndex)
                            .delay(if (animeSource === AnimeSource.HOATHINH247) 500L else 0L, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(
                                AndroidSchedulers.mainThread()
                            )
                            .subscribe(
                                Consumer { links: List<LinkPlay> ->
                                    if (!links.isEmpty()) {
                                        callback.onLinksLoaded(links)
                                    }
                                },
                                ErrorLogger.instance
                            )
                    )
                }
            }

            // Disposing the returned container cancels every pending source at once.
            return disposable
        }
    }
}
