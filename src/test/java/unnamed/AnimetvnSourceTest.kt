/*
 * Runs the ANIMETVN provider over featured, detail, episodes and links, then categories, related
 * titles, search and list paging. Besides the provider, it calls AnimetvnParser directly on raw
 * HTML and on pages fetched through AnimetvnApiHolder, so the parsing is checked apart from the Rx
 * chain. Links are looked up by episode index, so the episode list is set on the anime first.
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
class AnimetvnSourceTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startStandIn() = StandInWeb.start()
    }

    private val provider = AnimeProvider.forSource(AnimeSource.ANIMETVN)

    @Test
    fun featuredDetailEpisodesAndLinks() {
        val featured = provider.observeFeatured().blockingFirst()
        assertEquals("Sky Blade", featured.title)
        // The year is already present on the featured anime, before any detail call.
        assertEquals("2019", featured.year)
        val detail = provider.observeAnimeDetail(featured).blockingFirst()
        assertEquals(listOf("Hành động"), detail.categories.map { it.title })
        val episodes = provider.observeEpisodes(detail).blockingFirst()
        assertEquals(listOf("1", "2", "3"), episodes.map { it.title })
        // observeLinks looks the episode up by index in this list, so it must be set before asking
        // for links.
        detail.episodes = episodes.toMutableList()
        assertEquals(listOf(480, 720), provider.observeLinks(detail, 0).blockingFirst().map { it.quality })
        // a page without the players block still gives the links of its sources list
        assertEquals(listOf(480), AnimetvnParser.parseVideoLinks("<script>var sources = [{\"file\":\"http://animetvn.tv/480.mp4\",\"label\":\"480p\"}];</script>").map { it.quality })
    }

    @Test
    fun categoriesRelatedSearchAndPaging() {
        assertEquals(listOf("Hành động", "Hài hước", "Phiêu lưu", "Thể thao"), provider.observeCategories().blockingFirst().map { it.t.title })
        val detail = provider.observeAnimeDetail(provider.observeFeatured().blockingFirst()).blockingFirst()
        assertTrue(provider.observeRelated(detail).blockingFirst().isNotEmpty())
        assertEquals(listOf("Sky Blade", "Sky Blade Movie"), provider.searchAnime("sky blade").blockingFirst().map { it.title })
        assertTrue(provider.searchAnime("zzz").blockingFirst().isEmpty())
        // The raw home page feeds parseNextPageUrl, whose result the !! requires to be non-null.
        val home = AnimetvnApiHolder.getOrCreateApi().fetchCall("http://animetvn.tv/", "").execute().body()!!.string()
        val second = AnimetvnApiHolder.getOrCreateApi().fetchCall(AnimetvnParser.parseNextPageUrl(home)!!, "").execute().body()!!.string()
        // The first title on the second page shows that paging moved past the home list.
        assertEquals("Thunder Pitch", AnimetvnParser.parseAnimeList(second)[0].title)
    }
}
