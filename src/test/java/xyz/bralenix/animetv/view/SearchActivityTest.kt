/*
 * Tests SearchActivity's result tab for each source, the stored list of sources to search, and
 * opening a result. sourceSearch decides how many SearchResultFragment pages the ViewPager holds,
 * and the setting survives building a new activity. Each fragment carries its AnimeSource in the
 * anime_source argument, which results and tab use to find it. search types the keyword and sends
 * IME_ACTION_SEARCH, as the keyboard's search key would, and every read after a search is polled
 * with idleUntil because results load asynchronously.
 */
package xyz.bralenix.animetv.view

import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.orhanobut.hawk.Hawk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.Anime
import unnamed.AnimeListAdapter
import unnamed.SearchResultFragment
import unnamed.sourceSearch
import xyz.bralenix.animetv.model.AnimeSource
import xyz.bralenix.animetv.standin.StandInWeb
import xyz.kicu.animetv.R
import xyz.bralenix.animetv.idleUntil
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.uncheckItems
import org.robolectric.shadows.ShadowDialog
import xyz.bralenix.animetv.view.widget.NoContentView

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startStandIn() = StandInWeb.start()
    }

    private fun results(activity: SearchActivity, source: AnimeSource): List<Anime> {
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<SearchResultFragment>()
            .firstOrNull { it.arguments!!.getSerializable("anime_source") == source } ?: return emptyList()
        val adapter = fragment.requireView().findViewById<RecyclerView>(R.id.list)!!.adapter as AnimeListAdapter
        return adapter.currentList
    }

    private fun search(activity: SearchActivity, keyword: String) {
        val input = activity.findViewById<EditText>(R.id.inputSearch)!!
        input.setText(keyword)
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    @Test
    fun keywordShowsEachSourceItsOwnResultsAndClearEmptiesTheBox() {
        // Two sources give two pager pages.
        sourceSearch = listOf(AnimeSource.ANIMEHAY, AnimeSource.BOMTANTV)
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, activity.findViewById<ViewPager>(R.id.viewpager)!!.adapter!!.count)
        search(activity, "sky blade")
        // the search puts away a keyboard that is open, and opens none that is closed
        assertEquals(false, shadowOf(activity.getSystemService(android.view.inputmethod.InputMethodManager::class.java)).isSoftInputVisible)
        idleUntil { results(activity, AnimeSource.ANIMEHAY).isNotEmpty() }
        assertEquals(listOf("Sky Blade", "Sky Blade Movie"), results(activity, AnimeSource.ANIMEHAY).map { it.title })
        idleUntil { results(activity, AnimeSource.BOMTANTV).isNotEmpty() }
        assertEquals(listOf("Sky Blade", "Sky Blade Movie"), results(activity, AnimeSource.BOMTANTV).map { it.title })
        // Each result is tagged with the source that returned it.
        assertTrue(results(activity, AnimeSource.BOMTANTV).all { it.animeSource == AnimeSource.BOMTANTV })

        search(activity, "zzz")
        // A keyword with no match must clear the earlier results rather than leave them on screen.
        idleUntil { results(activity, AnimeSource.ANIMEHAY).isEmpty() }
        assertTrue(results(activity, AnimeSource.ANIMEHAY).isEmpty())

        activity.findViewById<android.view.View>(R.id.clearSearch)!!.performClick()
        // The clear button must empty the input box.
        assertEquals("", activity.findViewById<EditText>(R.id.inputSearch)!!.text.toString())
    }

    @Test
    fun chosenSourcesAreRememberedAndDefaultToEverySearchableSource() {
        // With the key deleted, sourceSearch falls back to its default: the four searchable
        // sources, in this order.
        Hawk.delete("source_search")
        assertEquals(listOf(AnimeSource.ANIMEHAY, AnimeSource.ANIME47, AnimeSource.VUIGHE, AnimeSource.BOMTANTV), sourceSearch)
        // Setting the list before the activity is built leaves exactly one page.
        sourceSearch = listOf(AnimeSource.VUIGHE)
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        assertEquals(1, activity.findViewById<ViewPager>(R.id.viewpager)!!.adapter!!.count)
    }

    private fun tab(activity: SearchActivity, source: AnimeSource): View = activity.supportFragmentManager.fragments
        .filterIsInstance<SearchResultFragment>().first { it.arguments!!.getSerializable("anime_source") == source }.requireView()

    @Test
    fun theSourceDialogChangesTheTabsForGoodAndAResultOpensItsDetail() {
        Hawk.delete("source_search")
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        search(activity, "sky blade")
        activity.findViewById<View>(R.id.selectSourceSearch)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // Unchecking positions 1 and 2 of the default four leaves ANIMEHAY and BOMTANTV. The
        // positive button saves that choice, and the idle applies it to the pager.
        dialog.uncheckItems(intArrayOf(1, 2))
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, activity.findViewById<ViewPager>(R.id.viewpager)!!.adapter!!.count)
        assertEquals(listOf(AnimeSource.ANIMEHAY, AnimeSource.BOMTANTV), sourceSearch)
        // A newly built activity also shows 2 pages, so the choice was stored and not only applied
        // to this screen.
        assertEquals(2, Robolectric.buildActivity(SearchActivity::class.java).setup().get().findViewById<ViewPager>(R.id.viewpager)!!.adapter!!.count)

        idleUntil { results(activity, AnimeSource.BOMTANTV).isNotEmpty() }
        val list = tab(activity, AnimeSource.BOMTANTV).findViewById<RecyclerView>(R.id.list)!!.apply { measure(0, 0); layout(0, 0, 1000, 2000) }
        // Tapping the first row's root view must open DetailAnimeActivity with the Anime of that
        // row, tagged with its source.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.root).performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(DetailAnimeActivity::class.java.name, detail.component!!.className)
        assertEquals(AnimeSource.BOMTANTV, detail.getParcelableExtra<Anime>("anime")!!.animeSource)

        search(activity, "zzz")
        // The empty view is looked up once, before the wait, so the ANIMEHAY fragment must stay
        // the same one through this search for this reference to turn visible.
        val empty = tab(activity, AnimeSource.ANIMEHAY).findViewById<NoContentView>(R.id.noContent)!!
        idleUntil { empty.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, empty.visibility)
    }
}
