/*
 * Exercises the home screen's library and news tabs, the news reader, and the comment and detail
 * screens under Robolectric, with each test building real activities through setup(). The helper
 * tab builds a fresh MainActivity, selects a bottom-navigation item and drains the main looper.
 * The helper view then searches the whole fragment tree, including nested child managers, for the
 * first fragment of a given type that already has a view. Tests that read the library first clear
 * favourites, subscriptions and recent plays from the AnimeDatabase singleton, because its rows
 * stay between tests. Loads are asynchronous, so each test waits with idleUntil before it asserts
 * anything.
 */
package xyz.bralenix.animetv.view

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.Anime
import unnamed.AnimeDatabase
import unnamed.AnimeListAdapter
import unnamed.FavoriteListFragment
import unnamed.News
import unnamed.NewsFragment
import unnamed.NotificationsFragment
import unnamed.matchId
import xyz.bralenix.animetv.standin.StandInWeb
import xyz.bralenix.animetv.view.home.MainActivity
import xyz.bralenix.animetv.view.widget.NoContentView
import xyz.kicu.animetv.R
import xyz.bralenix.animetv.idleUntil
import unnamed.RecentFragment
import unnamed.checked

@RunWith(RobolectricTestRunner::class)
class LibraryAndNewsTest {
    /**
     * StandInWeb.start() runs once, before any test in the class builds an activity that loads
     * data.
     */
    companion object {
        @BeforeClass @JvmStatic
        fun startStandIn() = StandInWeb.start()
    }

    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    /**
     * Flattens depth first: the given fragments come first, then the descendants of each fragment
     * in turn. A tab nested inside a pager fragment is therefore still reached, and an empty list
     * gives an empty list.
     */
    private fun all(fragments: List<Fragment>): List<Fragment> = fragments + fragments.flatMap { all(it.childFragmentManager.fragments) }

    /**
     * Returns null until a matching fragment has created its view, so callers can poll this inside
     * idleUntil from the start.
     */
    private inline fun <reified F : Fragment> view(activity: FragmentActivity) =
        all(activity.supportFragmentManager.fragments).firstOrNull { it is F && it.view != null }?.requireView()

    private fun tab(id: Int): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Setting selectedItemId selects the item as a tap would, and the idle that follows runs
        // the queued fragment work so the tab's fragments exist on return.
        activity.findViewById<BottomNavigationView>(R.id.navigation)!!.selectedItemId = id
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun favouritesNewestFirstAndAnEmptyTabShowsItsText() {
        val db = AnimeDatabase.getInstance(app)
        // Only the two favourites added below should remain. Subscriptions are cleared as well,
        // because the empty-state check on NotificationsFragment needs there to be none.
        db.getFavourites().forEach { db.setFavourite(it, false) }
        db.getSubscriptions().forEach { db.setSubscribed(it, false) }
        // The lastChanged values 1000 and 2000 must produce the order Newer then Older, so the
        // list is sorted newest first by lastChanged and not by the order of insertion.
        db.setFavourite(Anime("a1", "Older", "", false, "", lastChanged = 1000), true)
        db.setFavourite(Anime("a2", "Newer", "", false, "", lastChanged = 2000), true)
        val activity = tab(R.id.tab_library)
        idleUntil { (view<FavoriteListFragment>(activity)?.findViewById<RecyclerView>(R.id.list)?.adapter?.itemCount ?: 0) > 0 }
        val adapter = view<FavoriteListFragment>(activity)!!.findViewById<RecyclerView>(R.id.list)!!.adapter as AnimeListAdapter
        assertEquals(listOf("Newer", "Older"), adapter.currentList.map { it.title })
        // With no subscriptions the NotificationsFragment list is empty, so its NoContentView must
        // turn visible.
        idleUntil { view<NotificationsFragment>(activity)?.findViewById<NoContentView>(R.id.noContent)?.visibility == android.view.View.VISIBLE }
        assertEquals(android.view.View.VISIBLE, view<NotificationsFragment>(activity)!!.findViewById<NoContentView>(R.id.noContent)!!.visibility)
    }

    @Test
    fun newsTabListsTwoPages() {
        val activity = tab(R.id.tab_news)
        // A lambda rather than a stored value, because the fragment and its list may not exist
        // yet; every call looks them up again.
        val list = { view<NewsFragment>(activity)?.findViewById<RecyclerView>(R.id.list) }
        idleUntil { (list()?.adapter?.itemCount ?: 0) > 0 }
        // The first page holds 10 items. Scrolling far past the end must load one more page, which
        // brings the count to 15.
        assertEquals(10, list()!!.adapter!!.itemCount)
        list()!!.scrollBy(0, 100000)
        idleUntil { list()!!.adapter!!.itemCount > 10 }
        assertEquals(15, list()!!.adapter!!.itemCount)
    }

