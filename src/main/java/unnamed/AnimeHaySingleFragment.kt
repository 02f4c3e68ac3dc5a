/*
 * Single-anime tab of the AnimeHay pager; paging starts at this url.
 */
package unnamed

class AnimeHaySingleFragment: AnimeHayListFragment() {
    override fun getFirstPageUrl(): String {
        return "http://animehay.tv/phim-le"
    }
}
