/*
 * Holds the text content of three dialog buttons as stored composable lambdas, so each button
 * reuses the same lambda instance across recompositions.
 */
package com.peltania.phone

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object ComposableSingletons {
    internal object MainActivityKt {
        /**
         * The RowScope receiver lets it be passed as a Row-based content slot, such as a button's
         * content.
         */
        internal val updateNowLabel: @Composable RowScope.() -> Unit = @Composable {
            Text(
                text = "立即更新",
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
        /**
         * Secondary action: smaller and in DialogMuted instead of bold.
         */
        internal val laterLabel: @Composable RowScope.() -> Unit = @Composable {
            Text(
                text = "稍后再说",
                color = DialogMuted,
                fontSize = 14.sp
            )
        }
        internal val gotItLabel: @Composable RowScope.() -> Unit = @Composable {
            Text(
                text = "我知道了",
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }

}
