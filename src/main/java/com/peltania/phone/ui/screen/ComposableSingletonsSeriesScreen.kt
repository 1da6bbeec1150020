/*
 * Keeps the series screen's title and back label as composable lambdas in one object, so each is
 * created once and reused across recompositions.
 */
package com.peltania.phone.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.peltania.phone.ui.theme.TextPrimary
import com.peltania.phone.ui.theme.TextSecondary

internal object ComposableSingletonsSeriesScreen {
    /**
     * The title is drawn in TextPrimary at 18sp.
     */
    val title: @Composable () -> Unit = {
        Text("\u7cfb\u5217\u5408\u96c6", color = TextPrimary, fontSize = 18.sp)
    }

    /**
     * The back label is drawn in TextSecondary at 15sp.
     */
    val backLabel: @Composable RowScope.() -> Unit = {
        Text("\u2190 \u8fd4\u56de", color = TextSecondary, fontSize = 15.sp)
    }
}
