/*
 * Checks the remote calls made around start: AppConfig.init replacing a stored config value with
 * the fetched one, IpDetector moving from one country service to the next until one answers or all
 * fail, and MainActivity.onIpLoaded setting the checked and matchId flags. Results arrive
 * asynchronously, so the tests pump the main looper with idleUntil before asserting.
 */
package unnamed

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.orhanobut.hawk.Hawk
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
import xyz.bralenix.animetv.standin.StandInWeb
import xyz.bralenix.animetv.view.home.MainActivity
import xyz.bralenix.animetv.idleUntil

@RunWith(RobolectricTestRunner::class)
class RemoteChecksTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startStandIn() = StandInWeb.start()
    }

    /**
     * Runs after every test so the standin.down property never carries over to the next one, even
     * when an assertion fails.
     */
    @After
    fun allUp() {
        System.clearProperty("standin.down")
    }

    @Test
    fun configFetchUpdatesTheStoredValues() {
        Hawk.put("hh_key", "old")
        AppConfig.init(ApplicationProvider.getApplicationContext())
        // Waits until the fetched value replaces "old" instead of sleeping for a fixed time.
        idleUntil { AppConfig.getHhKey() != "old" }
        assertEquals("stand-in", AppConfig.getHhKey())
    }

    @Test
    fun countryCheckFallsBackToTheNextServiceAndSetsTheFlags() {
        // With ip-api.com listed in standin.down, the detector must move on to another service and
        // still report VN.
        System.setProperty("standin.down", "ip-api.com")
        val found = mutableListOf<String>()
        IpDetector(object : IpLoadCallback {
            override fun onIpLoaded(ip: String) { found.add(ip) }
            override fun onAllLoadersFailed() { found.add("none") }
        }).loadNextIp()
        idleUntil { found.isNotEmpty() }
        assertEquals(listOf("VN"), found)

        // With all three services listed, none answers and the callback reports failure exactly
        // once.
        System.setProperty("standin.down", "ip-api.com,api.myip.com,ip.seeip.org")
        found.clear()
        val detector = IpDetector(object : IpLoadCallback {
            override fun onIpLoaded(ip: String) { found.add(ip) }
            override fun onAllLoadersFailed() { found.add("none") }
        })
        detector.loadNextIp()
        idleUntil { found.isNotEmpty() }
        assertEquals(listOf("none"), found)
    }

    @Test
    fun theLauncherRecordsTheCountryInTheContentFlags() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A country other than VN sets checked but leaves matchId false; VN then turns matchId on.
        activity.onIpLoaded("US")
        assertTrue(checked)
        assertFalse(matchId)
        activity.onIpLoaded("VN")
        assertTrue(matchId)
    }
}
