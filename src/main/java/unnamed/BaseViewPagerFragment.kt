/*
 * Base fragment that shows a ViewPager with a linked TabLayout from a fixed layout. Subclasses
 * supply the pager adapter and may choose the starting page. Views come from a per-fragment id
 * cache that is cleared when the view is destroyed, and toggling hides or shows an elevation view.
 */
package unnamed

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import xyz.kicu.animetv.R

abstract class BaseViewPagerFragment : BaseFragment() , OnToggleListener{

    abstract fun getPagerAdapter(): FragmentPagerAdapter

    protected open fun getInitialPage(): Int = 0

    override fun getLayoutResId() = R.layout.fragment_base_viewpager_with_tablayout

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        findCachedView<ViewPager>(R.id.viewPager)!!.adapter = getPagerAdapter()
        findCachedView<ViewPager>(R.id.viewPager)!!.setCurrentItem(getInitialPage())
        // Setting the offscreen limit to the page count keeps every page alive while switching
        // tabs.
        findCachedView<ViewPager>(R.id.viewPager)!!.offscreenPageLimit = findCachedView<ViewPager>(R.id.viewPager)!!.adapter!!.count
        // The tabs are built from the pager's adapter, so this must follow setting the adapter.
        findCachedView<TabLayout>(R.id.tableLayout)!!.setupWithViewPager(findCachedView<ViewPager>(R.id.viewPager))
    }

    override fun onToggled(minimized: Boolean) {
        findCachedView<View>(R.id.elevation)?.visibility = if(minimized) View.GONE else View.VISIBLE
    }

    // View caching methods
    private val viewCache = HashMap<Int, View>()

    @Suppress("UNCHECKED_CAST")
    override fun <T : View> findCachedView(id: Int): T? {
        // Returns the cached view, or finds it in the current view and caches it; a missing id
        // returns null and is not cached.
        return (viewCache[id] ?: view?.findViewById<View?>(id)?.also { viewCache[id] = it }) as T?
    }

    override fun clearCachedViews() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the cache from handing out views of a destroyed hierarchy when onViewCreated runs
        // again.
        clearCachedViews()
    }
}
