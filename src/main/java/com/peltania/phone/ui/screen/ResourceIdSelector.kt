/*
 * Selector that returns a resource item's id as a plain Any value.
 */
package com.peltania.phone.ui.screen

import com.peltania.phone.model.ResourceItem

internal object ResourceIdSelector : (ResourceItem) -> Any {
    override fun invoke(item: ResourceItem): Any = item.id
}
