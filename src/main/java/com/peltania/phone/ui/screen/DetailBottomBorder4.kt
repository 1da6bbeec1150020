/*
 * Draws a horizontal line in the theme's Border color along the bottom edge of the area being
 * drawn, one dp thick.
 */
package com.peltania.phone.ui.screen

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import com.peltania.phone.ui.theme.Border

internal object DetailBottomBorder4 : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        // The y coordinate size.height pins both ends to the bottom edge, and 1.dp.toPx() keeps
        // the stroke the same density-scaled thickness on every screen.
        drawScope.apply { drawLine(color = Border, start = Offset(0f, size.height), end = Offset(size.width, size.height), strokeWidth = 1.dp.toPx()) }
    }
}
