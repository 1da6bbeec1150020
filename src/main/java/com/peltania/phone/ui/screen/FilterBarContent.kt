/*
 * Draws a filter bar whose header row switches between a one-line summary and an expanded title,
 * based on the shared filtersExpanded state. The same flag drives an animated panel built from
 * FilterOptionsContent. That panel receives every option list, label and MutableState, so
 * selection changes flow through those states and not through this class. The four summary labels
 * are plain strings captured at construction. The collapsed summary therefore changes only when a
 * new instance is built with new labels.
 */
package com.peltania.phone.ui.screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peltania.phone.ui.theme.TextMuted
import com.peltania.phone.ui.theme.TextPrimary
import com.peltania.phone.ui.theme.TextSecondary

/** 筛选栏内容：可点击展开/收起的标题行，以及展开后显示的筛选项。 */
internal class FilterBarContent(
    private val filtersExpanded: MutableState<Boolean>,
    private val selectedTypeLabel: String,
    private val selectedGenreLabel: String,
    private val selectedRegionLabel: String,
    private val selectedYearLabel: String,
    private val typeOptions: List<String>,
    private val typeState: MutableState<String>,
    private val genreOptions: List<String>,
    private val genreState: MutableState<String>,
    private val regionOptions: List<String>,
    private val regionState: MutableState<String>,
    private val yearOptions: List<String>,
    private val yearState: MutableState<String>,
    private val threedState: MutableState<String>,
    private val sortState: MutableState<String>,
    private val orderState: MutableState<String>,

    ) : @Composable (() -> Unit) {
    /**
     * Reading filtersExpanded.value inside composition subscribes this content to it, so any write
     * to that state recomposes the header and the panel together.
     */
    @Composable
    override fun invoke() {
        Column {
            // clickable comes before padding, so the touch target covers the padded area as well.
            // The click handler is built from the same filtersExpanded state the row reads.
            Row(Modifier.fillMaxWidth().clickable(onClick = FilterToggleClick(filtersExpanded)).padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                if (filtersExpanded.value) {
                    Text("筛选", color = TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    // The weighted Spacer takes all leftover width and pushes the collapse hint to
                    // the row's end.
                    Spacer(Modifier.weight(1f))
                    Text("收起 ▲", color = TextMuted, fontSize = 12.sp)
                } else {
                    // weight(1f) gives the summary only the width the arrow leaves free, so the
                    // arrow stays visible. Labels "A", "B", "C", "D" render as "A · B · C · D",
                    // and longer text is cut to one line ending in an ellipsis.
                    Text("${selectedTypeLabel} · ${selectedGenreLabel} · ${selectedRegionLabel} · ${selectedYearLabel}", modifier = Modifier.weight(1f), color = TextSecondary, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(" ▼", color = TextMuted, fontSize = 12.sp)
                }
            }
            // The visibility flag is the one the header reads, so the panel and the header text
            // always change together.
            AnimatedVisibility(filtersExpanded.value, content = FilterOptionsContent(typeOptions, selectedTypeLabel, typeState, genreOptions, selectedGenreLabel, genreState, regionOptions, selectedRegionLabel, regionState, yearOptions, selectedYearLabel, yearState, threedState, sortState, orderState))
        }
    }
}
