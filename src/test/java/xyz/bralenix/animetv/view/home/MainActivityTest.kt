/*
 * Robolectric tests of MainActivity cover the launch counter, the start and exit interstitial ads,
 * the update prompt driven by AppConfig, and the bottom-navigation tabs. Each test supplies its
 * config through AppConfig.parseAndSave or a temporary file named by the standin.config property.
 * After each test, MobileAds test fill is switched off and that property is cleared, so ad fill
 * and the served file do not carry into the next test. Private InterstitialChain fields are read
 * by reflection: null means no chain was built, and a chain that is no longer ready has used its
 * ad, which is how a shown ad is detected.
 */
package xyz.bralenix.animetv.view.home

import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomnavigation.BottomNavigationView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import unnamed.AnimeHayPagerFragment
import unnamed.AppConfig
import unnamed.InterstitialChain
import unnamed.numberLaunchApp
import unnamed.DownloadManagerFragment
import unnamed.FavoriteTabFragment
import unnamed.NewsFragment
import unnamed.RankingFragment
import unnamed.SettingsFragment
import xyz.bralenix.animetv.idleUntil
import xyz.bralenix.animetv.texts
import java.io.File
import xyz.kicu.animetv.R

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startStandIn() = xyz.bralenix.animetv.standin.StandInWeb.start()
    }

    @After
    fun reset() {
        MobileAds.setTestFill(false)
        System.clearProperty("standin.config")
    }

    /**
     * setup() runs create, start and resume and returns the controller, so a test can still call
     * recreate on it.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup()

    /**
     * Reads a private InterstitialChain field of the activity by name. Null means the activity
     * never built that chain, and a misspelled name throws NoSuchFieldException.
     */
    private fun chain(activity: MainActivity, name: String) =
        MainActivity::class.java.getDeclaredField(name).apply { isAccessible = true }.get(activity) as InterstitialChain?

    private fun prompt(config: String): MaterialDialog? {
        AppConfig.parseAndSave(config)
        // Resetting ShadowDialog drops dialogs from earlier launches, so the latest dialog, or
        // null, belongs to this launch alone.
        ShadowDialog.reset()
        launch()
        return ShadowDialog.getLatestDialog() as MaterialDialog?
    }

    @Test
    fun eachLaunchIsCountedAndTheStartAdShowsFromTheConfiguredLaunchOn() {
        // With a threshold of 2, launch 1 is expected to get no start chain and launch 2 to get
        // one.
        AppConfig.parseAndSave("""{"show_ad_at_start_app":true,"show_start_ad_after_number_launch":2,
            "ad_config_start_app":"[{\"network\":\"admob\",\"id\":\"start\"}]"}""")
        MobileAds.setTestFill(true)
        val first = launch()
        assertEquals(1, numberLaunchApp)
        assertNull("below the threshold", chain(first.get(), "interstitialStartApp"))
        // recreate() rebuilds the activity through the same controller, as a rotation would, and
        // must not add to numberLaunchApp.
        first.recreate()
        assertEquals("a recreate is no launch", 1, numberLaunchApp)

        val second = launch().get()
        assertEquals(2, numberLaunchApp)
        val ad = chain(second, "interstitialStartApp")!!
        shadowOf(Looper.getMainLooper()).idle()
        // After idling, the start chain must no longer be ready, meaning its ad was shown. The
        // home pager is still the content underneath.
        assertFalse("the loaded ad was shown", ad.isCurrentReady())
        assertTrue(second.supportFragmentManager.findFragmentById(R.id.content) is AnimeHayPagerFragment)

        AppConfig.parseAndSave("""{"show_ad_at_start_app":false}""")
        // Switched off, no start chain is built even though this is launch 3, past the threshold.
        assertNull("switched off", chain(launch().get(), "interstitialStartApp"))
    }

    @Test
    fun backLeavesAtOnceAndShowsTheEndAdOnlyWhenReady() {
        AppConfig.parseAndSave("""{"show_ad_at_end_app":true,"ad_config_end_app":"[{\"network\":\"admob\",\"id\":\"end\"}]"}""")
        // Without test fill no end ad becomes ready, and back must still finish the activity
        // straight away rather than wait for one.
        val unfilled = launch().get()
        shadowOf(Looper.getMainLooper()).idle()
        unfilled.onBackPressed()
        assertTrue(unfilled.isFinishing)

        MobileAds.setTestFill(true)
        val activity = launch().get()
        val ad = chain(activity, "interstitialEndApp")!!
        // Here back is pressed only once the end ad is ready. The activity finishes and the ad is
        // used up.
        idleUntil { ad.isCurrentReady() }
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertFalse("the ready ad was shown", ad.isCurrentReady())
    }

    @Test
    fun aNewerVersionFromTheConfigServerIsOfferedWithTheStorePage() {
        val config = File.createTempFile("config", ".json")
        config.writeText("""{"current_version":42,"message_notify_update":"Bản 42 đã có"}""")
        // The config is served from a temporary file named by standin.config. AppConfig.init
        // fetches it, and the wait ends once version 42 has been read.
        System.setProperty("standin.config", config.path)
        AppConfig.init(ApplicationProvider.getApplicationContext())
        idleUntil { AppConfig.getCurrentVersion() == 42 }

        val activity = launch().get()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // texts gathers the strings shown in the dialog's views, and the message is the first one
        // that begins with "Bản".
        assertEquals("Bản 42 đã có", texts(dialog.window!!.decorView).first { it.startsWith("Bản") })
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The positive button must open the Play Store details page for this app's own package id.
        assertEquals("https://play.google.com/store/apps/details?id=${activity.packageName}", store.dataString)
    }

    @Test
    fun theVersionPromptIsOptionalOrForcedAsTheConfigSays() {
        // prompt saves each config before launching, so each line checks the dialog that config
        // produces. No prompt is expected for the empty config, for current_version 1, or for 2
        // with notify_new_version false.
        assertNull("the bundled config", prompt("{}"))
        assertNull("the same version", prompt("""{"current_version":1}"""))
        assertNull("newer, not notified", prompt("""{"current_version":2,"notify_new_version":false}"""))
        // With notify_new_version true the prompt is optional, and back dismisses it.
        val optional = prompt("""{"notify_new_version":true}""")!!
        optional.onBackPressed()
        assertFalse(optional.isShowing)
        // Either force_update, or a min_version_support of 2 above a current_version of 1, must
        // make the prompt forced: neither back nor the positive button closes it. The config
        // string is the assertion message, so a failure names the case.
        for (config in listOf("""{"force_update":true}""", """{"current_version":1,"min_version_support":2}""")) {
            val forced = prompt(config)!!
            forced.onBackPressed()
            forced.getActionButton(WhichButton.POSITIVE).performClick()
            assertTrue(config, forced.isShowing)
        }
    }

    @Test
    fun eachTabShowsItsPart() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // current() reads whatever fragment sits in R.id.content at the moment of the call, so it
        // is called again after each switch.
        fun current() = activity.supportFragmentManager.findFragmentById(R.id.content)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(current() is AnimeHayPagerFragment)

        val navigation = activity.findViewById<BottomNavigationView>(R.id.navigation)
        val tabs = mapOf(R.id.tab_library to FavoriteTabFragment::class.java, R.id.tab_news to NewsFragment::class.java,
            R.id.tab_ranking to RankingFragment::class.java, R.id.tab_downloads to DownloadManagerFragment::class.java)
        for ((id, type) in tabs) {
            // Setting selectedItemId acts like a tap on that tab. The main looper is idled so the
            // fragment transaction has run before the type is checked.
            navigation.selectedItemId = id
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue("tab $id", type.isInstance(current()))
        }
        navigation.selectedItemId = R.id.tab_ranking
        shadowOf(Looper.getMainLooper()).idle()
        val ranking = current()!!.requireView().findViewById<RecyclerView>(R.id.list)!!
        // The ranking list loads off the main thread. Each round advances the looper 20 ms and
        // sleeps 20 ms of real time, for up to 10 seconds. If time runs out the loop ends and the
        // assertion below fails instead of hanging.
        val deadline = System.currentTimeMillis() + 10000
        while ((ranking.adapter?.itemCount ?: 0) == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            Thread.sleep(20)
        }
        assertEquals(10, ranking.adapter!!.itemCount)

        // Settings is reached through the options menu rather than the bottom bar, and a
        // RoboMenuItem carrying only the id is passed to onOptionsItemSelected.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.tab_settings))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(current() is SettingsFragment)
    }
}
