/*
 * Checks Anime's two title transforms and the lookup of links in another source: an ANIMEHAY anime
 * with its episodes asks BOMTANTV for links, which it should give only while the year and episode
 * also agree. observeLinks can emit more than one batch here, so toList collects them all before
 * asserting.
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
class AnimeProviderTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startStandIn() = StandInWeb.start()
    }

    @Test
    fun titlesAreCleanedForMatching() {
        val anime = Anime("x", "One Piece (TV) - Film: Z (2012)", "", false, "")
        // getCleanTitle drops the bracketed parts and punctuation: "One Piece (TV) - Film: Z
        // (2012)" becomes "One Piece Film Z".
        assertEquals("One Piece Film Z", anime.getCleanTitle())
        // getSearchTitle only removes the bracketed parts, keeping the dash, the colon and the
        // spaces they leave.
        assertEquals("One Piece  - Film: Z ", anime.getSearchTitle())
    }

    @Test
    fun linksComeFromAnotherSourceOnlyForTheSameTitleKindAndYear() {
        val hay = AnimeProvider.forSource(AnimeSource.ANIMEHAY)
        val anime = hay.observeAnimeDetail(Anime("http://animehay.tv/phim/iron-harbor", "", "", false, "")).blockingFirst()
        anime.episodes = hay.observeEpisodes(anime).blockingFirst().toMutableList()
        val bomtan = AnimeProvider.forSource(AnimeSource.BOMTANTV)
        val links = bomtan.observeLinks(anime, 1).toList().blockingGet()
        assertEquals(listOf(listOf(480, 720)), links.map { batch -> batch.map { it.quality } })
        assertTrue(links[0].all { it.link.contains("/media/iron-harbor/2/") })

        // With a year and current episode the other source cannot match, the lookup emits one
        // empty batch rather than none.
        anime.year = "2001"
        anime.currentEpisode = 99
        assertEquals(listOf(emptyList<LinkPlay>()), bomtan.observeLinks(anime, 1).toList().blockingGet())
    }
}
