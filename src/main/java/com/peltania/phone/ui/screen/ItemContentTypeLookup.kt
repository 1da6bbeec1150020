package com.peltania.phone.ui.screen

import com.peltania.phone.model.ResourceDetailItem

// Maps a list index to the content type of the item at that index
internal class ItemContentTypeLookup(
    private val contentType: (ResourceDetailItem) -> Any?,
    private val items: List<ResourceDetailItem>,
) : (Int) -> Any? {
    /**
     * Throws for an index outside items. A null content type is passed through unchanged.
     */
    override operator fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
