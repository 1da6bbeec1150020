/*
 * Implements (DrawScope) -> Unit as one shared object, so the same callback can be passed to any
 * drawing modifier that accepts one.
 */
package com.peltania.phone.ui.screen

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import com.peltania.phone.ui.theme.Border

// Draws a 1dp bottom Border line under the filter group.
internal object FilterGroupBorderDrawer : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        // Both endpoints sit at y = size.height; at density 2.0, 1.dp becomes a 2px stroke.
        drawScope.drawLine(
            color = Border,
            start = Offset(0f, drawScope.size.height),
            end = Offset(drawScope.size.width, drawScope.size.height),
            strokeWidth = with(drawScope) { 1.dp.toPx() }
        )
    }
}
