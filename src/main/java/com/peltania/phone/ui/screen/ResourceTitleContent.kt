/*
 * Renders a resource item's title in the theme's primary text colour at 16sp, limited to one line
 * so longer titles are clipped.
 */
package com.peltania.phone.ui.screen

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.peltania.phone.model.ResourceItem
import com.peltania.phone.ui.theme.TextPrimary

private class ResourceTitleContent(
    private val item: ResourceItem
) {
    @Composable
    operator fun invoke() {
        Text(item.title, color = TextPrimary, fontSize = 16.sp, maxLines = 1)
    }
}
