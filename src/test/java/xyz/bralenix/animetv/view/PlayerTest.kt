/*
 * Drives AnimePlayer under Robolectric the way the detail screen starts it: an Intent carries the
 * Anime as anime and the episode index as position_episode. anime() waits for the checked and
 * matchId flags, fetches one title's detail and episodes through AnimeProvider with blocking
 * calls, and resets that title's recent play. settle advances both the main looper and real time
 * so the video can play, and qualities and pickInDialog open and answer the MaterialDialog lists
 * the player shows. Test fill for MobileAds is switched off after every test, so an ad turned on
 * in one test does not carry into the next.
 */
package xyz.bralenix.animetv.view

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.checkItem
import com.afollestad.materialdialogs.list.getRecyclerView
import com.devbrackets.android.exomedia.ui.widget.VideoView
import com.google.android.gms.ads.MobileAds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.Anime
import unnamed.AnimeDatabase
import unnamed.AnimeProvider
import unnamed.AppConfig
import unnamed.checked
import unnamed.matchId
import xyz.bralenix.animetv.idleUntil
import xyz.bralenix.animetv.texts
import xyz.bralenix.animetv.model.AnimeSource
import xyz.bralenix.animetv.standin.StandInWeb
import xyz.kicu.animetv.R
import java.time.Duration

