/*
 * Keeps the back label of the series detail screen as one shared composable lambda for a RowScope
 * slot, with the default font size.
 */
package com.peltania.phone.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.peltania.phone.ui.theme.TextSecondary

internal object ComposableSingletonsSeriesDetailScreen {
    val lambda_1: @Composable RowScope.() -> Unit = {
        Text("\u2190 \u8fd4\u56de", color = TextSecondary)
    }
}
