package xyz.bralenix.animetv.view.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import unnamed.AdUnit
import unnamed.AppConfig
import unnamed.DownloadManagerFragment
import unnamed.FavoriteTabFragment
import unnamed.IpDetector
import unnamed.InterstitialChain
import unnamed.IpLoadCallback
import unnamed.checked
import unnamed.createSourceFragment
import unnamed.log
import unnamed.matchId
import unnamed.NewsFragment
import unnamed.numberLaunchApp
import unnamed.RankingFragment
import unnamed.SettingsFragment
import xyz.bralenix.animetv.view.BaseActivity
import xyz.kicu.animetv.R

/**
 * The launcher: a tab for each top-level part of the app, the chosen source's pager first. It also
 * runs the country check, whose answer sets the content flags, counts the launches, shows the
 * config's start-app and end-app ads and prompts for a newer version.
 */
class MainActivity : BaseActivity(), IpLoadCallback {

    private var interstitialStartApp: InterstitialChain? = null
    private var interstitialEndApp: InterstitialChain? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        val navigation = findViewById<BottomNavigationView>(R.id.navigation)
        navigation.setOnNavigationItemSelectedListener {
            showTab(it.itemId)
            true
        }
        if (savedInstanceState == null) {
            showTab(R.id.tab_home)
            IpDetector(this).loadNextIp()
            numberLaunchApp += 1
            initStartAd()
            checkNewVersion()
        }
        if (AppConfig.isShowAdAtEndApp()) {
            interstitialEndApp = InterstitialChain(this)
            interstitialEndApp!!.loadConfig(AppConfig.getAdConfigEndApp())
            interstitialEndApp!!.loadCurrent()
        }
    }

    /**
     * From the configured launch count on, the start-app ad is shown as soon as it loads; the home
     * screen is usable meanwhile.
     */
    private fun initStartAd() {
        if (!AppConfig.isShowAdAtStartApp() || numberLaunchApp < AppConfig.getShowStartAdAfterNumberLaunch()) return
        val chain = InterstitialChain(this)
        chain.loadConfig(AppConfig.getAdConfigStartApp())
        chain.setListener(object : AdUnit.AdListener {
            override fun onAdLoaded() {
                chain.showCurrent()
            }

            override fun onAdOpened() {
            }

            override fun onAdFailed() {
            }

            override fun onAdClicked() {
            }

            override fun onAdImpression() {
            }

            override fun onAdClosed() {
            }
        })
        chain.loadCurrent()
        interstitialStartApp = chain
    }

    /**
     * A newer version is offered when the config notifies of it; below the minimum supported
     * version, or when a newer one is forced, the prompt cannot be dismissed.
     */
    private fun checkNewVersion() {
        @Suppress("DEPRECATION")
        val installed = packageManager.getPackageInfo(packageName, 0).versionCode
        val newer = AppConfig.getCurrentVersion() > installed
        val forced = installed < AppConfig.getMinVersionSupport() || (AppConfig.isForceUpdate() && newer)
        if (!forced && !(newer && AppConfig.isNotifyNewVersion())) return
        MaterialDialog(this).show {
            message(text = AppConfig.getMessageNotifyUpdate())
            positiveButton(R.string.ok) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
            }
            if (forced) {
                noAutoDismiss()
                cancelable(false)
            } else negativeButton(R.string.cancel)
        }
    }

    /** Leaving is not held up: the end-app ad shows only if it is ready. */
    override fun onBackPressed() {
        if (interstitialEndApp?.isCurrentReady() == true) interstitialEndApp!!.showCurrent()
        super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        showTab(item.itemId)
        return true
    }

    private fun showTab(itemId: Int) {
        val fragment: Fragment = when (itemId) {
            R.id.tab_library -> FavoriteTabFragment()
            R.id.tab_news -> NewsFragment()
            R.id.tab_ranking -> RankingFragment()
            R.id.tab_downloads -> DownloadManagerFragment()
            R.id.tab_settings -> SettingsFragment()
            else -> createSourceFragment()
        }
        supportFragmentManager.beginTransaction().replace(R.id.content, fragment).commit()
    }

    /**
     * The country is checked once an address service answers; content is matched for Vietnam only.
     */
    override fun onIpLoaded(ip: String) {
        log("MainActivity", "country $ip")
        checked = true
        matchId = ip == "VN"
    }

    override fun onAllLoadersFailed() {
        log("MainActivity", "country check failed")
    }
}
