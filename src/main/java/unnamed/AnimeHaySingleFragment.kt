package unnamed

class AnimeHaySingleFragment: AnimeHayListFragment() {
    override fun setupSwipeRefresh(): String {
        // First page url; also the key its next page is stored under.
        return "http://animehay.tv/phim-le"
    }
}
