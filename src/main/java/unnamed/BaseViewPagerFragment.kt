package unnamed

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import xyz.kicu.animetv.R

/**
 * Shows the pages of pagerAdapter with tabs above them, and hides the elevation view while
 * minimized.
 */
abstract class BaseViewPagerFragment : BaseFragment() , OnToggleListener{

    abstract val pagerAdapter : FragmentPagerAdapter

    protected open val initialPage: Int
        get() = 0

    override fun getLayoutResId() = R.layout.fragment_base_viewpager_with_tablayout

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (findCachedView(AppIds.ViewIds.viewPager) as ViewPager).adapter = pagerAdapter
        (findCachedView(AppIds.ViewIds.viewPager) as ViewPager).setCurrentItem(initialPage)
        (findCachedView(AppIds.ViewIds.viewPager) as ViewPager).offscreenPageLimit = ((findCachedView(AppIds.ViewIds.viewPager) as ViewPager).adapter as FragmentPagerAdapter).count
        (findCachedView(AppIds.ViewIds.tableLayout) as TabLayout).setupWithViewPager(findCachedView(AppIds.ViewIds.viewPager) as ViewPager?)
    }

    override fun onToggled(minimized: Boolean) {
        (findCachedView(AppIds.ViewIds.elevation))?.visibility = if(minimized) View.GONE else View.VISIBLE
    }

    // View caching methods
    private val viewCache = HashMap<Int, View>()

    override fun findCachedView(id: Int): View? {
        // Only found views are cached, so an id that is missing now is looked up again on the next
        // call.
        return viewCache[id] ?: view?.findViewById<View?>(id)?.also { viewCache[id] = it }
    }

    override fun clearCachedViews() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after the view is destroyed, so views from the old hierarchy are never returned
        // for the next one.
        clearCachedViews()
    }
}
