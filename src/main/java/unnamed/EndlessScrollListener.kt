package unnamed

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for the next page once the list is scrolled to within one screen row of its end and the
 * list has grown since the last request.
 */
abstract class EndlessScrollListener(private val layoutManager: GridLayoutManager) : RecyclerView.OnScrollListener() {
    private var page = 1
    private var requestedAtCount = 0

    abstract fun onLoadMore(page: Int)

    fun reset() {
        page = 1
        requestedAtCount = 0
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val count = layoutManager.itemCount
        if (dy <= 0 || count == 0 || count <= requestedAtCount) return
        if (layoutManager.findLastVisibleItemPosition() + layoutManager.spanCount >= count - 1) {
            requestedAtCount = count
            page++
            onLoadMore(page)
        }
    }
}
