package unnamed

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * The adapter of every list screen: items are diffed in the background by the given callback.
 */
abstract class BaseListAdapter<T, VH : RecyclerView.ViewHolder>(diffCallback: DiffUtil.ItemCallback<T>) :
    ListAdapter<T, VH>(diffCallback) {

    /**
     * Shows a copy of list, so later changes to the caller's list do not reach the adapter.
     */
    open fun setItems(list: List<T>?) {
        submitList(list?.let { ArrayList(it) })
    }

    open fun setNewData(list: MutableList<T>?) {
        setItems(list)
    }
}
