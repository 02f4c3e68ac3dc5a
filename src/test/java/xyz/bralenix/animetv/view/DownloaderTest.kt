/*
 * Runs the downloader screen, the downloads tab and the download-complete receiver under
 * Robolectric, reading back the requests the shadow DownloadManager recorded. downloaderScreen
 * mounts a new temporary external storage directory, loads Iron Harbor's detail and episodes, and
 * waits until an [AH] link is listed. queueTheAnimeHay720 grants the storage permission, picks
 * that link's 720 quality, confirms the mobile-data dialog and returns the single queued request.
 * queuedId reads the last id from a query on the system DownloadManager. The downloads property
 * takes a new shadow of that service on each read.
 */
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
import android.preference.PreferenceManager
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
import xyz.bralenix.animetv.texts
import android.app.DownloadManager
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertNotNull
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowPopupMenu
import unnamed.LinkPlay
import unnamed.PreferenceStore
import xyz.bralenix.animetv.downloadmanager.wrapper.DownloadProvider
import xyz.bralenix.animetv.receiver.DownloadCompletedReceiver
import xyz.bralenix.animetv.view.home.MainActivity
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloaderTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startStandIn() = StandInWeb.start()
    }

    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    fun linksComeWithTheirSizesAndChoosingOneOnMobileDataAsksFirst() {
        // Waits for the checked and matchId flags before the provider is called directly.
        idleUntil { checked && matchId }
        // With the permission granted and storage mounted, neither can stop the choice before the
        // network question.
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
        // currentList is the list of LinkPlay entries last submitted to the adapter.
        val links = (list.adapter as DownloadEpisodeAdapter).currentList
        assertTrue(links.map { it.quality }.containsAll(listOf(360, 720)))
        // Links arrive with their sizes filled in, and every one here reports 1.
        assertTrue(links.all { it.fileSize == 1 })

        // onChose is called directly with whichever link sits second, not through a row click.
        activity.onChose(links[1])
        shadowOf(Looper.getMainLooper()).idle()
        // Robolectric's network is mobile data, so the download waits for the user's confirmation.
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(dialog.isShowing)
        // The confirm button must have a label, since queueTheAnimeHay720 presses it.
        assertTrue(dialog.getActionButton(WhichButton.POSITIVE).text.isNotEmpty())
    }

    /**
     * Read afresh on each access, so counts reflect the current DownloadManager service.
     */
    private val downloads get() = shadowOf(app.getSystemService(DownloadManager::class.java))

    /** the downloader screen for Iron Harbor with its links listed, storage mounted */
    private fun downloaderScreen(): Pair<DownloaderActivity, List<LinkPlay>> {
        idleUntil { checked && matchId }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // A new temporary directory on each call becomes external storage, so the default download
        // folder starts empty.
        ShadowEnvironment.setExternalStorageDirectory(java.nio.file.Files.createTempDirectory("storage"))
        val anime = Anime("http://animehay.tv/phim/iron-harbor", "Iron Harbor", "", false, "")
        val detail = anime.getSource().observeAnimeDetail(anime).blockingFirst()
        detail.episodes = anime.getSource().observeEpisodes(detail).blockingFirst().toMutableList()
        val activity = Robolectric.buildActivity(DownloaderActivity::class.java,
            Intent(app, DownloaderActivity::class.java).putExtra("anime", detail)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.list)!!
        // Waits for an [AH] link in particular, not just any row, because the callers pick from
        // those.
        idleUntil { (list.adapter as DownloadEpisodeAdapter?)?.currentList?.any { it.label == "[AH]" } == true }
        return activity to (list.adapter as DownloadEpisodeAdapter).currentList
    }

    /** chooses the AnimeHay 720 link with the permission granted, confirming the use of mobile data */
    private fun queueTheAnimeHay720(): DownloadManager.Request {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val (activity, links) = downloaderScreen()
        // Picks by label and quality instead of position, so list order does not matter.
        activity.onChose(links.first { it.label == "[AH]" && it.quality == 720 })
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        // With one request only, getRequest(queuedId()) returns this one.
        assertEquals(1, downloads.requestCount)
        return downloads.getRequest(queuedId())
    }

    /**
     * Walks the whole cursor and keeps the id in its last row; it returns 0 for an empty cursor,
     * and use closes the cursor afterwards.
     */
    private fun queuedId(): Long = app.getSystemService(DownloadManager::class.java).query(DownloadManager.Query()).use {
        var last = 0L
        while (it.moveToNext()) last = it.getLong(it.getColumnIndex(DownloadManager.COLUMN_ID))
        last
    }

    @Test
    fun aChosenLinkIsQueuedInTheAnimesFolderTheOnePlayOpens() {
        val request = Shadow.extract<ShadowDownloadManager.ShadowRequest>(queueTheAnimeHay720())
        assertEquals("http://animehay.tv/media/iron-harbor/1/720.mp4", request.uri.toString())
        assertEquals("Iron Harbor", request.title.toString())
        // The description is the file name, built as episode_quality_label.mp4: episode 1, quality
        // 720 and label [AH] give 1_720_[AH].mp4.
        assertEquals("1_720_[AH].mp4", request.description.toString())
        // The path the player opens is the download folder, then the anime title folder, then that
        // file name, and it must equal the request's destination.
        val played = File(PreferenceStore.getFolderDownload(app) + "/Iron Harbor", "1_720_[AH].mp4")
        assertEquals(played.path, request.destination.path)
        // With no folder chosen, downloads go under Anime247 on external storage.
        assertEquals(File(Environment.getExternalStorageDirectory(), "Anime247/Iron Harbor/1_720_[AH].mp4").path, played.path)
        // Without the wifi-only preference, both Wi-Fi and mobile networks are allowed.
        assertEquals(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE, request.allowedNetworkTypes)

        // a chosen folder is where a file already downloaded is found and where the next one goes
        val mine = java.nio.file.Files.createTempDirectory("Mine").toFile()
        PreferenceStore.setFolderDownload(app, mine.path)
        File(mine, "Iron Harbor").mkdirs()
        // An empty file at the 720 path is enough for the screen to treat it as already
        // downloaded.
        File(mine, "Iron Harbor/1_720_[AH].mp4").writeText("")
        val (activity, links) = downloaderScreen()
        activity.startDownload(links.first { it.label == "[AH]" && it.quality == 720 })
        // The existing file brings up the file-exists alert instead of a second request; the count
        // stays at 1 until the 360 link is confirmed.
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(app.getString(R.string.alert_file_exists)))
        activity.startDownload(links.first { it.label == "[AH]" && it.quality == 360 })
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        assertEquals(2, downloads.requestCount)
        val next = Shadow.extract<ShadowDownloadManager.ShadowRequest>(downloads.getRequest(queuedId()))
        // The 360 file goes to the chosen folder, not the Anime247 default.
        assertEquals(File(mine, "Iron Harbor/1_360_[AH].mp4").path, next.destination.path)
    }

    @Test
    fun theWifiOnlySettingKeepsTheDownloadOffMobileData() {
        // apply updates the in-memory preferences at once, so the request built next already sees
        // the setting.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("only_download_over_wifi", true).apply()
        val request = Shadow.extract<ShadowDownloadManager.ShadowRequest>(queueTheAnimeHay720())
        assertEquals(DownloadManager.Request.NETWORK_WIFI, request.allowedNetworkTypes)
    }

    @Test
    fun aRefusedPermissionAsksForItAndTheAdmChoiceWithoutAdmOffersItsInstall() {
        val (activity, links) = downloaderScreen()
        // No permission was granted in this test, so choosing a link first requests
        // WRITE_EXTERNAL_STORAGE.
        activity.onChose(links[0])
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        // With a rationale marked as needed, a denied result shows the need-permissions alert and
        // queues nothing.
        activity.onRequestPermissionsResult(1, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(app.getString(R.string.alert_need_permissions)))
        assertEquals(0, downloads.requestCount)

        // Setting the downloader to ADM turns the same choice into the ADM error dialog, and still
        // no request is queued.
        unnamed.downloader = DownloadProvider.ADM
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.onChose(links[0])
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(app.getString(R.string.title_dialog_error_adm)))
        assertEquals(0, downloads.requestCount)
    }

    @Test
    fun theDownloadsTabShowsProgressPlaysAFinishedFileNotifiesAndRemoves() {
        val request = queueTheAnimeHay720()
        val state = Shadow.extract<ShadowDownloadManager.ShadowRequest>(request)
        // A running download with 512 bytes received and a total of -1 (unknown) shows as 0%.
        state.status = DownloadManager.STATUS_RUNNING
        state.bytesSoFar = 512
        state.totalSize = -1
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Selecting the tab through bottom navigation; the idle commits the fragment.
        home.findViewById<BottomNavigationView>(R.id.navigation)!!.selectedItemId = R.id.tab_downloads
        shadowOf(Looper.getMainLooper()).idle()
        val tab = home.supportFragmentManager.findFragmentById(R.id.content)!!.requireView()
        val list = tab.findViewById<RecyclerView>(R.id.list)!!
        // the list polls the system downloads every second and diffs off the main thread
        fun row(): List<String> {
            // Lays the list out on each call, so position 0 is bound after every refresh, and
            // keeps only that row's non-empty texts; the result is an empty list before any row is
            // bound.
            list.measure(0, 0); list.layout(0, 0, 1000, 1000)
            return list.findViewHolderForAdapterPosition(0)?.let { texts(it.itemView).filter { t -> t.isNotEmpty() } } ?: emptyList()
        }
        val running = listOf("Iron Harbor", "1_720_[AH].mp4", "0%", app.getString(R.string.state_download_running))
        idleUntil { row() == running }
        assertEquals(running, row())
        // With a total of 1024, 512 bytes is 512 * 100 / 1024 = 50%.
        state.totalSize = 1024
        idleUntil { row().contains("50%") }
        assertTrue(row().contains("50%"))

        state.status = DownloadManager.STATUS_SUCCESSFUL
        idleUntil { row().contains(app.getString(R.string.state_download_successful)) }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.menu).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the popup's click listener directly with the play item.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.play))
        val play = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, play.action)
        // The finished file is opened through a content URI under the fileProvider authority, with
        // the space and the brackets percent-encoded.
        assertEquals("content://xyz.kicu.animetv.fileProvider/external/Anime247/Iron%20Harbor/1_720_%5BAH%5D.mp4", play.data.toString())

        // The receiver is called directly with the queued id; it must post one notification whose
        // big text is "title - file name" and whose tap opens MainActivity.
        DownloadCompletedReceiver().onReceive(app, Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, queuedId()))
        val notice = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Iron Harbor - 1_720_[AH].mp4", notice.extras.getCharSequence("android.bigText").toString())
        assertEquals(MainActivity::class.java.name, shadowOf(notice.contentIntent).savedIntent.component!!.className)

        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.menu).performClick()
        val again = ShadowPopupMenu.getLatestPopupMenu()
        // Removing asks for confirmation; once confirmed no request remains, and the empty-state
        // view shows after a later poll finds nothing.
        shadowOf(again).onMenuItemClickListener.onMenuItemClick(again.menu.findItem(R.id.remove))
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        assertEquals(0, downloads.requestCount)
        idleUntil { tab.findViewById<View>(R.id.noFile)!!.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.noFile)!!.visibility)
    }
}
