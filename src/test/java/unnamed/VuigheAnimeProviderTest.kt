/*
 * Runs the VUIGHE provider starting from an anime that has only a slug, then episodes and three
 * qualities of links, and checks featured, categories, related titles, search and the ranking page
 * parsed by VuigheParser.parseTrayItems. Related titles must each share at least one category id
 * with the anime they were asked for.
 */
package unnamed

import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import xyz.bralenix.animetv.model.AnimeSource
import xyz.bralenix.animetv.standin.StandInWeb

@RunWith(RobolectricTestRunner::class)
class VuigheAnimeProviderTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startStandIn() = StandInWeb.start()
    }

    private val provider = AnimeProvider.forSource(AnimeSource.VUIGHE)

    @Test
    fun detailFromASlugThenEpisodesAndLinks() {
        // Only slug and source are set; observeAnimeDetail has to fill title, id and categories
        // from the slug.
        val bySlug = Anime("", "", "", false, "").apply { slug = "iron-harbor"; animeSource = AnimeSource.VUIGHE }
        val detail = provider.observeAnimeDetail(bySlug).blockingFirst()
        assertEquals("Iron Harbor", detail.title)
        assertEquals("3", detail.id)
        // The year comes back as one of the categories, after the genre.
        assertEquals(listOf("Phiêu lưu", "2019"), detail.categories.map { it.title })
        val episodes = provider.observeEpisodes(detail).blockingFirst()
        assertEquals(listOf("1", "2", "3", "4", "5"), episodes.map { it.title })
        detail.episodes = episodes.toMutableList()
        assertEquals(listOf(360, 720, 1080), provider.observeLinks(detail, 0).blockingFirst().map { it.quality })
    }

    @Test
    fun featuredCategoriesRelatedSearchAndRanking() {
        assertTrue(provider.observeFeatured().blockingFirst().title.isNotEmpty())
        assertEquals(listOf("Hành động", "Hài hước", "Phiêu lưu", "Thể thao"), provider.observeCategories().blockingFirst().map { it.t.title })
        val sky = provider.searchAnime("sky blade").blockingFirst()[0]
        val related = provider.observeRelated(sky).blockingFirst()
        // Related titles are matched to sky by category id, not by category title.
        assertTrue(related.isNotEmpty() && related.all { it.categories.any { c -> sky.categories.any { s -> s.id == c.id } } })
        assertEquals(listOf("Sky Blade", "Sky Blade Movie"), provider.searchAnime("sky blade").blockingFirst().map { it.title })
        assertTrue(provider.searchAnime("zzz").blockingFirst().isEmpty())
        // The ranking page is fetched raw and parsed directly, outside the provider.
        val ranking = VuigheParser.parseTrayItems(VuigheWebApiHolder.getOrCreateApi().fetchPage("https://vuighe.net/bang-xep-hang", "").execute().body()!!.string())
        assertEquals("Spring Festival", ranking[0].title)
        // parseTrayItems fills the slug as well as the title of each entry.
        assertEquals("spring-festival", ranking[0].slug)
    }
}
