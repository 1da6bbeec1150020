/*
 * Renders the header for the other links section: a 4dp spacer, then a fixed label with the size
 * of linksOther.
 */
package com.peltania.phone.ui.screen

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.peltania.phone.model.ResourceDetailItem

@Suppress("unused")
@Composable
internal fun LazyItemScope.OtherSectionHeaderItem(
    linksOther: List<ResourceDetailItem>,
) {
    // The spacer is emitted before the header, and an empty linksOther still shows the header with
    // a count of zero.
    Spacer(modifier = Modifier.height(4.dp)); SectionHeader("\u78c1\u529b/\u7535\u9a74", linksOther.size)
}
