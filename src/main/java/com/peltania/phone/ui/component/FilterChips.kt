/*
 * Draws a labelled, sideways-scrolling row of single-select filter chips. The caller holds the
 * selected value and gets taps through onSelect, so the row keeps no selection state of its own.
 */
package com.peltania.phone.ui.component

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peltania.phone.ui.theme.Card
import com.peltania.phone.ui.theme.Primary
import com.peltania.phone.ui.theme.TextMuted
import com.peltania.phone.ui.theme.TextSecondary

/**
 * A chip is shown as selected when its text equals selected. Duplicate entries in options would
 * all highlight together, and a selected value missing from options highlights none.
 */
@Composable
fun FilterChipRow(
    label: String,
    options: List<String>,
    selected: String,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier) {
        Text(
            label,
            color = TextMuted,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.padding(bottom = 6.dp)
        )
        // Chips scroll sideways instead of wrapping, so long option lists stay on one line, and
        // the scroll position is remembered across recompositions.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.horizontalScroll(rememberScrollState())
        ) {
            // Tapping any chip, including the one already selected, calls onSelect with its text,
            // so the row never clears the selection.
            options.forEach { opt ->
                FilterChip(
                    selected = opt == selected,
                    onClick = { onSelect(opt) },
                    label = { Text(opt, fontSize = 12.sp) },
                    colors = FilterChipDefaults.filterChipColors(
                        containerColor = Card,
                        labelColor = TextSecondary,
                        selectedContainerColor = Primary,
                        selectedLabelColor = Color.White
                    ),
                    shape = RoundedCornerShape(6.dp)
                )
            }
        }
    }
}
