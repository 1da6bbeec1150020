/*
 * Returns the selector's content type for the item at the given index of the list.
 */
package com.peltania.phone.ui.screen

import com.peltania.phone.model.ResourceItem

internal class ItemContentTypeAt(
    private val contentType: (ResourceItem) -> Any?,
    private val items: List<ResourceItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