    @Test
    fun articleOpensOnlyWhenMatchedAndItsVuigheLinkOpensTheDetail() {
        val news = News(1, "Tin", "Mô tả", 10, "https://tinanime.com/images/1.png", "<p>x</p>", "2020-05-01")
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With matchId false, start must open nothing, so nextStartedActivity stays null.
        matchId = false
        ReadNewsActivity.start(home, news)
        assertNull(shadowOf(home).nextStartedActivity)
        matchId = true
        ReadNewsActivity.start(home, news)
        val intent = shadowOf(home).nextStartedActivity
        val reader = Robolectric.buildActivity(ReadNewsActivity::class.java, intent).setup().get()
        val webView = reader.findViewById<WebView>(R.id.webview)!!
        // The reader's WebViewClient is given an episode link. It must start DetailAnimeActivity
        // with an Anime whose slug is the path segment before the episode part, here iron-harbor.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "https://vuighe.net/iron-harbor/tap-1")
        val detail = shadowOf(reader).nextStartedActivity
        assertEquals(DetailAnimeActivity::class.java.name, detail.component!!.className)
        assertEquals("iron-harbor", detail.getParcelableExtra<Anime>("anime")!!.slug)
    }

    @Test
    fun commentsPageLoadsTheTemplateWithTheAnimesId() {
        val anime = Anime("http://animehay.tv/phim/iron-harbor", "Iron Harbor", "", false, "")
        val activity = Robolectric.buildActivity(CommentActivity::class.java,
            Intent(app, CommentActivity::class.java).putExtra("anime", anime)).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webview)!!
        idleUntil { shadowOf(webView).lastLoadDataWithBaseURL != null }
        // The template passed to loadDataWithBaseURL must contain the fixed prefix followed by
        // anime.id.hashCode(), so the id must hash the same way each time.
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("http://app.example/" + anime.id.hashCode()))
    }

    @Test
    fun favouriteSubscribeAndPlayOnTheDetailScreenShowInTheLibraryTabs() {
        val db = AnimeDatabase.getInstance(app)
        db.getFavourites().forEach { db.setFavourite(it, false) }
        db.getSubscriptions().forEach { db.setSubscribed(it, false) }
        // Clearing recent plays as well leaves each of the three library lists holding only what
        // this test adds.
        db.getRecentPlays().forEach { db.setRecentPlay(it, "", false) }
        // Both flags must be true before the detail screen loads episodes; PlayerTest waits on the
        // same pair.
        idleUntil { checked && matchId }
        val card = Anime("http://animehay.tv/phim/iron-harbor", "Iron Harbor", "", false, "")
        val detail = Robolectric.buildActivity(DetailAnimeActivity::class.java,
            Intent(app, DetailAnimeActivity::class.java).putExtra("anime", card)).setup().get()
        val episodes = detail.findViewById<RecyclerView>(R.id.episodes)!!
        idleUntil { (episodes.adapter?.itemCount ?: 0) > 0 }
        detail.findViewById<android.view.View>(R.id.favourite)!!.performClick()
        detail.findViewById<android.view.View>(R.id.subscribe)!!.performClick()
        // Measuring and laying out within a 1000 by 1000 box makes the RecyclerView bind its rows.
        // Without this, findViewHolderForAdapterPosition(0) returns null.
        episodes.measure(0, 0); episodes.layout(0, 0, 1000, 1000)
        episodes.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.episode).performClick()
        // The episode click only records an Intent. Building AnimePlayer from that Intent is what
        // plays the episode, and the play then has to be saved as recent.
        Robolectric.buildActivity(AnimePlayer::class.java, shadowOf(detail).nextStartedActivity).setup()
        idleUntil { db.isRecentPlay(card.id) }

        val activity = tab(R.id.tab_library)
        // Returns the list's titles, or an empty list while the view, the list or the adapter is
        // still missing, so the poll below can call it early.
        fun titles(tab: android.view.View?) = (tab?.findViewById<RecyclerView>(R.id.list)?.adapter as AnimeListAdapter?)?.currentList?.map { it.title } ?: emptyList()
        // Waits until all three tabs, favourite, recent and subscribed, show the one title.
        idleUntil { listOf(view<FavoriteListFragment>(activity), view<RecentFragment>(activity), view<NotificationsFragment>(activity)).all { titles(it).isNotEmpty() } }
        assertEquals(listOf("Iron Harbor"), titles(view<FavoriteListFragment>(activity)))
        assertEquals(listOf("Iron Harbor"), titles(view<RecentFragment>(activity)))
        assertEquals(listOf("Iron Harbor"), titles(view<NotificationsFragment>(activity)))
    }
}
