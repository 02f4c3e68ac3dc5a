/*
 * Exercises AnimeDatabase against the Robolectric application: favourite and subscription flags,
 * the recent-play history with per-episode positions, and the export and import of every table.
 * Each test builds its rows with the anime helper and reads them back through the query methods,
 * so setters run before the getters they check. Unsetting a recent play is expected to also remove
 * that anime's saved episode positions, and the last two tests rely on that cascade.
 */
package unnamed

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import xyz.bralenix.animetv.model.AnimeSource

@RunWith(RobolectricTestRunner::class)
class AnimeDatabaseTest {
    /**
     * The Robolectric application context; its shadow records the services the database starts.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * JUnit makes a new instance for each test method, so every test gets its own AnimeDatabase
     * object.
     */
    private val db = AnimeDatabase(app)

    /**
     * Only the id varies, so the title is "Title " plus the id, which lets getFavourites be
     * checked by title.
     */
    private fun anime(id: String) = Anime(id, "Title $id", "http://img/$id.png", false, "8.0", "12", 3,
        animeSource = AnimeSource.VUIGHE)

    @Test
    fun favouritesAndSubscriptionsToggleAndRequestASync() {
        db.setFavourite(anime("a1"), true)
        db.setSubscribed(anime("a2"), true)
        assertTrue(db.isFavourite("a1"))
        assertFalse(db.isFavourite("a2"))
        assertTrue(db.isSubscribed("a2"))
        assertEquals(listOf("Title a1"), db.getFavourites().map { it.title })
        assertEquals(AnimeSource.VUIGHE, db.getSubscriptions()[0].animeSource)
        // Setting the flags is expected to start a service with this sync action;
        // nextStartedService takes the next recorded start off the shadow's queue.
        assertEquals("xyz.bralenix.animetv.action.SYNC_TO_GOOGLE_DRIVE", shadowOf(app).nextStartedService.action)

        db.setFavourite(anime("a1"), false)
        db.setSubscribed(anime("a2"), false)
        assertFalse(db.isFavourite("a1"))
        // Clearing the subscription removes the anime from the list instead of keeping it with a
        // false flag.
        assertTrue(db.getSubscriptions().isEmpty())
    }

    @Test
    fun recentPlaysComeNewestFirstAndKeepEpisodePositions() {
        val episode = Episode("a1-e2", "2")
        db.setRecentPlay(anime("a1"), "a1-e2", true)
        // Gives a2 a later play time than a1, so the newest-first order cannot be a tie.
        Thread.sleep(5)
        db.setRecentPlay(anime("a2"), "a2-e1", true)
        db.saveEpisodePosition(anime("a1"), episode, 450000, 1800000)
        // A second save for the same episode replaces the first, so the position read back is
        // 900000, not 450000.
        db.saveEpisodePosition(anime("a1"), episode, 900000, 1800000)

        assertEquals(listOf("a2", "a1"), db.getRecentPlays().map { it.id })
        assertEquals("a1-e2", db.getLastEpisode("a1"))
        // An anime with no recent play gives an empty string, not null.
        assertEquals("", db.getLastEpisode("a9"))
        assertEquals(900000L, db.getEpisodePosition(episode))
        // Progress is position over duration as a percentage: 900000 / 1800000 = 50.
        assertEquals(50, db.getEpisodeProgress(episode))
        // An episode with no saved position gives 0 progress instead of failing.
        assertEquals(0, db.getEpisodeProgress(Episode("unknown", "1")))
    }

    @Test
    fun removingARecentPlayDropsItsEpisodePositions() {
        val episode = Episode("a1-e1", "1")
        val other = Episode("a2-e1", "1")
        db.setRecentPlay(anime("a1"), "a1-e1", true)
        db.saveEpisodePosition(anime("a1"), episode, 1000, 2000)
        db.saveEpisodePosition(anime("a2"), other, 1000, 2000)

        // Removing a1's recent play must drop a1's episode positions and leave a2's untouched.
        db.setRecentPlay(anime("a1"), "a1-e1", false)

        assertFalse(db.isRecentPlay("a1"))
        assertEquals(0L, db.getEpisodePosition(episode))
        assertEquals(1000L, db.getEpisodePosition(other))
    }

    @Test
    fun exportThenImportRestoresEveryTable() {
        val episode = Episode("a3-e1", "1")
        db.setFavourite(anime("a1"), true)
        db.setSubscribed(anime("a2"), true)
        db.setRecentPlay(anime("a3"), "a3-e1", true)
        db.saveEpisodePosition(anime("a3"), episode, 300, 600)
        // All four exports are taken before anything is cleared, so together they hold the full
        // state to restore.
        val favourites = db.exportFavourites()
        val subscriptions = db.exportSubscriptions()
        val history = db.exportRecentPlays()
        val episodes = db.exportEpisodePlays()

        db.setFavourite(anime("a1"), false)
        db.setSubscribed(anime("a2"), false)
        db.setRecentPlay(anime("a3"), "a3-e1", false)
        // Confirms the cleanup reached the position before the import puts it back.
        assertEquals(0L, db.getEpisodePosition(episode))

        db.importFavourites(favourites)
        db.importSubscriptions(subscriptions)
        db.importRecentPlays(history)
        db.importEpisodePlays(episodes)
        assertTrue(db.isFavourite("a1"))
        assertTrue(db.isSubscribed("a2"))
        assertEquals("a3-e1", db.getLastEpisode("a3"))
        // The restored position 300 over duration 600 gives 50 percent.
        assertEquals(50, db.getEpisodeProgress(episode))
        assertEquals("Title a1", db.getFavourites()[0].title)
    }
}
