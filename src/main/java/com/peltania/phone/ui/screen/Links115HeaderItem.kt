/*
 * Renders the section header for the 115 links, with a fixed label and the size of links115.
 */
package com.peltania.phone.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.peltania.phone.model.ResourceDetailItem

@Suppress("unused")
@Composable
internal fun LazyItemScope.Links115HeaderItem(
    links115: List<ResourceDetailItem>,
) {
    // An empty list still gets a header, with a count of zero.
    SectionHeader("115\u7f51\u76d8", links115.size)
}
