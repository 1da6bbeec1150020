/*
 * Returns the key selector's result for the item at the given index of the list.
 */
package com.peltania.phone.ui.screen

import com.peltania.phone.model.ResourceItem

internal class ItemKeyAt(
    private val key: (ResourceItem) -> Any,
    private val items: List<ResourceItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
