/*
 * Collects boolean signals and raises the shared page number by one on each true value, but only
 * while more pages exist, no load is running and the search keyword is empty.
 */
package com.peltania.phone.ui.screen

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

class LibraryPageIncrementCollector<T>(
    private val hasMore: MutableState<Boolean>,
    private val isLoading: MutableState<Boolean>,
    private val searchKeyword: MutableState<String>,
    private val page: MutableState<Int>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value && libraryHasMore(hasMore) && !libraryIsLoading(isLoading) && librarySearchKeyword(
                searchKeyword
            ).isEmpty()
        ) {
            setLibraryPage(page, libraryPage(page) + 1)
        }
    }
}