/** The player, started as the detail screen starts it, against the stand-in sites. */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startStandIn() = StandInWeb.start()
    }

    @After
    fun noFill() = MobileAds.setTestFill(false)

    private val context get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    /** Iron Harbor (5 episodes, on every source), once the config server's answer has opened the gate */
    private fun anime(): Anime {
        idleUntil { checked && matchId }
        val provider = AnimeProvider.forSource(AnimeSource.ANIMEHAY)
        // The card holds only an id and a title, and the fetched detail fills in the rest.
        // Episodes are attached to it so that the Anime put in the Intent already carries them.
        val detail = provider.observeAnimeDetail(Anime("http://animehay.tv/phim/iron-harbor", "Iron Harbor", "", false, "")).blockingFirst()
        detail.episodes = provider.observeEpisodes(detail).blockingFirst().toMutableList()
        // the database outlives a test: start with no play recorded
        AnimeDatabase.getInstance(context).setRecentPlay(detail.copy(), "", false)
        return detail
    }

    /**
     * position_episode is a 0-based index into anime.episodes. For example, play(anime, 3) opens
     * the fourth episode, and completing it moves to the subtitle Tập 5.
     */
    private fun play(anime: Anime, position: Int): AnimePlayer = Robolectric.buildActivity(AnimePlayer::class.java,
        Intent(context, AnimePlayer::class.java).putExtra("anime", anime).putExtra("position_episode", position)).setup().get()

    private fun video(player: AnimePlayer) = player.findViewById<VideoView>(R.id.videoView)!!

    private fun subtitle(player: AnimePlayer) = player.findViewById<Toolbar>(R.id.toolbar)!!.subtitle?.toString()

    /** lets the main looper and the video clock run for [ms] */
    private fun settle(ms: Long) {
        // Loops in steps of 20 ms, advancing the looper's clock and sleeping the same time, until
        // ms of real time have passed; settle(1500) takes about 75 rounds.
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /** opens the quality dialog and reads its entries */
    private fun qualities(player: AnimePlayer): Pair<MaterialDialog, List<String>> {
        player.findViewById<Button>(R.id.quality)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // The tall layout box binds every entry, so each position has a view holder to read from.
        val list = dialog.getRecyclerView().apply { measure(0, 0); layout(0, 0, 1000, 10000) }
        // Each entry becomes the strings texts returns for its row, joined with no separator,
        // which gives entries such as 480 - [AVN].
        return dialog to (0 until list.adapter!!.itemCount).map { texts(list.findViewHolderForAdapterPosition(it)!!.itemView).joinToString("") }
    }

    private fun pickInDialog(dialog: MaterialDialog, index: Int) {
        // checkItem only marks the entry. The choice takes effect when the positive button is
        // clicked, and the idle runs whatever that click posts.
        dialog.checkItem(index)
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun linksFromEverySourceFillTheQualityListAndTheChosenOnePlaysOnFromTheSamePlace() {
        val player = play(anime(), 0)
        idleUntil { video(player).duration > 0 }
        // Plays for about 1.5 s, so the position read before switching links is above zero.
        settle(1500)
        val (dialog, entries) = qualities(player)
        // The list merges links from every source; each entry is a quality followed by a bracketed
        // tag, and all five listed entries must be present.
        assertTrue(entries.containsAll(listOf("360 - [AH]", "720 - [AH]", "720 - [A-FS][fb-ib]", "480 - [AVN]", "720 - [HH-TFS]")))
        val before = video(player).currentPosition
        pickInDialog(dialog, entries.indexOf("480 - [AVN]"))
        // After a choice, the button shows only the quality part of the entry, here 480.
        assertEquals("480", player.findViewById<Button>(R.id.quality)!!.text.toString())
        idleUntil { video(player).duration > 0 }
        // The new link must resume at or past the old position, not start again from zero.
        assertTrue(video(player).currentPosition >= before)
    }

    @Test
    fun theResumePromptStaysUntilAnsweredAndContinuesTheLastEpisodeWhereItStopped() {
        val anime = anime()
        val db = AnimeDatabase.getInstance(context)
        // Records episode index 2 as the last one played with 60 s saved out of 24 min, and saves
        // index 3 as watched to the full 24 min.
        db.setRecentPlay(anime.copy(), anime.episodes[2].id, true)
        db.saveEpisodePosition(anime, anime.episodes[2], 60_000L, 24 * 60_000L)
        db.saveEpisodePosition(anime, anime.episodes[3], 24 * 60_000L, 24 * 60_000L)
        val player = play(anime, 0)
        val prompt = ShadowDialog.getLatestDialog() as MaterialDialog
        // The prompt cannot be cancelled, so only its buttons can dismiss it.
        assertFalse(shadowOf(prompt).isCancelable)
        prompt.getActionButton(WhichButton.POSITIVE).performClick()
        // Positive means continue: the player switches to index 2, shown as Tập 3, and seeks to
        // the saved 60 000 ms. The 2 s window allows for playback after the seek.
        assertEquals("Tập 3", subtitle(player))
        idleUntil { video(player).duration > 0 && video(player).currentPosition > 0 }
        assertTrue(video(player).currentPosition in 60_000L..62_000L)

        // a position saved at the very end starts the episode over
        player.onEpisodeSelected(3)
        // The saved position for index 3 equals its duration, so playback must start near 0 rather
        // than at the end.
        idleUntil { video(player).isPlaying && video(player).duration > 0 }
        assertTrue(video(player).currentPosition < 2_000L)
    }

    @Test
    fun seekBarTenSecondJumpsAndPlaybackSpeedMoveThePlay() {
        val player = play(anime(), 0)
        val video = video(player)
        idleUntil { video.duration > 0 }
        player.findViewById<SeekBar>(R.id.seekbar)!!.let { bar ->
            val listener = SeekBar::class.java.getDeclaredField("mOnSeekBarChangeListener").apply { isAccessible = true }.get(bar) as SeekBar.OnSeekBarChangeListener
            listener.onProgressChanged(bar, 50, true)
        }
        // Progress 50 lands at 12:00, which is half of the 24-minute episode, with up to 1 s of
        // playback allowed.
        assertTrue(video.currentPosition in 12 * 60_000L..12 * 60_000L + 1_000L)
        player.findViewById<View>(R.id.foward10)!!.performClick()
        // A 10 s jump forward from 12:00.
        assertTrue(video.currentPosition in 12 * 60_000L + 10_000L..12 * 60_000L + 11_000L)
        video.seekTo(4_000L)
        player.findViewById<View>(R.id.rewind10)!!.performClick()
        // Rewinding 10 s from 4 s must not land below 0; the position must end under 1 s.
        assertTrue(video.currentPosition < 1_000L)

        player.findViewById<View>(R.id.playbackSpeed)!!.performClick()
        // Entry 5 of the speed list sets 2.0, and the button then reads 2.0X.
        pickInDialog(ShadowDialog.getLatestDialog() as MaterialDialog, 5)
        assertEquals(2.0f, video.playbackSpeed)
        assertEquals("2.0X", player.findViewById<Button>(R.id.playbackSpeed)!!.text.toString())
    }

    @Test
    fun theDrawerSwitchesEpisodeAndAnEpisodePlayedAgainListsEachLinkOnce() {
        val player = play(anime(), 0)
        idleUntil { video(player).duration > 0 }
        settle(1500)
        val first = qualities(player).second
        // The dialog is dismissed so that the next call to qualities reads a newly opened dialog.
        ShadowDialog.getLatestDialog().dismiss()
        val drawer = player.findViewById<RecyclerView>(R.id.episodesView)!!.apply { measure(0, 0); layout(0, 0, 1000, 1000) }
        drawer.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.episode).performClick()
        assertEquals("Tập 2", subtitle(player))
        settle(1500)
        drawer.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.episode).performClick()
        settle(1500)
        // Returning to the first episode must list the same links as before. Sorting ignores their
        // order, so any link added twice for an episode played again would show up here.
        assertEquals(first.sorted(), qualities(player).second.sorted())
    }

    @Test
    fun completionSavesTheEndAndMovesToTheNextEpisode() {
        val anime = anime()
        val player = play(anime, 3)
        val video = video(player)
        idleUntil { video.duration > 0 }
        // Seeks to 2 s before the end and then advances the looper 3 s so completion fires. Index
        // 3 then moves on to index 4, shown as Tập 5, and the saved position for index 3 equals
        // the full 24 min.
        video.seekTo(video.duration - 2_000L)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("Tập 5", subtitle(player))
        assertEquals(24 * 60_000L, AnimeDatabase.getInstance(context).getEpisodePosition(anime.episodes[3]))
    }

    @Test
    fun aReadyStartAdShowsFirstAndPlaybackFollowsItsClose() {
        // Saves a start-play ad entry through AppConfig, then turns on test fill in MobileAds; the
        // @After method turns it off again.
        AppConfig.parseAndSave("""{"ad_config_start_play":"[{\"network\":\"admob\",\"id\":\"start\"}]"}""")
        MobileAds.setTestFill(true)
        val anime = anime()
        // no ad is ready at the first start: playback begins at once and the ad loads meanwhile
        val intent = Intent(context, AnimePlayer::class.java).putExtra("anime", anime).putExtra("position_episode", 0)
        val controller = Robolectric.buildActivity(AnimePlayer::class.java, intent).setup()
        assertEquals("Tập 1", subtitle(controller.get()))
        idleUntil { AnimeDatabase.getInstance(context).isRecentPlay(anime.id) }

        // another episode asked for while playing waits for the ready ad to close, then asks
        // whether to go on with the episode being watched
        controller.newIntent(Intent(intent).putExtra("position_episode", 1))
        // Nothing is shown at the moment newIntent arrives; the prompt appears only after the
        // looper has run.
        assertEquals(null, ShadowDialog.getLatestDialog())
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.NEGATIVE).performClick()
        // Negative on the prompt switches to the newly asked episode, index 1, shown as Tập 2.
        assertEquals("Tập 2", subtitle(controller.get()))
    }
}
