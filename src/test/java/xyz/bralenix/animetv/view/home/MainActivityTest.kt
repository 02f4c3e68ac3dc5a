package xyz.bralenix.animetv.view.home

import android.os.Looper
import com.google.android.material.bottomnavigation.BottomNavigationView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import unnamed.AnimeHayPagerFragment
import unnamed.DownloadManagerFragment
import unnamed.FavoriteTabFragment
import unnamed.NewsFragment
import unnamed.RankingFragment
import unnamed.SettingsFragment
import xyz.kicu.animetv.R

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startStandIn() = xyz.bralenix.animetv.standin.StandInWeb.start()
    }

    @Test
    fun eachTabShowsItsPart() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        fun current() = activity.supportFragmentManager.findFragmentById(R.id.content)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(current() is AnimeHayPagerFragment)

        val navigation = activity.findViewById<BottomNavigationView>(R.id.navigation)
        val tabs = mapOf(R.id.tab_library to FavoriteTabFragment::class.java, R.id.tab_news to NewsFragment::class.java,
            R.id.tab_ranking to RankingFragment::class.java, R.id.tab_downloads to DownloadManagerFragment::class.java)
        for ((id, type) in tabs) {
            navigation.selectedItemId = id
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue("tab $id", type.isInstance(current()))
        }
        navigation.selectedItemId = R.id.tab_ranking
        shadowOf(Looper.getMainLooper()).idle()
        val ranking = current()!!.requireView().findViewById<RecyclerView>(R.id.list)!!
        val deadline = System.currentTimeMillis() + 10000
        while ((ranking.adapter?.itemCount ?: 0) == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            Thread.sleep(20)
        }
        assertEquals(10, ranking.adapter!!.itemCount)

        activity.onOptionsItemSelected(RoboMenuItem(R.id.tab_settings))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(current() is SettingsFragment)
    }
}
