/*
 * Renders one clickable resource card in a lazy list, looking the item up by index. The card is a
 * full-width rounded surface whose click runs a ResourceDetailAction built for that item, and
 * ResourceCardContent draws its body.
 */
package com.peltania.phone.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.peltania.phone.model.ResourceItem
import com.peltania.phone.ui.theme.Card

internal class ResourceItemContent(
    private val items: List<ResourceItem>,
    private val onResourceDetail: (String, String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val item = items[index]
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = ResourceDetailAction(onResourceDetail, item)),
            shape = RoundedCornerShape(10.dp),
            color = Card,
            tonalElevation = 0.dp,
            shadowElevation = 1.dp,
        ) {
            ResourceCardContent(item)
        }
    }
}
