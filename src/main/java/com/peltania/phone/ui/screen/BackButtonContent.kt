/*
 * Composable text button labelled with a fixed close string; clicking it just runs the onBack
 * callback passed in.
 */
package com.peltania.phone.ui.screen

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

private class BackButtonContent(
    private val onBack: () -> Unit
) {
    @Composable
    operator fun invoke() {
        TextButton(onClick = onBack) {
            Text("关闭")
        }
    }
}
