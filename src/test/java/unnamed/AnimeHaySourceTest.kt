/*
 * Drives the ANIMEHAY provider through its Rx observables, blocking on the first emission each
 * time: featured anime, detail, episodes and links, then categories, related titles and search.
 * Each result feeds the next call, and observeLinks needs detail.episodes filled in first. It also
 * checks that a page without the relation block still parses, that a failed category load is
 * reported as an error, and two properties of random over an int range.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import xyz.bralenix.animetv.model.AnimeSource
import xyz.bralenix.animetv.standin.StandInWeb

@RunWith(RobolectricTestRunner::class)
class AnimeHaySourceTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startStandIn() = StandInWeb.start()
    }

    private val provider = AnimeProvider.forSource(AnimeSource.ANIMEHAY)

    @Test
    fun featuredDetailEpisodesAndLinksOfTheNewestAnime() {
        val featured = provider.observeFeatured().blockingFirst()
        assertEquals("Sky Blade", featured.title)
        val detail = provider.observeAnimeDetail(featured).blockingFirst()
        assertEquals("2019", detail.year)
        assertEquals("12", detail.totalEpisode)
        assertEquals(listOf("Hành động"), detail.categories.map { it.title })
        val episodes = provider.observeEpisodes(detail).blockingFirst()
        assertEquals(listOf("1", "2", "3"), episodes.map { it.title })
        // observeLinks picks the episode by index from the anime's own list, so that list has to
        // be set first.
        detail.episodes = episodes.toMutableList()
        // Index 1 is the second episode, which is why the first link lies under the episode's /2/
        // path.
        val links = provider.observeLinks(detail, 1).blockingFirst()
        assertEquals(listOf(360, 720), links.map { it.quality })
        assertTrue(links[0].link.endsWith("/media/sky-blade/2/360.mp4"))
    }

    @Test
    fun categoriesRelatedAndSearch() {
        val sections = provider.observeCategories().blockingFirst()
        // The first section is a header, so its header text is read; the other sections carry a
        // category in t.
        assertEquals(listOf("Thể loại", "Hành động"), sections.take(2).map { if (it.isHeader) it.header else it.t.title })
        val detail = provider.observeAnimeDetail(Anime("http://animehay.tv/phim/iron-harbor", "", "", false, "")).blockingFirst()
        // a page without related seasons still parses
        val page = ApiClient.getApi().getCall("http://animehay.tv/phim/iron-harbor", "").execute().body()!!.string()
        // The lazy regex cuts the relation div up to its first closing div, and parseAnimeDetails
        // must still find the year.
        assertEquals("2019", parseAnimeDetails(page.replace(Regex("<div class=\"ah-pif-relation\">.*?</div>"), ""), Anime("x", "", "", false, "")).year)
        assertTrue(provider.observeRelated(detail).blockingFirst().all { it.title.isNotEmpty() })
        assertEquals(listOf("Sky Blade", "Sky Blade Movie"), provider.searchAnime("sky blade").blockingFirst().map { it.title })
        assertTrue(provider.searchAnime("zzz").blockingFirst().isEmpty())

        // a failed load is an error, not an empty list that would replace the cached categories
        System.setProperty("standin.down", "animehay.tv")
        try {
            // await lets the asynchronous error arrive before assertNoValues checks that nothing,
            // not even an empty list, was emitted.
            provider.observeCategories().test().await().assertNoValues().assertError(Exception::class.java)
        } finally {
            // Cleared in finally so the property never carries over to later tests, even when an
            // assertion fails.
            System.clearProperty("standin.down")
        }
        // a one-value range gives its value, and both ends of a range come up
        assertEquals(3, (3..3).random())
        // Over 200 draws from 0..1 both ends show up, so the upper bound is inclusive.
        assertEquals(setOf(0, 1), (1..200).map { (0..1).random() }.toSet())
    }
}
