package unnamed

import android.app.Activity
import android.os.Looper
import androidx.appcompat.app.AppCompatDelegate
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.orhanobut.hawk.Hawk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import xyz.bralenix.animetv.ads.BannerWrapper
import xyz.bralenix.animetv.ads.XyzBanner
import xyz.bralenix.animetv.view.home.MainActivity

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    private val events = mutableListOf<String>()
    private val recorder = object : AdUnit.AdListener {
        override fun onAdOpened() { events.add("opened") }
        override fun onAdLoaded() { events.add("loaded") }
        override fun onAdFailed() { events.add("failed") }
        override fun onAdClicked() { events.add("clicked") }
        override fun onAdImpression() { events.add("impression") }
        override fun onAdClosed() { events.add("closed") }
    }
    private val twoNetworks = """[{"network":"startapp","id":""},{"network":"admob","id":"unit-2"}]"""

    @After
    fun noFill() = MobileAds.setTestFill(false)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun everyScreenAppliesTheStoredNightModeAndStampsTheLastUse() {
        Hawk.put("ui_mode", AppCompatDelegate.MODE_NIGHT_YES)
        val before = System.currentTimeMillis()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertTrue(getLastUsedApp() >= before)
    }

    @Test
    fun bannerChainShowsTheNextNetworkWhenTheFirstFails() {
        MobileAds.setTestFill(true)
        val banner = XyzBanner(activity, Robolectric.buildAttributeSet().build())
        banner.loadConfig(twoNetworks)
        banner.setSize(BannerWrapper.BannerSize.SMALL)
        banner.loadCurrent()
        idle()
        assertTrue(banner.getChildAt(0) is AdView)
    }

    @Test
    fun interstitialChainFallsBackThenShowsAndReportsTheClose() {
        MobileAds.setTestFill(true)
        val chain = InterstitialChain(activity)
        chain.loadConfig(twoNetworks)
        chain.setListener(recorder)
        chain.loadCurrent()
        idle()
        assertTrue(chain.isCurrentReady())
        chain.showCurrent()
        idle()
        assertEquals(listOf("loaded", "opened", "closed"), events)
    }

    @Test
    fun chainsReportFailureOnlyAfterTheLastNetwork() {
        val chain = InterstitialChain(activity)
        chain.loadConfig(twoNetworks)
        chain.setListener(recorder)
        chain.loadCurrent()
        idle()
        assertEquals(listOf("failed"), events)

        val rewarded = RewardedAdManager(activity)
        rewarded.loadNetworks(twoNetworks)
        rewarded.setListener(recorder)
        rewarded.loadCurrent()
        idle()
        assertEquals(listOf("failed", "failed"), events)

        // a new config starts again at its first network
        MobileAds.setTestFill(true)
        val oneNetwork = """[{"network":"admob","id":"unit-1"}]"""
        chain.loadConfig(oneNetwork)
        chain.loadCurrent()
        rewarded.loadNetworks(oneNetwork)
        rewarded.loadCurrent()
        idle()
        assertTrue(chain.isCurrentReady() && rewarded.isCurrentReady())
    }

    @Test
    fun rewardedChainFallsBackThenShowsAndReportsTheClose() {
        MobileAds.setTestFill(true)
        val rewarded = RewardedAdManager(activity)
        rewarded.loadNetworks(twoNetworks)
        rewarded.setListener(recorder)
        rewarded.loadCurrent()
        idle()
        assertTrue(rewarded.isCurrentReady())
        rewarded.showCurrent()
        idle()
        assertEquals(listOf("loaded", "impression", "opened", "closed"), events)
    }

    @Test
    fun factoryMapsLowerCaseNetworkNamesAndFallsBackToStartApp() {
        val listener = object : BannerWrapper.BannerListener {
            override fun onBannerLoaded() {}
            override fun onBannerClicked() {}
            override fun onBannerExpanded() {}
            override fun onBannerLoadFailed() {}
        }
        assertTrue(createBanner(activity, "admob", "b", listener) is AdmobBannerWrapper)
        assertTrue(createBanner(activity, "unity", "b", listener) is UnityBannerWrapper)
        assertTrue(createBanner(activity, "AdMob", "b", listener) is StartAppBannerWrapper)
        assertTrue(createRewarded(activity, "admob", "i", recorder) is AdmobInterstitialWrapper)
        assertTrue(createRewarded(activity, "unity", "i", recorder) is UnityRewardedAd)
        assertTrue(createRewarded(activity, "nope", "i", recorder) is StartAppInterstitialWrapper)
        assertTrue(createRewardedBackup(activity, "admob", "r", recorder) is AdmobRewardedWrapper)
        assertTrue(createRewardedBackup(activity, "unity", "r", recorder) is LoggingRewardedAd)
        assertTrue(createRewardedBackup(activity, "adincube", "r", recorder) is StartAppRewardedWrapper)
    }
}
