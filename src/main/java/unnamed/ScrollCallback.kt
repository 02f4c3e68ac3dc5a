package unnamed

/**
 * Told the vertical scroll offset of a list screen's list.
 */
interface ScrollCallback {
    fun onScrolled(offset: Int)
}
