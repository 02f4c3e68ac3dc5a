package xyz.bralenix.animetv.view.home

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import unnamed.DownloadManagerFragment
import unnamed.FavoriteTabFragment
import unnamed.IpDetector
import unnamed.IpLoadCallback
import unnamed.checked
import unnamed.createSourceFragment
import unnamed.log
import unnamed.matchId
import unnamed.NewsFragment
import unnamed.RankingFragment
import unnamed.SettingsFragment
import xyz.bralenix.animetv.view.BaseActivity
import xyz.kicu.animetv.R

/**
 * The launcher: a tab for each top-level part of the app, the chosen source's pager first. It also
 * runs the country check, whose answer sets the content flags.
 */
class MainActivity : BaseActivity(), IpLoadCallback {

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
        }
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
