package com.peltania.phone.ui.screen

import com.peltania.phone.model.ResourceDetailItem

// Maps a list index to the key of the item at that index
internal class ItemKeyLookup(
    private val key: (ResourceDetailItem) -> Any,
    private val items: List<ResourceDetailItem>,
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException when index is outside 0 until items.size.
     */
    override operator fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
