/*
 * List section entry holding either a Category item or a header row with a title string.
 */
package xyz.bralenix.animetv.model

import com.chad.library.adapter.base.entity.SectionEntity
import unnamed.Category

class CategorySection : SectionEntity<Category> {
    constructor(category: Category) : super(category)
    constructor(isHeader: Boolean, header: String) : super(isHeader, header)
}
