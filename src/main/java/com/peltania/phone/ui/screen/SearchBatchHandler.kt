/*
 * Applies one batch of search results to the screen's shared states, then ends the search.
 */
package com.peltania.phone.ui.screen

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.peltania.phone.api.ResourceSearchApi
import kotlinx.coroutines.CoroutineScope

internal class SearchBatchHandler(
    private val result: ResourceSearchApi.BatchResult,
    private val skip: String,
    private val context: Context,
    private val resultsJson: MutableState<String>,
    private val activeSourceLabel: MutableState<String>,
    private val searchedSources: MutableState<String>,
    private val error: MutableState<String?>,
    private val isSearching: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (result.items.isNotEmpty()) {
            saveResults(resultsJson, result.items)
            activeSourceLabel.value = result.items.firstOrNull()?.sourceLabel ?: ""
        }
        if (result.searchedSources.isNotEmpty()) {
            // Appends with a comma, so existing "a" plus batch "b,c" becomes "a,b,c"; an empty
            // state takes the batch value as is.
            searchedSources.value = if (searchedSources.value.isEmpty()) result.searchedSources
            else "${searchedSources.value},${result.searchedSources}"
        }
        if (result.items.isEmpty()) {
            // An empty batch with a non-empty skip value only shows a short toast; otherwise it
            // sets the error message.
            if (skip.isNotEmpty()) {
                Toast.makeText(context, "\u8be5\u7ec4\u6e90\u65e0\u7ed3\u679c\uff0c\u5df2\u8df3\u8fc7", Toast.LENGTH_SHORT).show()
            } else {
                error.value = "\u672a\u627e\u5230\u76f8\u5173\u8d44\u6e90"
            }
        }
        // Reached on each path through this block, including empty batches, so the searching flag
        // is cleared after every batch.
        isSearching.value = false
    }
}
