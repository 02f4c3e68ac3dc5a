/*
 * Covers the settings tab of MainActivity: choosing the anime source, the theme and the
 * downloader, picking a download folder, the rate, share, feedback and version rows, and the login
 * screen. settings builds a fresh MainActivity, taps the settings tab and returns the controller
 * together with the SettingsFragment placed in R.id.content. click finds a preference by its key
 * and clicks it. choose taps a row in the newest MaterialDialog and presses its positive button
 * only if the dialog is still showing with that button visible, so it works both for lists that
 * close on a tap and for lists that need confirming.
 */
package xyz.bralenix.animetv.view

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.files.selectedFolder
import com.afollestad.materialdialogs.list.getRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import unnamed.DiscoverTabFragment
import unnamed.PreferenceStore
import unnamed.SettingsFragment
import unnamed.animeSource
import unnamed.downloader
import unnamed.uiMode
import xyz.bralenix.animetv.downloadmanager.wrapper.DownloadProvider
import xyz.bralenix.animetv.model.AnimeSource
import xyz.bralenix.animetv.standin.StandInWeb
import xyz.bralenix.animetv.idleUntil
import xyz.bralenix.animetv.texts
import xyz.bralenix.animetv.view.home.MainActivity
import xyz.kicu.animetv.R

/** The settings tab of the home screen. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startStandIn() = StandInWeb.start()
    }

    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    /** the night mode is process-wide: start and leave each test with the stored default (light) */
    @org.junit.Before @org.junit.After
    fun lightMode() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

    private fun settings(): Pair<ActivityController<MainActivity>, SettingsFragment> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(controller.get()).clickMenuItem(R.id.tab_settings)
        shadowOf(Looper.getMainLooper()).idle()
        return controller to controller.get().supportFragmentManager.findFragmentById(R.id.content) as SettingsFragment
    }

    private fun click(fragment: SettingsFragment, key: String): Preference =
        fragment.findPreference<Preference>(key)!!.also { it.performClick() }

    private fun choose(index: Int) {
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // Lays the list out in a tall box so that the row at index has a bound view holder.
        val list = dialog.getRecyclerView().apply { measure(0, 0); layout(0, 0, 1000, 5000) }
        list.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        // Single-choice dialogs may close on the tap itself. The positive button is pressed only
        // when one is still there to confirm the choice.
        if (dialog.isShowing && dialog.getActionButton(WhichButton.POSITIVE).visibility == View.VISIBLE) dialog.getActionButton(WhichButton.POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theChosenSourceIsSavedAndTheHomePagerFollowsIt() {
        val fragment = settings().second
        val source = click(fragment, "anime_source")
        // a tap, then Cancel or back, leaves the source as it was
        val before = animeSource
        // Runs the same check twice, leaving with Cancel the first time and with back the second.
        // Each round taps row 1 first, and the click at the end reopens the dialog, which leaves
        // one open for choose below.
        for (leave in listOf<(MaterialDialog) -> Unit>({ it.getActionButton(WhichButton.NEGATIVE).performClick() }, { it.onBackPressed() })) {
            val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
            dialog.getRecyclerView().apply { measure(0, 0); layout(0, 0, 1000, 5000) }.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            leave(dialog)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(before, animeSource)
            source.performClick()
        }
        // Picks VUIGHE by its position in AnimeSource.values(), so the rows must follow that
        // order.
        choose(AnimeSource.values().indexOf(AnimeSource.VUIGHE))
        assertEquals(AnimeSource.VUIGHE, animeSource)
        assertEquals("Nguồn 2", source.summary.toString())
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A home screen built afterwards must show DiscoverTabFragment as its content.
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.content) is DiscoverTabFragment)
    }

    @Test
    fun theChosenThemeIsSavedAndAppliedToTheRecreatedScreen() {
        // AppCompat recreates every activity it counts as live on a night-mode change, and earlier tests
        // never destroy theirs: forget them, as their destroy would have
        (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }.get(null) as MutableCollection<*>).clear()
        val (controller, fragment) = settings()
        val before = controller.get()
        val theme = click(fragment, "ui_mode")
        // Row 1 is the night choice, so both the stored uiMode and AppCompat's default become
        // MODE_NIGHT_YES.
        choose(1)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, uiMode)
        assertEquals("Tối", theme.summary.toString())
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // The idle runs the recreation: the old activity is destroyed, and the controller's new
        // instance has the night bit set in its configuration.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(before.isDestroyed)
        assertEquals(Configuration.UI_MODE_NIGHT_YES, controller.get().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
    }

    @Test
    fun choosingAdmWithoutItOffersItsInstallAndLocksTheSystemDownloaderOptions() {
        // Starting from DEFAULT makes row 1, ADM, a real change.
        downloader = DownloadProvider.DEFAULT
        val (_, fragment) = settings()
        val provider = click(fragment, "change_download_provider")
        choose(1)
        assertEquals(DownloadProvider.ADM, downloader)
        assertEquals(DownloadProvider.ADM.toString(), provider.summary.toString())
        // The shown dialog must contain the title_dialog_error_adm text, the offer to install it.
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(app.getString(R.string.title_dialog_error_adm)))
        // With ADM chosen, the folder and Wi-Fi rows are disabled.
        assertFalse(fragment.findPreference<Preference>("folder_download")!!.isEnabled)
        assertFalse(fragment.findPreference<Preference>("only_download_over_wifi")!!.isEnabled)
    }

    @Test
    fun theFolderPickedAfterTheStoragePermissionIsKept() {
        val start = File(Environment.getExternalStorageDirectory(), "Anime247")
        // The Mine subfolder gives the folder dialog an entry to tap inside start.
        File(start, "Mine").mkdirs()
        val (controller, fragment) = settings()
        click(fragment, "folder_download")
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(controller.get()).lastRequestedPermission.requestedPermissions[0])
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The permission is granted on the app's shadow, then the fragment's callback is called
        // directly with request code 2, which it must answer by opening the folder dialog.
        fragment.onRequestPermissionsResult(2, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))

        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        val list = dialog.getCustomView().findViewById<RecyclerView>(com.afollestad.materialdialogs.files.R.id.list)
        // The folder list fills asynchronously, so each poll lays it out again until a row reads
        // Mine.
        idleUntil { list.apply { measure(0, 0); layout(0, 0, 1000, 5000) }.let { l -> (0 until l.childCount).any { "Mine" in texts(l.getChildAt(it)) } } }
        (0 until list.childCount).map { list.getChildAt(it) }.first { "Mine" in texts(it) }.performClick()
        // Tapping Mine enters it; the positive button then saves the selected folder.
        idleUntil { dialog.selectedFolder() == File(start, "Mine") }
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(File(start, "Mine").path, PreferenceStore.getFolderDownload(app))
        // A new settings screen shows the saved path as the folder summary, so the path was stored
        // and not only held by the fragment.
        assertEquals(File(start, "Mine").path, settings().second.findPreference<Preference>("folder_download")!!.summary.toString())
    }

    @Test
    fun rateShareFeedbackAndVersion() {
        val (controller, fragment) = settings()
        val activity = shadowOf(controller.get())
        click(fragment, "rate_application")
        // Rate starts an Intent whose data is the app's store page.
        assertEquals("https://play.google.com/store/apps/details?id=xyz.kicu.animetv", activity.nextStartedActivity.dataString)
        click(fragment, "share_application")
        // Share is sent through a chooser, so the ACTION_SEND Intent is read from EXTRA_INTENT.
        val share = activity.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("https://play.google.com/store/apps/details?id=xyz.kicu.animetv", share.getStringExtra(Intent.EXTRA_TEXT))
        click(fragment, "feedback_application")
        val mail = activity.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // Feedback is a SENDTO Intent with bare mailto: data, wrapped in a chooser in the same
        // way.
        assertEquals("mailto:", mail.dataString)
        val version = controller.get().packageManager.getPackageInfo("xyz.kicu.animetv", 0).versionName
        // The version row shows the installed package's versionName.
        assertEquals(version, fragment.findPreference<Preference>("application_version")!!.summary.toString())
    }

    @Test
    fun theLoginScreenOpensAndItsButtonsReachTheirHandlers() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Collects only the Buttons that are direct children of the layout's root view.
        val buttons = (login.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).let { root ->
            (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<android.widget.Button>()
        }
        // The login layout must hold exactly two such buttons.
        assertEquals(2, buttons.size)
        // both handlers are empty in the app: a click opens nothing
        buttons.forEach { it.performClick() }
        assertEquals(null, shadowOf(login).nextStartedActivity)
    }
}
