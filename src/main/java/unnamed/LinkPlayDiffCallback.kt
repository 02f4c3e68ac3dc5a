/*
 * Tells DiffUtil how to compare LinkPlay entries. Two entries are the same item when their link
 * matches and are unchanged when equals holds, so a changed entry with the same link is rebound in
 * place.
 */
package unnamed

import androidx.recyclerview.widget.DiffUtil

/**
 * @Description DiffUtil.ItemCallback
 */
class LinkPlayDiffCallback : DiffUtil.ItemCallback<LinkPlay>() {

    // **********************************************************************************************
    // Override Methods
    // **********************************************************************************************

    override fun areItemsTheSame(oldItem: LinkPlay, newItem: LinkPlay): Boolean {
        return oldItem.link == newItem.link
    }

    override fun areContentsTheSame(oldItem: LinkPlay, newItem: LinkPlay): Boolean {
        return oldItem == newItem
    }
}
