/*
 * Robolectric tests open the home screen under three anime sources and the by-category screen,
 * then check page sizes, paging on scroll, pull to refresh, opening a card, the empty state, card
 * recycling and the list cache. StandInWeb.start() runs once for the class, and Paper's default
 * book is destroyed before every test, so each test begins with nothing stored in that book. The
 * list and count helpers search the whole fragment tree for the first fragment of a type whose
 * view exists, and read the item count of its R.id.list. A missing list or adapter counts as 0, so
 * idleUntil can poll them before any screen is built. Tests pick the source by setting the global
 * animeSource before building a new MainActivity.
 */
package xyz.bralenix.animetv.view.home

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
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
import unnamed.AnimeHayNewUpdatesFragment
import unnamed.AnimeListFragment2
import unnamed.BaseListAdapter
import unnamed.BomtanNewestFragment
import unnamed.Category
import unnamed.CategoryListFragment
import unnamed.animeSource
import unnamed.getColors
import xyz.bralenix.animetv.model.AnimeSource
import xyz.bralenix.animetv.standin.StandInWeb
import xyz.bralenix.animetv.view.AnimeByCategoryActivity
import xyz.bralenix.animetv.view.DetailAnimeActivity
import xyz.bralenix.animetv.view.widget.NoContentView
import xyz.kicu.animetv.R
import xyz.bralenix.animetv.idleUntil

