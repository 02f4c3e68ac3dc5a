/*
 * Runs the BOMTANTV provider through featured, detail, episodes and links, then categories,
 * related titles, search and three pages of list paging via BomtanClient and AnimeParser. Links
 * are asked for twice for the same anime, the second time after renaming it, to show that the
 * site's own anime is served by its episode rather than by a title search.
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
class BomtanLoaderTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startStandIn() = StandInWeb.start()
    }

    private val provider = AnimeProvider.forSource(AnimeSource.BOMTANTV)

    @Test
    fun featuredDetailEpisodesAndLinks() {
        val featured = provider.observeFeatured().blockingFirst()
        assertEquals("Sky Blade", featured.title)
        val detail = provider.observeAnimeDetail(featured).blockingFirst()
        assertEquals("2019", detail.year)
        assertEquals("12", detail.totalEpisode)
        assertEquals(listOf("Hành động"), detail.categories.map { it.title })
        val episodes = provider.observeEpisodes(detail).blockingFirst()
        assertEquals(listOf("1", "2", "3"), episodes.map { it.title })
        detail.episodes = episodes.toMutableList()
        // Index 2 is the third episode, so every link sits under the /3/ path.
        val links = provider.observeLinks(detail, 2).blockingFirst()
        assertEquals(listOf(480, 720), links.map { it.quality })
        assertTrue(links.all { it.link.contains("/media/sky-blade/3/") })
        // the site's own anime takes its episode's links, not those of a title search
        detail.title = "Renamed"
        assertEquals(listOf(480, 720), provider.observeLinks(detail, 2).blockingFirst().map { it.quality })
    }

    @Test
    fun categoriesRelatedPagingAndSearch() {
        val sections = provider.observeCategories().blockingFirst()
        // Sections start with a header row; only the rows after it carry a category in t.
        assertEquals(listOf("Thể loại", "Hành động"), sections.take(2).map { if (it.isHeader) it.header else it.t.title })
        val detail = provider.observeAnimeDetail(provider.observeFeatured().blockingFirst()).blockingFirst()
        assertTrue(provider.observeRelated(detail).blockingFirst().isNotEmpty())
        assertEquals(listOf("Sky Blade", "Sky Blade Movie"), provider.searchAnime("sky blade").blockingFirst().map { it.title })
        assertTrue(provider.searchAnime("zzz").blockingFirst().isEmpty())

        val first = BomtanClient.getApi().fetchPlayer("http://bomtantv.com/danh-sach/phim-moi.html", "").execute().body()!!.string()
        // The !! fails the test if the first page has no next link.
        val next = AnimeParser.parseNextPageUrl(first)!!
        val second = BomtanClient.getApi().fetchPlayer(next, "").execute().body()!!.string()
        // Index 1 on the second page checks the order inside the parsed list, not just its first
        // entry.
        assertEquals("Lost Island Chronicles", AnimeParser.parseAnimeList(second)[1].title)
        val last = BomtanClient.getApi().fetchPlayer(AnimeParser.parseNextPageUrl(second)!!, "").execute().body()!!.string()
        // The third page is the last one, so parseNextPageUrl gives null there.
        assertEquals(null, AnimeParser.parseNextPageUrl(last))
    }
}
