/*
 * Binds a sectioned list of categories, writing the header text into header rows and, for item
 * rows, the category title drawn in the category's own background and text colours. The isTablet
 * flag is refreshed each time a view holder is created, and item binding then reads it to decide
 * whether to add a focus listener that scales the row.
 */
package unnamed

import android.view.ViewGroup
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import xyz.kicu.animetv.R
import xyz.bralenix.animetv.model.CategorySection

class CategoryAdapter(
        layoutResId: Int,
        sectionHeadResId: Int,
        data: MutableList<CategorySection>)
    : BaseSectionQuickAdapter<CategorySection, BaseViewHolder>(layoutResId, sectionHeadResId, data) {

    /**
     * Set in onCreateViewHolder from the context's isTelevision value; binding always follows
     * holder creation, so convert reads a value taken from the current context.
     */
    private var isTablet = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val context = parent.context
        isTablet = context.isTelevision

        return super.onCreateViewHolder(parent, viewType)
    }

    override fun convertHead(helper: BaseViewHolder?, section: CategorySection?) {
        helper?.setText(R.id.header, section?.header)
    }

    override fun convert(helper: BaseViewHolder?, section: CategorySection?) {
        val category = section?.t

        helper?.setText(R.id.category, category?.title)
        helper?.setBackgroundColor(R.id.category, category?.color!!.bgColor)
        helper?.setTextColor(R.id.category, category?.color!!.textColor)

        // The listener is set again on each bind, so a reused view gets one listener, not a stack
        // of them; the row grows to 120% on focus and returns to 100% when focus leaves.
        if (isTablet) {
            // Enlarge the focused category on TV
            helper!!.itemView.setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    view.animate().scaleX(1.2f).scaleY(1.2f).start()
                } else {
                    view.animate().scaleX(1f).scaleY(1f).start()
                }
            }
        }
    }


}
