/*
 * Runs a keyword search over resource sources in batches through ResourceSearchApi and lists the
 * merged results. Search state lives in MutableState holders, and the results are kept as a JSON
 * string that saveResults writes and the remember block below parses back into ResourceItem
 * objects. All four triggers on the screen call doSearch: the IME search action, the clickable
 * label beside the field, the error retry and the follow-up link. doSearch runs batchSearch on the
 * IO dispatcher and hands the result to SearchBatchHandler on the main dispatcher. The when block
 * then shows loading, error, results, no-results or the initial prompt.
 */
package com.peltania.phone.ui.screen

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peltania.phone.App
import com.peltania.phone.api.ResourceSearchApi
import com.peltania.phone.model.ResourceItem
import com.peltania.phone.ui.component.EmptyState
import com.peltania.phone.ui.component.ErrorState
import com.peltania.phone.ui.component.LoadingState
import com.peltania.phone.ui.theme.Background
import com.peltania.phone.ui.theme.Border
import com.peltania.phone.ui.theme.Card
import com.peltania.phone.ui.theme.GreenButton
import com.peltania.phone.ui.theme.TextMuted
import com.peltania.phone.ui.theme.TextPrimary
import com.peltania.phone.ui.theme.TextSecondary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

@Composable
fun SearchScreen(
    onMovieClick: (String) -> Unit,
    onResourceDetail: (title: String, encoded: String) -> Unit,
) {
    val context = LocalContext.current
    // remember keeps one api instance across recompositions, so the sources loaded below are the
    // ones batchSearch later searches.
    val api = remember { ResourceSearchApi(App.instance.echoApi) }

    // LaunchedEffect(Unit) runs once when the screen enters composition. totalSources is read
    // again on every recomposition from whatever allSources holds at that moment.
    LaunchedEffect(Unit) { withContext(Dispatchers.IO) { api.loadSources() } }

    // These holders use rememberSaveable, so they survive activity recreation; the results are
    // stored as a JSON String because a String can be saved directly.
    val keyword = rememberSaveable { mutableStateOf("") }
    val resultsJson = rememberSaveable { mutableStateOf("") }
    val activeSourceLabel = rememberSaveable { mutableStateOf("") }
    val hasSearched = rememberSaveable { mutableStateOf(false) }
    val error = rememberSaveable { mutableStateOf<String?>(null) }
    // Comma-separated sources searched so far; it is counted for the follow-up link and passed
    // back as skipSources.
    val searchedSources = rememberSaveable { mutableStateOf("") }
    // Plain remember, so after recreation isLoading starts as false.
    val isLoading = remember { mutableStateOf(false) }
    val totalSources = api.allSources.size

    // Keyed on the JSON string, so parsing happens only when the string changes. A malformed
    // string, or any object without id or title (getString throws), makes the whole list empty
    // rather than partial.
    val allResults = remember(resultsJson.value) {
        if (resultsJson.value.isEmpty()) emptyList() else {
            try {
                val arr = JSONArray(resultsJson.value)
                (0 until arr.length()).map { i ->
                    val o = arr.getJSONObject(i)
                    // optJSONObject gives null when params is absent, which maps to an empty
                    // detailParams; each present key is read back with getString.
                    val params = o.optJSONObject("params")
                    // Mirrors the fields written by saveResults. The link is never stored, so
                    // restored items always come back with an empty link.
                    ResourceItem(
                        id = o.getString("id"), title = o.getString("title"),
                        size = o.optString("size", ""), source = o.optString("source", ""),
                        sourceLabel = o.optString("sourceLabel", ""), link = "",
                        detailParams = if (params != null) params.keys().asSequence().associateWith { k -> params.getString(k) } else emptyMap(),
                        year = o.optString("year", ""),
                    )
                }
            } catch (_: Exception) { emptyList() }
        }
    }

    val scope = rememberCoroutineScope()
    // Passed into doSearch so the field loses focus when a search starts.
    val fm = LocalFocusManager.current

    Column(Modifier.fillMaxSize().background(Background)) {
        Spacer(Modifier.height(16.dp))
        Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text("\u5168\u7f51\u641c", color = TextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            Text("\u805a\u5408\u641c\u7d22 \u00b7 \u4e00\u70b9\u5373\u8fbe", color = TextMuted, fontSize = 12.sp)
        }
        Spacer(Modifier.height(16.dp))

        // Search bar
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp).height(40.dp)
            .background(Card, RoundedCornerShape(20.dp))
            .border(1.dp, if (keyword.value.isNotEmpty()) GreenButton else Border, RoundedCornerShape(20.dp))
            .padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the field all width not taken by the divider and the labels; the
            // Box stacks the placeholder under the field only while the keyword is empty.
            Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                if (keyword.value.isEmpty()) Text("\u8f93\u5165\u5173\u952e\u8bcd\u641c\u7d22...", color = TextMuted, fontSize = 13.sp)
                BasicTextField(keyword.value, { keyword.value = it }, Modifier.fillMaxWidth(),
                    textStyle = LocalTextStyle.current.copy(color = TextPrimary, fontSize = 14.sp),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = { doSearch(fm, scope, keyword, isLoading, hasSearched, error, searchedSources, resultsJson, activeSourceLabel, api, context) }),
                    singleLine = true, cursorBrush = SolidColor(GreenButton)
                )
            }
            Box(Modifier.width(1.dp).height(18.dp).background(Border))
            // The clickable is disabled while isLoading is true.
            Text("\u641c\u7d22", color = if (keyword.value.isNotEmpty()) GreenButton else TextMuted, fontSize = 13.sp,
                modifier = Modifier.clickable(enabled = !isLoading.value) {
                    doSearch(fm, scope, keyword, isLoading, hasSearched, error, searchedSources, resultsJson, activeSourceLabel, api, context)
                }.padding(horizontal = 12.dp, vertical = 10.dp))
            // Clearing resets only the keyword; results, error and searchedSources stay as they
            // are.
            if (keyword.value.isNotEmpty()) Text("\u2715", color = TextSecondary, fontSize = 13.sp,
                modifier = Modifier.clickable { keyword.value = "" }.padding(start = 8.dp, top = 10.dp, bottom = 10.dp))
        }
        Spacer(Modifier.height(12.dp))
        Box(Modifier.fillMaxWidth().height(0.5.dp).background(Border))

        // Order matters. Loading wins, hiding stale results. The error shows only when there are
        // no results, so if a follow-up batch fails, the error is set but the earlier results keep
        // showing through the next branch.
        when {
            isLoading.value -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) { LoadingState() }
            error.value != null && allResults.isEmpty() && hasSearched.value -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                ErrorState(error.value!!, { doSearch(fm, scope, keyword, isLoading, hasSearched, error, searchedSources, resultsJson, activeSourceLabel, api, context) }) }
            allResults.isNotEmpty() -> {
                // Filtering drops the empty string that splitting "" yields. Example: "a,b" gives
                // 2 searched, and with totalSources 5, remaining is 3 and the link shows.
                val searchedDone = searchedSources.value.split(",").filter { it.isNotEmpty() }
                val remaining = totalSources - searchedDone.size
                Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Text("\u5171 ${allResults.size} \u6761\u7ed3\u679c", color = TextMuted, fontSize = 13.sp)
                    // Passing searchedSources.value as skipSources makes doSearch keep the current
                    // results and search only the other sources.
                    if (remaining > 0) Text("\u6362\u6e90\u518d\u641c \u2192", color = GreenButton, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.clickable(enabled = !isLoading.value) { doSearch(fm, scope, keyword, isLoading, hasSearched, error, searchedSources, resultsJson, activeSourceLabel, api, context, searchedSources.value) })
                }
                LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The key joins source and id so equal ids from different sources don't
                    // collide; LazyColumn throws if two items share the same source and id.
                    items(allResults.size, key = { i -> "${allResults[i].source}-${allResults[i].id}" }) { i ->
                        ResourceItemContent(allResults, onResourceDetail)(this, i)
                    }
                }
            }
            // Reached after a search that ended with no results and no error.
            hasSearched.value -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) { EmptyState("\u672a\u627e\u5230\u76f8\u5173\u8d44\u6e90") }
            else -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) { EmptyState("\u8f93\u5165\u5173\u952e\u8bcd\u641c\u7d22\u5168\u7f51\u8d44\u6e90") }
        }
    }
}

