/*
 * Rows match by news id and are redrawn only when the whole News value differs under equals.
 */
package unnamed

import androidx.recyclerview.widget.DiffUtil

class NewsDiffCallback : DiffUtil.ItemCallback<News>() {

    override fun areItemsTheSame(oldItem: News, newItem: News)
            = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: News, newItem: News)
            = oldItem == newItem

}