@RunWith(RobolectricTestRunner::class)
class HomeBrowsingTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startStandIn() = StandInWeb.start()
    }

    @org.junit.Before
    fun emptyCache() = io.paperdb.Paper.book().destroy()

    /**
     * Lists every fragment below the given ones: the given fragments first, then everything under
     * each one's child manager in turn. For [A, B] where A holds C, the result is [A, B, C], so
     * firstOrNull prefers a top-level match.
     */
    private fun all(fragments: List<Fragment>): List<Fragment> = fragments + fragments.flatMap { all(it.childFragmentManager.fragments) }

    /**
     * F is reified so the is-check works at run time. The result is null while no matching
     * fragment has a view yet, and also when that view has no R.id.list. requireView is only
     * reached for a fragment whose view was non-null.
     */
    private inline fun <reified F : Fragment> list(activity: FragmentActivity): RecyclerView? {
        val fragment = all(activity.supportFragmentManager.fragments).firstOrNull { it is F && it.view != null } ?: return null
        return fragment.requireView().findViewById(R.id.list)
    }

    private fun count(list: RecyclerView?) = list?.adapter?.itemCount ?: 0

    @Test
    fun eachChosenSourceShowsItsPagerWithCategoriesAndLists() {
        var activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Both conditions are polled together. The sizes then checked are the first page of new
        // updates (10) and more than four categories.
        idleUntil { count(list<AnimeHayNewUpdatesFragment>(activity)) > 0 && count(list<CategoryListFragment>(activity)) > 0 }
        assertEquals(10, count(list<AnimeHayNewUpdatesFragment>(activity)))
        assertTrue(count(list<CategoryListFragment>(activity)) > 4)

        // The source is set before the activity is built, and a fresh MainActivity is built for
        // each source, so the earlier one is not reused.
        animeSource = AnimeSource.VUIGHE
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { count(list<AnimeListFragment2>(activity)) > 0 }
        // Under this source the first page holds 20 items, against 10 for the other two.
        assertEquals(20, count(list<AnimeListFragment2>(activity)))

        animeSource = AnimeSource.BOMTANTV
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { count(list<BomtanNewestFragment>(activity)) > 0 }
        assertEquals(10, count(list<BomtanNewestFragment>(activity)))
    }

    @Test
    fun scrollingLoadsTheNextPageRefreshReloadsAndACardOpensTheDetail() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { count(list<AnimeHayNewUpdatesFragment>(activity)) > 0 }
        val list = list<AnimeHayNewUpdatesFragment>(activity)!!
        // Scrolling 100000 px in one call takes the list to its last row, which starts the next
        // page load; 10 rows become 20.
        list.scrollBy(0, 100000)
        idleUntil { count(list) > 10 }
        assertEquals(20, count(list))

        // pull to refresh reloads the first page in place of the list
        val swipe = (list.parent as androidx.swiperefreshlayout.widget.SwipeRefreshLayout)
        // SwipeRefreshLayout has no getter for its listener, so the private mListener field is
        // read by reflection and called directly, as a finished pull gesture would. If the library
        // renamed that field, this would throw NoSuchFieldException.
        val listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout::class.java.getDeclaredField("mListener")
            .apply { isAccessible = true }.get(swipe) as androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
        listener.onRefresh()
        // The count must fall from 20 to exactly 10; a refresh that appended the first page would
        // never reach it.
        idleUntil { count(list) == 10 }
        assertEquals(10, count(list))

        // After the big scroll row 0 is off screen. Scrolling back and idling the main looper lays
        // it out again; otherwise findViewHolderForAdapterPosition returns null and the !! throws.
        list.scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.root).performClick()
        // Robolectric records started intents instead of launching them, and the next one must
        // name DetailAnimeActivity.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(DetailAnimeActivity::class.java.name, started.component!!.className)
    }

    @Test
    fun aCategoryOpensItsPagedListAndAnEmptyOneShowsTheEmptyState() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // A category is built from its page URL, a title, a colour from getColors() and its
        // source, and is passed as the "category" extra. This genre's list is expected to hold 6
        // items.
        val category = Category("http://animehay.tv/the-loai/hanh-dong", "Hành động", getColors()[0], AnimeSource.ANIMEHAY)
        var activity = Robolectric.buildActivity(AnimeByCategoryActivity::class.java,
            Intent(context, AnimeByCategoryActivity::class.java).putExtra("category", category)).setup().get()
        idleUntil { count(activity.findViewById(R.id.list)) > 0 }
        assertEquals(6, count(activity.findViewById(R.id.list)))

        val empty = Category("http://animehay.tv/the-loai/khong-co", "Không có", getColors()[0], AnimeSource.ANIMEHAY)
        activity = Robolectric.buildActivity(AnimeByCategoryActivity::class.java,
            Intent(context, AnimeByCategoryActivity::class.java).putExtra("category", empty)).setup().get()
        // An empty list never makes the count positive, so the wait is on NoContentView becoming
        // visible instead.
        idleUntil { activity.findViewById<NoContentView>(R.id.noContent)!!.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, activity.findViewById<NoContentView>(R.id.noContent)!!.visibility)
    }

    @Test
    fun aRecycledCardShowsTheEpisodesOfASeriesAfterAFilmWithoutDuration() {
        // The card is inflated with AppTheme applied over the application context and a bare
        // FrameLayout as parent, so no activity is needed.
        val context = android.view.ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme)
        val adapter = unnamed.AnimeListAdapter()
        // There are two items: a film, flagged true and with no episode values, then a series with
        // "12" and 5, which the card is expected to show as "5/12".
        adapter.setItems(listOf(unnamed.Anime("f", "Film", "", true, ""), unnamed.Anime("s", "Series", "", false, "", "12", 5)))
        val holder = adapter.onCreateViewHolder(android.widget.FrameLayout(context), 0)
        // Binding the same holder to the film and then to the series copies what RecyclerView does
        // when it recycles a row. The series bind must show the episode view again, whatever the
        // film bind did to it.
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1)
        assertEquals(View.VISIBLE, holder.episodeView.visibility)
        assertEquals("5/12", holder.episodeView.text.toString())
    }

    private fun refresh(list: RecyclerView) {
        val swipe = (list.parent as androidx.swiperefreshlayout.widget.SwipeRefreshLayout)
        (androidx.swiperefreshlayout.widget.SwipeRefreshLayout::class.java.getDeclaredField("mListener")
            .apply { isAccessible = true }.get(swipe) as androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /**
     * Casts the adapter to BaseListAdapter and each item to Anime, so it throws ClassCastException
     * on a list that holds anything else.
     */
    private fun titles(list: RecyclerView) = (list.adapter as BaseListAdapter<*, *>).currentList.map { (it as unnamed.Anime).title }

    @Test
    fun vuigheRefreshReloadsTheFirstItemsAndEachCategoryKeepsItsOwnList() {
        animeSource = AnimeSource.VUIGHE
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { count(list<AnimeListFragment2>(activity)) > 0 }
        val home = list<AnimeListFragment2>(activity)!!
        val first = titles(home)
        refresh(home)
        idleUntil { (home.parent as androidx.swiperefreshlayout.widget.SwipeRefreshLayout).isRefreshing.not() }
        // After the spinner stops, 15 rounds of 20 ms looper time plus 20 ms of real sleep (about
        // 300 ms) let background loads post their results before the titles are compared.
        repeat(15) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); Thread.sleep(20) }
        // A successful refresh must give back exactly the same titles in the same order.
        assertEquals(first, titles(home))

        // a refresh that fails leaves the list, and the next load retries it from the first item
        System.setProperty("standin.down", "vuighe.net")
        // The standin.down property names the host that should fail. Clearing it in finally lets
        // later steps and later tests reach that host again, even if the refresh throws.
        try {
            refresh(home)
            repeat(15) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); Thread.sleep(20) }
        } finally {
            System.clearProperty("standin.down")
        }
        // The scroll starts the next load. After about 800 ms (40 rounds) the titles must still
        // equal the first page, not the first page plus a second one.
        home.scrollBy(0, 100000)
        repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); Thread.sleep(20) }
        assertEquals(first, titles(home))

        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // blockingFirst waits for the first emission of the categories and takes the t of each
        // entry, which is what the "category" extra carries below.
        val genres = unnamed.AnimeProvider.forSource(AnimeSource.VUIGHE).observeCategories().blockingFirst().map { it.t }
        // Only the first two genres are opened, each in its own AnimeByCategoryActivity, and each
        // screen's titles are collected once its list has rows. Different first titles show that
        // the second screen did not reuse the first one's list.
        val shown = genres.take(2).map { genre ->
            val screen = Robolectric.buildActivity(AnimeByCategoryActivity::class.java,
                Intent(context, AnimeByCategoryActivity::class.java).putExtra("category", genre)).setup().get()
            idleUntil { count(screen.findViewById(R.id.list)) > 0 }
            titles(screen.findViewById(R.id.list))
        }
        assertEquals("Sky Blade", shown[0][0])
        assertEquals("Moon River Academy", shown[1][0])
    }

    @Test
    fun aCachedListGoesOnFromItsNextPageStopsAtTheEndAndReloadsOnceExpired() {
        animeSource = AnimeSource.BOMTANTV
        var activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { count(list<BomtanNewestFragment>(activity)) > 0 }
        // Two pages are loaded (more than 10 rows) so that there is something cached before the
        // next activity is built.
        list<BomtanNewestFragment>(activity)!!.scrollBy(0, 100000)
        idleUntil { count(list<BomtanNewestFragment>(activity)) > 10 }

        // a new screen within the hour shows the cached pages and goes on from page 3, the last
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The wait is only for the list to exist, and 20 is asserted at once. So the two stored
        // pages must be shown without waiting for a load.
        idleUntil { list<BomtanNewestFragment>(activity) != null }
        val restored = list<BomtanNewestFragment>(activity)!!
        assertEquals(20, count(restored))
        restored.scrollBy(0, 100000)
        idleUntil { count(restored) > 20 }
        // 20 cached rows plus 4 from the last page give 24, and the distinct count matching the
        // plain count means no row came twice.
        assertEquals(24, titles(restored).distinct().size)
        assertEquals(24, count(restored))
        // A further scroll past the last page must load nothing: one second of looper time later
        // the count is still 24.
        restored.scrollBy(0, 100000)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(24, count(restored))

        // Setting the time stored under the fragment name + list URL + "_at" key to 0 makes the
        // cache older than an hour. The next MainActivity is then expected to show only the first
        // page of 10.
        unnamed.put("BomtanNewestFragmenthttp://bomtantv.com/danh-sach/phim-moi.html_at", 0L)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { count(list<BomtanNewestFragment>(activity)) == 10 }
        assertEquals(10, count(list<BomtanNewestFragment>(activity)))
    }
}
