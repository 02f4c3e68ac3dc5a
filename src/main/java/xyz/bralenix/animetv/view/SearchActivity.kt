/*
 * Search screen: the user types a keyword, and results appear in a tabbed pager with one
 * SearchResultFragment for each source in sourceSearch. performSearch runs no query itself; it
 * posts a ChangeKeyword event on the default EventBus for subscribers to receive. Picking sources
 * in the dialog rebuilds the pager and repeats the search. The clear button hides the results and
 * reopens the keyboard. A banner appears only when AppConfig allows it and matchId holds, and each
 * resume updates a Firebase App Indexing entry.
 */
package xyz.bralenix.animetv.view

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.google.firebase.appindexing.FirebaseAppIndex
import com.google.firebase.appindexing.Indexable
import org.greenrobot.eventbus.EventBus
import unnamed.AppConfig
import unnamed.ChangeKeyword
import unnamed.SearchResultFragment
import unnamed.hideKeyboard
import unnamed.matchId
import unnamed.showKeyboard
import unnamed.showSourceSearchDialog
import unnamed.sourceSearch
import xyz.kicu.animetv.R
import xyz.bralenix.animetv.ads.BannerWrapper
import xyz.bralenix.animetv.ads.XyzBanner
import xyz.bralenix.animetv.model.AnimeSource
import xyz.bralenix.animetv.view.widget.ImageButtonSquareByHeight

class SearchActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_search)

        setupToolbar()
        setupListeners()
        setupPager()

        setupBanner()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so the index entry is sent again each time the screen comes
        // back.
        shareApp()
    }

    private fun setupToolbar() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
    }

    private fun setupListeners() {
        findViewById<EditText>(R.id.inputSearch).setOnEditorActionListener { _, actionId, _ ->
            if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Only the keyboard's search action starts a search, and returning true consumes
                // it; any other action returns false and falls through.
                performSearch()
                return@setOnEditorActionListener true
            }
            false
        }

        findViewById<ImageButtonSquareByHeight>(R.id.clearSearch).setOnClickListener {
            val editText = findViewById<EditText>(R.id.inputSearch)
            editText.text.clear()
            // Results are hidden, not removed; the next successful search shows the pager again.
            hideResults()
            showKeyboard()
        }

        findViewById<ImageButtonSquareByHeight>(R.id.selectSourceSearch).setOnClickListener {
            showSourceSearchDialog {
                // The pager is rebuilt first so the tabs match the new source choice, then the
                // current keyword is searched again; an empty box shows nothing.
                setupPager()
                performSearch()
            }
        }
    }

    private fun setupBanner() {
        if(AppConfig.isShowBannerInSearch() && matchId) {
            // The !! throws at once if the layout has no banner view.
            findViewById<XyzBanner>(R.id.banner)!!.loadConfig(AppConfig.getBannerSearch())
            findViewById<XyzBanner>(R.id.banner).setSize(BannerWrapper.BannerSize.SMALL)

            findViewById<XyzBanner>(R.id.banner).loadCurrent()
        } else {
            findViewById<XyzBanner>(R.id.banner).setVisibility(View.GONE)
        }
    }

    private fun setupPager() {
        // The new adapter reads sourceSearch when it is built, so later changes to the source list
        // need another call here.
        val pagerAdapter = SourcePagerAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.viewpager).setAdapter(pagerAdapter)
        // All source pages are kept alive, not just the neighbours of the current page.
        findViewById<ViewPager>(R.id.viewpager)!!.setOffscreenPageLimit(pagerAdapter.count)
        findViewById<TabLayout>(R.id.tabs).setupWithViewPager(findViewById<ViewPager>(R.id.viewpager))
    }

    private fun performSearch() {
        // trim drops leading and trailing whitespace, so a keyword of only spaces has length 0 and
        // is ignored.
        val keyword = findViewById<EditText>(R.id.inputSearch).text.trim()
        if (keyword.length > 0) {
            showResults()
            // The event carries the trimmed text, and nothing here waits for results.
            EventBus.getDefault().post(ChangeKeyword(keyword.toString()))
            hideKeyboard()
        }
    }

    private fun hideResults() {
        findViewById<TabLayout>(R.id.tabs).setVisibility(View.GONE)
        findViewById<ViewPager>(R.id.viewpager).setVisibility(View.GONE)
    }

    private fun showResults() {
        // With a single source the tab strip is hidden, since there is nothing to switch between.
        findViewById<TabLayout>(R.id.tabs).setVisibility(if (sourceSearch.size > 1) View.VISIBLE else View.GONE)
        findViewById<ViewPager>(R.id.viewpager).setVisibility(View.VISIBLE)
    }


    private fun shareApp() {
        // The entry points to the app's own Play Store page, built from packageName.
        val shareInfo = Indexable.Builder().setName("Anime 247 - Xem hoat hinh mien phi, anime vietsub")
                .setText("Tim kiem anime voi Anime 247 - Xem hoat hinh mien phi, anime vietsub")
                .setUrl("https://play.google.com/store/apps/details?id=${packageName}")
                .build()

        FirebaseAppIndex.getInstance().update(shareInfo)
    }

    /**
     * Serves one SearchResultFragment per source, each titled by its animeSourceCode.
     */
    class SourcePagerAdapter(fm: FragmentManager)
        : FragmentStatePagerAdapter(fm) {
        private val sources: List<AnimeSource>

        init {
            // The sources are read only once, when the adapter is created.
            this.sources = sourceSearch
        }

        override fun getPageTitle(position: Int): CharSequence {
            return sources[position].animeSourceCode
        }

        override fun getItem(position: Int): androidx.fragment.app.Fragment {
            return SearchResultFragment.newInstance(sources[position])
        }

        override fun getCount(): Int {
            return sources.size
        }

        // POSITION_NONE, so pages are rebuilt whenever the adapter changes
        override fun getItemPosition(`object`: Any): Int {
            return -2
        }
    }



}
