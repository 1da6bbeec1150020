/*
 * Draws a button label inside a row, picking its text and colour from whether the download is
 * done.
 */
package com.peltania.phone

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.DownloadButtonLabel(isDone: Boolean) {
    // Once done, the label shows a single blank space instead of the escaped string.
    val text = if (isDone) " " else "\u786e\u5b9a"
    Text(text, color = if (isDone) Accent else DialogMuted, fontSize = 15.sp)
}
