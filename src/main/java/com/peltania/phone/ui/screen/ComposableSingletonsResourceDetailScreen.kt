/*
 * Keeps the fixed text pieces of the resource detail screen as composable lambdas in one object,
 * so each is created once and reused. The content is one back-label row item and two full-width
 * warning banners drawn in the Danger colour.
 */
package com.peltania.phone.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peltania.phone.ui.theme.Danger
import com.peltania.phone.ui.theme.TextSecondary

internal object ComposableSingletonsResourceDetailScreen {
    /**
     * The back label is drawn in TextSecondary at 15sp, inside a RowScope slot.
     */
    val lambda_1: @Composable RowScope.() -> Unit = {
        Text("\u2190 \u8fd4\u56de", color = TextSecondary, fontSize = 15.sp)
    }

    /**
     * Padding comes before fillMaxWidth, so the 16dp horizontal inset sits outside the filled
     * width and the centred text stays clear of both edges.
     */
    val lambda_2: @Composable () -> Unit = {
        Text(
            "\u8d26\u53f7\u65f6\u957f\u5df2\u5230\u671f\uff0c\u8d5e\u52a9\u540e\u89e3\u9501",
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp).fillMaxWidth(),
            color = Danger,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )
    }

    /**
     * This lambda matches lambda_2 exactly, so an edit to either banner must be made in both to
     * keep them the same.
     */
    val lambda_3: @Composable () -> Unit = {
        Text(
            "\u8d26\u53f7\u65f6\u957f\u5df2\u5230\u671f\uff0c\u8d5e\u52a9\u540e\u89e3\u9501",
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp).fillMaxWidth(),
            color = Danger,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )
    }
}
