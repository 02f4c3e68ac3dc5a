/*
 * Checks six more providers, ANIME47, HOATHINH247, ANIVN, ANIMEVSUB, ANI4U and PHIMHOATHINH, plus
 * ANIMETVN's second episode, each through search, featured, detail, episodes and labelled links;
 * then the rules for matching a partial title in another source, and loadLinksFromAllSources.
 * featuredDetail runs the shared search and featured checks and returns an anime whose episodes
 * are already set, which links needs to pick an episode by index. The last test shows the config
 * steering the lookup across sources: exclude_sources removes sources, and checked set to false
 * starts no lookup at all.
 */
package unnamed

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import xyz.bralenix.animetv.idleUntil
import xyz.bralenix.animetv.model.AnimeSource
import xyz.bralenix.animetv.standin.StandInWeb

/** The six providers brought in with the stand-in sites, their video hosts and the lookup across all sources. */
@RunWith(RobolectricTestRunner::class)
class SiteProvidersTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startStandIn() = StandInWeb.start()
    }

    /** The source's featured anime with its detail and episodes, after its search gave two hits and none. */
    private fun featuredDetail(source: AnimeSource): Anime {
        // Titles are compared trimmed, so surrounding whitespace in a source's titles does not
        // fail the check.
        val provider = AnimeProvider.forSource(source)
        assertEquals(listOf("Sky Blade", "Sky Blade Movie"), provider.searchAnime("sky blade").blockingFirst().map { it.title.trim() })
        assertTrue(provider.searchAnime("zzz").blockingFirst().isEmpty())
        val featured = provider.observeFeatured().blockingFirst()
        assertEquals("Sky Blade", featured.title.trim())
        // The featured anime must carry its source, since links picks the provider from
        // detail.animeSource.
        assertEquals(source, featured.animeSource)
        val detail = provider.observeAnimeDetail(featured).blockingFirst()
        detail.episodes = provider.observeEpisodes(detail).blockingFirst().toMutableList()
        assertEquals(listOf("1", "2", "3"), detail.episodes.map { it.title })
        return detail
    }

    /** each link as "label quality", for the episode at [index] */
    private fun links(detail: Anime, index: Int): List<String> =
        AnimeProvider.forSource(detail.animeSource).observeLinks(detail, index).blockingFirst().map { "${it.label} ${it.quality}" }

    @Test
    fun anime47PlaysFromItsPageAndFromFembed() {
        val detail = featuredDetail(AnimeSource.ANIME47)
        assertEquals("2019", detail.year)
        assertEquals(listOf("Hành động"), detail.categories.map { it.title })
        // seasonsReleated must be non-null and hold one season marked as released.
        assertEquals(listOf(true), detail.seasonsReleated!!.map { it.release })
        // Index 0 gives links from two hosts tagged in the label, index 1 the [Fembed] pair, so
        // both ways this source plays are covered.
        assertEquals(listOf("[A-FS][fb-ib] 720", "[A-FS][ztv] 360"), links(detail, 0))
        assertEquals(listOf("[A-FS][Fembed] 480", "[A-FS][Fembed] 720"), links(detail, 1))
        val fembed = AnimeProvider.forSource(AnimeSource.ANIME47).observeLinks(detail, 1).blockingFirst()
        // The embed links must lie under the second episode's path, matching index 1.
        assertTrue(fembed.all { it.link.startsWith("https://www.fembed.com/media/sky-blade/2/") })
        val related = AnimeProvider.forSource(AnimeSource.ANIME47).observeRelated(detail).blockingFirst()
        // containsAll allows extra related titles in any order.
        assertTrue(related.map { it.title }.containsAll(listOf("Sky Blade", "Star Courier")))
    }

    @Test
    fun hoathinhPlaysOnlyWithTheConfigKeyPair() {
        val detail = featuredDetail(AnimeSource.HOATHINH247)
        // Before the config holding the key pair is stored, this source gives an empty list, not
        // an error.
        assertEquals(emptyList<String>(), links(detail, 0))
        // the config server's answer, fetched at the app's start, carries the pair
        idleUntil { AppConfig.getHhKey() == "stand-in" }
        assertEquals(listOf("[HH-TFS] 720"), links(detail, 0))
    }

    @Test
    fun anivnPlaysFromItsPlayerAndFromFembed() {
        val detail = featuredDetail(AnimeSource.ANIVN)
        // currentEpisode is turned into text so the three values compare as one list.
        assertEquals(listOf("2019", "12", "3"), listOf(detail.year, detail.totalEpisode, "${detail.currentEpisode}"))
        assertEquals(listOf("[AVN] 480"), links(detail, 0))
        assertEquals(listOf("[AVN][Fembed] 480", "[AVN][Fembed] 720"), links(detail, 1))
        // This source is expected to give an empty related list rather than fail.
        assertTrue(AnimeProvider.forSource(AnimeSource.ANIVN).observeRelated(detail).blockingFirst().isEmpty())
    }

    @Test
    fun animeVsubPlaysFromItsApiAndItsEmbed() {
        val detail = featuredDetail(AnimeSource.ANIMEVSUB)
        assertEquals(listOf("2019", "12", "3"), listOf(detail.year, detail.totalEpisode, "${detail.currentEpisode}"))
        // Only index 1 is checked; it gives a [FB] link at 720 followed by a [Fembed] link at 480.
        assertEquals(listOf("[A-VSUB][FB] 720", "[A-VSUB][Fembed] 480"), links(detail, 1))
    }

    @Test
    fun ani4uCleansTitlesAndPlaysFromBundleAndFembed() {
        val detail = featuredDetail(AnimeSource.ANI4U)
        assertEquals("2019", detail.year)
        assertEquals(listOf("[A-4U][fb-ib] 720"), links(detail, 0))
        assertEquals(listOf("[A-4U][Fembed] 480", "[A-4U][Fembed] 720"), links(detail, 1))
    }

    @Test
    fun phimHoatHinhPlaysThroughItsPlayerFunction() {
        val detail = featuredDetail(AnimeSource.PHIMHOATHINH)
        assertEquals("2019", detail.year)
        assertEquals(listOf("[MHH][FB] 720"), links(detail, 0))
        assertEquals(listOf("[MHH][Fembed] 480", "[MHH][Fembed] 720"), links(detail, 1))
    }

    @Test
    fun animetvnEvenEpisodesPlayFromOkRu() {
        val provider = AnimeProvider.forSource(AnimeSource.ANIMETVN)
        // Detail and episodes are loaded directly here, without the search and featured checks of
        // featuredDetail.
        val detail = provider.observeAnimeDetail(provider.observeFeatured().blockingFirst()).blockingFirst()
        detail.episodes = provider.observeEpisodes(detail).blockingFirst().toMutableList()
        // Index 1, the second episode, must give links tagged [OK-RU] at 480 and 720.
        assertEquals(listOf("[AM-VN][OK-RU] 480", "[AM-VN][OK-RU] 720"), links(detail, 1))
    }

    @Test
    fun partialTitlesMatchOnKindAndCurrentEpisodeAndSeriesKeepTheSameEpisode() {
        val ani4u = AnimeProvider.forSource(AnimeSource.ANI4U)
        // The fourth argument is false for this series and true for the film below, and decides
        // which of the two Sky Blade titles the partial title Blade matches.
        val series = Anime("x", "Blade", "", false, "", "12", 3)
        series.episodes = mutableListOf(Episode("e", "2", "e"))
        // flatten joins every emitted batch, since a lookup by title can emit more than one.
        val seriesLinks = ani4u.observeLinks(series, 0).toList().blockingGet().flatten()
        // The series keeps its episode: the episode titled 2 maps to the /sky-blade/2/ path.
        assertTrue(seriesLinks.isNotEmpty() && seriesLinks.all { it.link.contains("/sky-blade/2/") })

        val film = Anime("y", "Blade", "", true, "", "1", 1)
        film.episodes = mutableListOf(Episode("e", "Full", "e"))
        val filmLinks = ani4u.observeLinks(film, 0).toList().blockingGet().flatten()
        // As a film, the same partial title matches the movie entry and its single episode
        // instead.
        assertTrue(filmLinks.isNotEmpty() && filmLinks.all { it.link.contains("/sky-blade-movie/1/") })

        series.currentEpisode = 5
        // With currentEpisode changed to 5 the match fails, and the lookup emits only one empty
        // batch.
        assertEquals(listOf(emptyList<LinkPlay>()), ani4u.observeLinks(series, 0).toList().blockingGet())
    }

    @Test
    fun linksFromEverySourceLeftByTheConfigAndNoneWithTheGateClosed() {
        val own = AnimeProvider.forSource(AnimeSource.ANIME47)
        // The first ANIME47 search hit, with its detail and episodes, is the anime every remaining
        // source is asked about.
        val anime = own.observeAnimeDetail(own.searchAnime("iron harbor").blockingFirst()[0]).blockingFirst()
        anime.episodes = own.observeEpisodes(anime).blockingFirst().toMutableList()
        // checked and match_id both true open the lookup; of the sources in these tests, the
        // exclusions leave ANIME47, ANI4U and PHIMHOATHINH, matching the three lookups and labels
        // asserted below.
        AppConfig.parseAndSave("""{"checked":true,"match_id":true,"exclude_sources":"ANIMEHAY,VUIGHE,BOMTANTV,ANIMETVN,HOATHINH247,ANIVN,ANIMEVSUB"}""")
        val batches = mutableListOf<List<LinkPlay>>()
        val lookups = AnimeProvider.loadLinksFromAllSources(anime, 0, object : LinkCallback {
            override fun onLinksLoaded(links: List<LinkPlay>) { batches.add(links) }
        })
        // The number of lookups is known at once, before any batch has arrived on the looper.
        assertEquals(3, lookups.size())
        idleUntil { batches.size == 3 }
        // Each label is cut after its first bracket tag, so "[A-FS][fb-ib] 720" becomes "[A-FS]".
        assertEquals(setOf("[A-FS]", "[A-4U]", "[MHH]"), batches.flatten().map { it.label.substringBefore("]") + "]" }.toSet())
        assertTrue(batches.flatten().all { it.link.contains("/iron-harbor/1/") })

        // Only checked is overwritten; match_id and the exclusions stay from the earlier call.
        AppConfig.parseAndSave("""{"checked":false}""")
        val closed = AnimeProvider.loadLinksFromAllSources(anime, 0, object : LinkCallback {
            override fun onLinksLoaded(links: List<LinkPlay>) { batches.add(links) }
        })
        // With checked false no lookup starts, so nothing is added to batches.
        assertEquals(0, closed.size())
    }
}
