/*
 * Puts the filter bar content inside a rounded card, so the bar can be placed as the content of
 * one lazy-grid item. Every constructor argument is passed to FilterBarContent unchanged and in
 * the same order. Because of that, expansion state and filter selections are shared with whoever
 * created this item.
 */
package com.peltania.phone.ui.screen

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.peltania.phone.ui.theme.Card

/** 网格项中的筛选栏卡片。 */
internal class FilterBarItem(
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

    ) : @Composable (LazyGridItemScope.() -> Unit) {
    /**
     * The LazyGridItemScope receiver arrives as the scope parameter but is not used by the body.
     */
    @Composable
    override fun invoke(scope: LazyGridItemScope) {
        // The Card spans the full item width. The 8dp bottom padding separates it from the grid
        // items below, and tonalElevation is 0.dp.
        Surface(Modifier.fillMaxWidth().padding(bottom = 8.dp), RoundedCornerShape(12.dp), Card, tonalElevation = 0.dp, content = FilterBarContent(filtersExpanded, selectedTypeLabel, selectedGenreLabel, selectedRegionLabel, selectedYearLabel, typeOptions, typeState, genreOptions, genreState, regionOptions, regionState, yearOptions, yearState, threedState, sortState, orderState))
    }
}
