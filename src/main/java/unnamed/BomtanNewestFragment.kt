/*
 * bomtantv list whose paging starts at the fixed url below.
 */
package unnamed

class BomtanNewestFragment: BomtanListFragment() {
    override fun getFirstPageUrl(): String {
        return "http://bomtantv.com/danh-sach/phim-moi.html"
    }
}