// Serializes the results into the saveable JSON state.
internal fun saveResults(resultsJson: MutableState<String>, list: List<ResourceItem>) {
    // Each item becomes one object, detailParams is wrapped as a nested JSONObject, and the array
    // order is the display order.
    val arr = JSONArray()
    for (item in list) {
        val o = JSONObject()
        o.put("id", item.id); o.put("title", item.title); o.put("size", item.size); o.put("source", item.source)
        o.put("sourceLabel", item.sourceLabel); o.put("params", JSONObject(item.detailParams)); o.put("year", item.year)
        arr.put(o)
    }
    // Assigning the string is what triggers the re-parse in SearchScreen.
    resultsJson.value = arr.toString()
}

// skipSources: comma-separated sources already searched; empty starts a fresh search.
private fun doSearch(fm: FocusManager, scope: CoroutineScope, keyword: MutableState<String>, isLoading: MutableState<Boolean>,
    hasSearched: MutableState<Boolean>, error: MutableState<String?>, searchedSources: MutableState<String>,
    resultsJson: MutableState<String>, activeSourceLabel: MutableState<String>, api: ResourceSearchApi, context: Context,
    skipSources: String = "") {
    // A blank or whitespace-only keyword returns before any state changes, so the current results
    // and error stay untouched.
    val kw = keyword.value.trim(); if (kw.isBlank()) return
    // hasSearched stays true from here on, which is what moves empty outcomes from the initial
    // prompt to the no-results message.
    isLoading.value = true; hasSearched.value = true; error.value = null
    // Only a fresh search clears accumulated state; a follow-up leaves it for SearchBatchHandler,
    // which also receives skipSources.
    if (skipSources.isEmpty()) { searchedSources.value = ""; resultsJson.value = ""; activeSourceLabel.value = "" }
    fm.clearFocus(force = false)
    // The coroutine runs in the composition's scope, so it is cancelled if SearchScreen leaves
    // composition.
    scope.launch {
        try {
            val result = withContext(Dispatchers.IO) { api.batchSearch(kw, skipSources) }
            // Sources accumulate across batches; the next follow-up batch passes them back as
            // skipSources.
            withContext(Dispatchers.Main, SearchBatchHandler(result, skipSources, context, resultsJson, activeSourceLabel, searchedSources, error, isLoading))
        } catch (e: Exception) {
            // Falls back to toString when the exception has no message. Clearing isLoading lets
            // the when block show ErrorState if no results exist yet.
            withContext(Dispatchers.Main) {
                error.value = e.message ?: e.toString()
                isLoading.value = false
            }
        }
    }
}
