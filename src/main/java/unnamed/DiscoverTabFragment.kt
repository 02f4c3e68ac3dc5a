/*
 * Builds a three-page tab pager that opens on the middle page. DiscoverPagerAdapter maps position
 * 0 to a category list for AnimeSource.VUIGHE, 1 to the paged anime list and 2 to the rank list,
 * with page titles read through the host fragment in the same order.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import xyz.kicu.animetv.R
import xyz.bralenix.animetv.model.AnimeSource

class DiscoverTabFragment : BaseViewPagerFragment() {
    override fun getPagerAdapter(): FragmentPagerAdapter {
        // The child fragment manager ties the pages to this fragment rather than to the activity.
        return DiscoverPagerAdapter(this, childFragmentManager)
    }

    override fun getInitialPage(): Int {
        // Index 1 is the discover list, so the pager opens between categories and ranks.
        return 1
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class DiscoverPagerAdapter(
            private val fragment: Fragment,
            fm: FragmentManager
    ) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return if (position == 0) {
                CategoryListFragment.newInstance(AnimeSource.VUIGHE)
            } else if (position == 1) {
                AnimeListFragment2()
            } else {
                RankListFragment()
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return if (position == 0) {
                fragment.getString(R.string.categories)
            } else if (position == 1) {
                fragment.getString(R.string.discover)
            } else {
                fragment.getString(R.string.rank)
            }
        }

        override fun getCount(): Int {
            // Keep equal to the three cases in getItem and getPageTitle, whose last branch takes
            // any position above 1.
            return 3
        }
    }
}
