/*
 * Hosts the three bomtantv tabs in a view pager that opens on position 1, the newest list. The
 * nested adapter builds fragments and titles by position.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import xyz.kicu.animetv.R
import xyz.bralenix.animetv.model.AnimeSource

class BomtanPagerFragment : BaseViewPagerFragment() {
    /**
     * childFragmentManager ties the tab fragments to this fragment's lifecycle.
     */
    override fun getPagerAdapter(): FragmentPagerAdapter = BomtanPagerAdapter(this, childFragmentManager)

    override fun getInitialPage(): Int = 1

    /**
     * host is only used to resolve title strings.
     */
    class BomtanPagerAdapter (private val host: Fragment, fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            // Position 0 reuses the category list for AnimeSource.BOMTANTV; every position above 1
            // gets the series list.
            when (position) {
                0 -> return CategoryListFragment.newInstance(AnimeSource.BOMTANTV)
                1 -> return BomtanNewestFragment()
                else -> return BomtanSeriesFragment()
            }
        }

        /**
         * Three positions, 0 to 2; getItem() and getPageTitle() reach position 2 through their else branch.
         */
        override fun getCount(): Int {
            return 3
        }

        /**
         * Titles keep the same position order as getItem().
         */
        override fun getPageTitle(position: Int): CharSequence? {
            when (position) {
                0 -> return host.getString(R.string.categories)
                1 -> return host.getString(R.string.bomtan_newest)
                else -> return host.getString(R.string.bomtan_series)
            }
        }
    }
}
