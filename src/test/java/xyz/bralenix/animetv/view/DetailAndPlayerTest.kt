/*
 * Opens DetailAnimeActivity and AnimePlayer under Robolectric, passing an Anime in the "anime"
 * extra, then checks rendered views, the intents the screens start and what AnimeDatabase stores.
 * StandInWeb.start runs once before the class's tests. Most tests wait with idleUntil until the
 * episode list fills before reading it. open builds a detail screen and returns once episodes are
 * listed. laidOut runs a measure and layout pass, because RecyclerView binds view holders only for
 * placed positions, and findViewHolderForAdapterPosition needs them.
 */
package xyz.bralenix.animetv.view

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.devbrackets.android.exomedia.ui.widget.VideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.Anime
import unnamed.AnimeDatabase
import unnamed.checked
import unnamed.matchId
import xyz.bralenix.animetv.standin.StandInWeb
import xyz.kicu.animetv.R
import xyz.bralenix.animetv.idleUntil

@RunWith(RobolectricTestRunner::class)
class DetailAndPlayerTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startStandIn() = StandInWeb.start()
    }

    /**
     * Built fresh on each call; only the first two arguments carry values, so the year and score
     * shown later must come from the loaded page.
     */
    private fun card() = Anime("http://animehay.tv/phim/iron-harbor", "Iron Harbor", "", false, "")

    @Test
    fun detailShowsTheAnimeAndOpensThePlayerOnAnEpisode() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), DetailAnimeActivity::class.java).putExtra("anime", card())
        val detail = Robolectric.buildActivity(DetailAnimeActivity::class.java, intent).setup().get()
        val episodes = detail.findViewById<RecyclerView>(R.id.episodes)!!
        // Waits for the asynchronous episode load, counting a null adapter as zero rows.
        idleUntil { (episodes.adapter?.itemCount ?: 0) > 0 }
        // The card has no year, so this one comes from the page.
        assertEquals("2019", detail.findViewById<TextView>(R.id.year)!!.text.toString())
        // the card carries no score: the page's rating and its count are shown
        assertEquals("8.2 (85)", detail.findViewById<TextView>(R.id.score)!!.text.toString())
        assertEquals(5, episodes.adapter!!.itemCount)
        // A 1000 by 1000 layout pass binds the first rows, so position 0 has a holder.
        episodes.measure(0, 0)
        episodes.layout(0, 0, 1000, 1000)
        episodes.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.episode).performClick()
        val started = shadowOf(detail).nextStartedActivity
        assertEquals(AnimePlayer::class.java.name, started.component!!.className)
        // The default of -1 makes a missing position_episode extra fail instead of passing as 0.
        assertEquals(0, started.getIntExtra("position_episode", -1))
    }

    @Test
    fun favouriteAndSubscribeButtonsToggleTheStoredState() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), DetailAnimeActivity::class.java).putExtra("anime", card())
        val detail = Robolectric.buildActivity(DetailAnimeActivity::class.java, intent).setup().get()
        val db = AnimeDatabase.getInstance(detail)
        val id = card().id
        val favourite = detail.findViewById<android.widget.Button>(R.id.favourite)!!
        val subscribe = detail.findViewById<android.widget.Button>(R.id.subscribe)!!
        // Each click flips one stored flag and relabels its own button.
        favourite.performClick()
        subscribe.performClick()
        assertTrue(db.isFavourite(id) && db.isSubscribed(id))
        assertEquals(detail.getString(R.string.remove_favourite), favourite.text.toString())
        assertEquals(detail.getString(R.string.unsubscribe), subscribe.text.toString())
        // A second favourite click clears only the favourite, leaving the subscription, so the two
        // buttons write independent flags.
        favourite.performClick()
        assertTrue(!db.isFavourite(id) && db.isSubscribed(id))
        assertEquals(detail.getString(R.string.favourite), favourite.text.toString())
    }

    @Test
    fun playerPlaysTheEpisodeFromTheSourceAndSavesTheProgress() {
        // Waits for the checked and matchId flags before the provider is used directly.
        idleUntil { checked && matchId }
        val anime = card()
        val provider = anime.getSource()
        // blockingFirst loads the detail and then its episodes synchronously, so the intent
        // carries an Anime with episodes already filled.
        val detail = provider.observeAnimeDetail(anime).blockingFirst()
        detail.episodes = provider.observeEpisodes(detail).blockingFirst().toMutableList()
        val intent = Intent(ApplicationProvider.getApplicationContext(), AnimePlayer::class.java)
            .putExtra("anime", detail).putExtra("position_episode", 1)
        val player = Robolectric.buildActivity(AnimePlayer::class.java, intent).setup().get()
        val video = player.findViewById<VideoView>(R.id.videoView)!!
        // Duration turns positive only once the media is prepared; 24 * 60_000 ms is a 24-minute
        // episode.
        idleUntil { video.duration > 0 }
        assertEquals(24 * 60_000L, video.duration)
        assertTrue(video.isPlaying)
        // Moving the main looper clock 30 s forward is why the saved position must reach at least
        // 30_000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30))
        player.findViewById<android.widget.ImageButton>(R.id.play)!!.performClick()
        // Idling lets posted work run before the database is read for the last episode and its
        // position.
        shadowOf(Looper.getMainLooper()).idle()
        val db = AnimeDatabase.getInstance(player)
        assertEquals(detail.episodes[1].id, db.getLastEpisode(detail.id))
        assertTrue(db.getEpisodePosition(detail.episodes[1]) >= 30_000L)
    }

    private fun open(intent: Intent): DetailAnimeActivity {
        val detail = Robolectric.buildActivity(DetailAnimeActivity::class.java, intent).setup().get()
        // Callers can lay out and read rows as soon as this returns.
        idleUntil { (detail.findViewById<RecyclerView>(R.id.episodes)!!.adapter?.itemCount ?: 0) > 0 }
        return detail
    }

    /**
     * measure(0, 0) passes UNSPECIFIED specs of size 0; layout then fixes a 2000 by 1000 box,
     * large enough to bind the rows the tests read.
     */
    private fun laidOut(list: RecyclerView) = list.apply { measure(0, 0); layout(0, 0, 2000, 1000) }

    @Test
    fun aSlugOnlyAnimeOpensFromOutsideAnActivityWithTheLastWatchedEpisodeMarked() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Every field is blank except the slug and the VUIGHE source, which are set after
        // construction.
        val anime = Anime("", "", "", false, "").apply { slug = "iron-harbor"; animeSource = xyz.bralenix.animetv.model.AnimeSource.VUIGHE }
        // The launch uses the application context, not an activity, so the started intent must
        // carry FLAG_ACTIVITY_NEW_TASK.
        DetailAnimeActivity.launch(context, anime)
        val intent = shadowOf(context).nextStartedActivity
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // The provider fills the detail from the slug; setRecentPlay keys its record on that
        // filled anime.
        val filled = unnamed.AnimeProvider.forSource(anime.animeSource).observeAnimeDetail(anime).blockingFirst()
        // Records episode "3-2" as last played before the screen opens.
        AnimeDatabase.getInstance(context).setRecentPlay(filled, "3-2", true)

        val detail = open(intent)
        assertEquals("Iron Harbor", detail.findViewById<TextView>(R.id.title)!!.text.toString())
        val episodes = laidOut(detail.findViewById(R.id.episodes)!!)
        assertEquals(5, episodes.adapter!!.itemCount)
        // Checks all five rows for the bg_last_episode background resource; exactly one row, index
        // 1, may carry it.
        val marked = (0 until 5).filter {
            shadowOf(episodes.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.episode).background).createdFromResId == R.drawable.bg_last_episode
        }
        assertEquals(listOf(1), marked)
    }

    @Test
    fun seasonRelatedDownloadAndCommentsOpenTheirScreens() {
        val detail = open(Intent(ApplicationProvider.getApplicationContext(), DetailAnimeActivity::class.java)
            .putExtra("anime", Anime("http://animehay.tv/phim/sky-blade", "Sky Blade", "", false, "")))
        val seasons = laidOut(detail.findViewById(R.id.seasons)!!)
        assertEquals(2, seasons.adapter!!.itemCount)
        // The first season opens nothing, while the second starts a detail screen for the movie's
        // id.
        seasons.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.season).performClick()
        assertEquals(null, shadowOf(detail).nextStartedActivity)
        seasons.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.season).performClick()
        assertEquals("http://animehay.tv/phim/sky-blade-movie", shadowOf(detail).nextStartedActivity.getParcelableExtra<Anime>("anime")!!.id)

        val related = detail.findViewById<RecyclerView>(R.id.related)!!
        // Related items fill separately from the episodes, so they get their own wait.
        idleUntil { (related.adapter?.itemCount ?: 0) > 0 }
        laidOut(related).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(DetailAnimeActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)

        detail.findViewById<View>(R.id.download)!!.performClick()
        val download = shadowOf(detail).nextStartedActivity
        assertEquals(DownloaderActivity::class.java.name, download.component!!.className)
        // The downloader receives the loaded Anime with its episodes attached: three for this
        // title.
        assertEquals(3, download.getParcelableExtra<Anime>("anime")!!.episodes.size)
        detail.findViewById<View>(R.id.comment)!!.performClick()
        val comments = shadowOf(detail).nextStartedActivity
        assertEquals(CommentActivity::class.java.name, comments.component!!.className)
        assertEquals("http://animehay.tv/phim/sky-blade", comments.getParcelableExtra<Anime>("anime")!!.id)
    }

    @Test
    fun aFilmShowsOneFullEpisodeAndAnAnimeWithoutEpisodesStartsNoDownload() {
        val film = open(Intent(ApplicationProvider.getApplicationContext(), DetailAnimeActivity::class.java)
            .putExtra("anime", Anime("http://animehay.tv/phim/harbor-lights-movie", "Harbor Lights Movie", "", true, "")))
        val episodes = laidOut(film.findViewById(R.id.episodes)!!)
        assertEquals(1, episodes.adapter!!.itemCount)
        assertEquals("Full", (episodes.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.episode) as TextView).text.toString())
        assertEquals("1 / 1 tập", film.findViewById<TextView>(R.id.episodeCount)!!.text.toString())

        // This id has no page, so the episode list never fills and there is nothing to wait for.
        val missing = Robolectric.buildActivity(DetailAnimeActivity::class.java, Intent(ApplicationProvider.getApplicationContext(), DetailAnimeActivity::class.java)
            .putExtra("anime", Anime("http://animehay.tv/phim/khong-co", "Không có", "", false, ""))).setup().get()
        // A fixed one-second idle gives the failed load time to settle instead.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        missing.findViewById<View>(R.id.download)!!.performClick()
        // With no episodes, the download button starts no activity.
        assertEquals(null, shadowOf(missing).nextStartedActivity)
    }
}
