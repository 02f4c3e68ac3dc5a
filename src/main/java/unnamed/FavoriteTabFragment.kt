/*
 * Builds a three-page tab pager that opens on the middle page: favorites at 0, recent items at 1
 * and notifications at 2, with titles read from the Context handed to FavoritePagerAdapter.
 */
package unnamed

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import xyz.kicu.animetv.R

class FavoriteTabFragment : BaseViewPagerFragment() {
    override fun getPagerAdapter(): FragmentPagerAdapter {
        // context!! throws if the fragment is not attached when the adapter is built.
        return FavoritePagerAdapter(context!!, childFragmentManager)

    }

    override fun getInitialPage(): Int {
        // Position 1 is the recent list.
        return 1
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class FavoritePagerAdapter(private val context: Context, fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return if (position == 0) {
                // FragmentPagerAdapter calls getItem only when it holds no fragment for that
                // position, so a new page fragment is made just then.
                FavoriteListFragment()
            } else if (position == 1) {
                RecentFragment()
            } else {
                NotificationsFragment()
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return if (position == 0) {
                // Titles follow the same position order as getItem.
                context.getString(R.string.tab_title_favorite)
            } else if (position == 1) {
                context.getString(R.string.tab_title_recent)
            } else {
                context.getString(R.string.tab_title_notification_movie)
            }
        }

        override fun getCount(): Int {
            // Keep equal to the three cases in getItem and getPageTitle; any position above 1
            // falls to notifications.
            return 3
        }
    }
}
