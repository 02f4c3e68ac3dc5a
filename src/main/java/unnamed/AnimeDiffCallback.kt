/*
 * Tells DiffUtil how to compare Anime entries. Identity is the id, and content uses equals, so an
 * entry whose id stays but whose fields change is rebound in place.
 */
package unnamed

import androidx.recyclerview.widget.DiffUtil

/**
 * @Description DiffUtil.ItemCallback
 */
class AnimeDiffCallback : DiffUtil.ItemCallback<Anime>() {

    // **********************************************************************************************
    // Override Methods
    // **********************************************************************************************

    override fun areItemsTheSame(oldItem: Anime, newItem: Anime): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: Anime, newItem: Anime): Boolean {
        return oldItem == newItem
    }
}
