/*
 * Fetches the series list on IO when the screen first composes and again after each retry, then
 * shows a loading state, an error with retry, an empty notice or a three-column grid. The fetched
 * list and the UI state are separate remembered values: the fetch writes the list before marking
 * Success, and the grid reads the list only in that state. Each series is drawn with MovieCard by
 * wrapping it in a Movie, and a tap passes the series name to onSeriesClick.
 */
package com.peltania.phone.ui.screen

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.peltania.phone.App
import com.peltania.phone.model.Movie
import com.peltania.phone.model.Series
import com.peltania.phone.ui.component.EmptyState
import com.peltania.phone.ui.component.ErrorState
import com.peltania.phone.ui.component.LoadingState
import com.peltania.phone.ui.component.MovieCard
import com.peltania.phone.ui.theme.Background
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Lists the series from the backend; a tap opens the series' movies. */
@Composable
fun SeriesScreen(onSeriesClick: (String) -> Unit) {
    var series by remember { mutableStateOf<List<Series>>(emptyList()) }
    // Changing this key is the only way to re-run the fetch, because LaunchedEffect restarts
    // whenever its key changes.
    var retryTrigger by remember { mutableIntStateOf(0) }
    var uiState by remember { mutableStateOf<SeriesUiState>(SeriesUiState.Loading) }
    // This is null when no dispatcher owner is provided, and then the back button does nothing.
    val backDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher

    LaunchedEffect(retryTrigger) {
        // The request runs on IO. Every state write is moved back to Main inside that block.
        withContext(Dispatchers.IO) {
            val resp = App.instance.echoApi.seriesList()
            val list = resp?.optJSONObject("data")?.optJSONArray("list")
            withContext(Dispatchers.Main) {
                // A response whose code is not 200 counts as a failure even though it parsed. The
                // message is the server's msg when it is non-empty and 加载失败 otherwise, so a null
                // response always shows 加载失败.
                if (resp == null || resp.optInt("code") != 200) {
                    uiState = SeriesUiState.Error(resp?.optString("msg", "")?.ifEmpty { null } ?: "加载失败")
                } else {
                    // A missing data.list gives a length of 0, so the range is empty and list!! is
                    // never reached. The result is an empty Success, which shows 暂无合集. A list of
                    // two objects maps to two Series in the same order.
                    series = (0 until (list?.length() ?: 0)).map { Series.fromJson(list!!.getJSONObject(it)) }
                    uiState = SeriesUiState.Success
                }
            }
        }
    }

    Column(Modifier.fillMaxSize().background(Background)) {
        Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            TextButton({ backDispatcher?.onBackPressed() }, content = ComposableSingletonsSeriesScreen.backLabel)
            ComposableSingletonsSeriesScreen.title()
        }
        when (val state = uiState) {
            is SeriesUiState.Loading -> LoadingState()
            is SeriesUiState.Error -> ErrorState(state.message, { uiState = SeriesUiState.Loading; retryTrigger++ })
            is SeriesUiState.Success -> if (series.isEmpty()) EmptyState("暂无合集") else LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                contentPadding = PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // seriesName is the item key, so names must be unique within one response, because
                // a lazy grid requires distinct keys.
                items(series, key = { it.seriesName }) { s ->
                    MovieCard(
                        movie = Movie(s.seriesName, s.seriesName, "", "", "${s.movieCount} 部", "", "", s.posterUrl),
                        onClick = { onSeriesClick(s.seriesName) },
                    )
                }
            }
        }
    }
}
