package xyz.bralenix.animetv.view

import android.Manifest
import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import android.os.Environment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import unnamed.Anime
import unnamed.DownloadEpisodeAdapter
import unnamed.checked
import unnamed.matchId
import xyz.bralenix.animetv.standin.StandInWeb
import xyz.kicu.animetv.R
import xyz.bralenix.animetv.idleUntil

@RunWith(RobolectricTestRunner::class)
class DownloaderTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startStandIn() = StandInWeb.start()
    }

    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    fun linksComeWithTheirSizesAndChoosingOneOnMobileDataAsksFirst() {
        checked = true
        matchId = true
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val anime = Anime("http://animehay.tv/phim/iron-harbor", "Iron Harbor", "", false, "")
        val provider = anime.getSource()
        val detail = provider.observeAnimeDetail(anime).blockingFirst()
        detail.episodes = provider.observeEpisodes(detail).blockingFirst().toMutableList()
        val activity = Robolectric.buildActivity(DownloaderActivity::class.java,
            Intent(app, DownloaderActivity::class.java).putExtra("anime", detail)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.list)!!
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        val links = (list.adapter as DownloadEpisodeAdapter).currentList
        assertTrue(links.map { it.quality }.containsAll(listOf(360, 720)))
        assertTrue(links.all { it.fileSize == 1 })

        activity.onChose(links[1])
        shadowOf(Looper.getMainLooper()).idle()
        // Robolectric's network is mobile data, so the download waits for the user's confirmation.
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(dialog.isShowing)
        assertTrue(dialog.getActionButton(WhichButton.POSITIVE).text.isNotEmpty())
    }
}
