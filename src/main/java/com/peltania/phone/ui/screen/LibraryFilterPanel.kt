/*
 * Renders a library filter panel made of four option groups followed by a horizontally scrolling
 * row of sort chips. Each group gets its option list and the label to show as chosen, and its
 * callback writes a tapped option into that group's MutableState. The panel owns none of this
 * state: the caller supplies every MutableState, and this code only reads and writes them. The
 * sort row works out which chip to highlight from threedState and sortState, then hands each
 * chip's value, together with threedState, sortState and orderState, to LibrarySortClick.
 */
package com.peltania.phone.ui.screen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.peltania.phone.ui.theme.GreenButton
import com.peltania.phone.ui.theme.TextPrimary
import com.peltania.phone.ui.theme.TextSecondary

/**
 * The selected labels are plain Strings fixed at construction. A write to typeState therefore does
 * not change selectedTypeLabel in this instance; the caller must build the panel again with the
 * new label before the group shows the new choice.
 */
private class LibraryFilterPanel(
    private val typeOptions: List<String>,
    private val selectedTypeLabel: String,
    private val typeState: MutableState<String>,
    private val genreOptions: List<String>,
    private val selectedGenreLabel: String,
    private val genreState: MutableState<String>,
    private val regionOptions: List<String>,
    private val selectedRegionLabel: String,
    private val regionState: MutableState<String>,
    private val yearOptions: List<String>,
    private val selectedYearLabel: String,
    private val yearState: MutableState<String>,
    private val threedState: MutableState<String>,
    private val sortState: MutableState<String>,
    private val orderState: MutableState<String>
) {
    /**
     * Declared as an invoke operator, so a built instance can be called like a composable
     * function.
     */
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
                // 筛选项
                Column(
                    modifier = Modifier
                        .padding(horizontal = 12.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                     // Each group's lambda receives the tapped option string and assigns it to the
                     // matching state. Reading that state elsewhere then triggers recomposition
                     // there.
                     LibraryScreenFilterGroup("影片类型", typeOptions, selectedTypeLabel) { typeState.value = it }
                     LibraryScreenFilterGroup("剧情类型", genreOptions, selectedGenreLabel) { genreState.value = it }
                     LibraryScreenFilterGroup("国家地区", regionOptions, selectedRegionLabel) { regionState.value = it }
                     LibraryScreenFilterGroup("上映年份", yearOptions, selectedYearLabel) { yearState.value = it }
                     
                     // 排序选项
                     Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .drawBehind(LibraryDrawBehind)
                            .padding(vertical = 8.dp),
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.Start
                     ) {
                        Text(
                            text = "排序方式",
                            color = TextPrimary,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.width(64.dp).padding(top = 3.dp)
                        )
                        // weight(1f) gives the chip row the width left after the 64.dp title.
                        // horizontalScroll lets chips run past that width and be scrolled into
                        // view.
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            modifier = Modifier
                                .weight(1f)
                                .horizontalScroll(rememberScrollState()),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Pairs each visible label with the value that is compared against
                            // currentSort and passed to the click handler.
                            val sortOptions = listOf("时间" to "time", "评分" to "rating", "年份" to "year", "3D" to "3d")
                            // 3D wins over the sort field. With threedState "3D" and sortState
                            // "rating", only the 3D chip is highlighted. Any sortState besides
                            // "rating" or "year", for example "popular", falls back to
                            // highlighting the time chip.
                            val currentSort = when {
                                threedState.value == "3D" -> "3d"
                                sortState.value == "rating" -> "rating"
                                sortState.value == "year" -> "year"
                                else -> "time"
                            }
                            
                            // Exactly one chip is highlighted, because currentSort always equals
                            // one of the four values.
                            sortOptions.forEach { (label, value) ->
                                val isSelected = value == currentSort
                                // Modifier order matters here. clip comes before background so the
                                // green fill gets rounded corners. clickable comes before padding
                                // so the padded area also responds to taps.
                                Text(
                                    text = label,
                                    color = if (isSelected) Color.White else TextSecondary,
                                    fontSize = 12.sp,
                                    fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(5.dp))
                                        .background(if (isSelected) GreenButton else Color.Transparent)
                                        .clickable(onClick = LibrarySortClick(value, threedState, sortState, orderState))
                                        .padding(horizontal = 8.dp, vertical = 4.dp)
                                )
                            }
                        }
                    }
                }
    }
}
