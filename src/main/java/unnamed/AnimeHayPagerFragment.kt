/*
 * Hosts the four AnimeHay tabs in a view pager that opens on position 1. The nested adapter builds
 * each tab's fragment and title by position.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import xyz.kicu.animetv.R
import xyz.bralenix.animetv.model.AnimeSource

class AnimeHayPagerFragment: BaseViewPagerFragment() {
    /**
     * Uses childFragmentManager, so the tab fragments belong to this fragment rather than to the
     * activity.
     */
    override fun getPagerAdapter(): FragmentPagerAdapter = AnimeHayPagerAdapter(this, childFragmentManager)

    /**
     * Position 1 is AnimeHayNewUpdatesFragment, titled with R.string.discover.
     */
    override fun getInitialPage(): Int = 1

    /**
     * host supplies the Fragment whose getString() resolves the tab titles.
     */
    class AnimeHayPagerAdapter (private val host: Fragment, fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            // Position 0 is the shared category list, selected for AnimeHay through
            // AnimeSource.ANIMEHAY; any position above 2 falls to the series list.
            when (position) {
                0 -> return CategoryListFragment.newInstance(AnimeSource.ANIMEHAY)
                1 -> return AnimeHayNewUpdatesFragment()
                2 -> return AnimeHaySingleFragment()
                else -> return AnimeHaySeriesFragment()
            }
        }

        /**
         * Four positions, 0 to 3; getItem() and getPageTitle() reach position 3 through their else branch.
         */
        override fun getCount(): Int {
            return 4
        }

        /**
         * Titles follow the same position order as getItem().
         */
        override fun getPageTitle(position: Int): CharSequence? {
            when (position) {
                0 -> return host.getString(R.string.categories)
                1 -> return host.getString(R.string.discover)
                2 -> return host.getString(R.string.single_anime)
                else -> return host.getString(R.string.series_anime)
            }
        }
    }
}
