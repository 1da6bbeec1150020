/*
 * Shows the movies of one named series in a three-column grid. A launched effect fetches the
 * series entries through the app's echoApi, parses them into movies, then publishes the list and a
 * UI state on the main thread. The body follows that state: a loading view, an error view with
 * retry, an empty message or the grid. Tapping a movie passes its storageId to onMovieClick.
 */
package com.peltania.phone.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.peltania.phone.App
import com.peltania.phone.model.Movie
import com.peltania.phone.ui.component.EmptyState
import com.peltania.phone.ui.component.ErrorState
import com.peltania.phone.ui.component.LoadingState
import com.peltania.phone.ui.component.MovieCard
import com.peltania.phone.ui.theme.Background

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun SeriesDetailScreen(
    seriesName: String,
    onMovieClick: (String) -> Unit,
    onBack: () -> Unit
) {
    // Kept apart from uiState, which carries no list in Success. It is read only once the state is
    // Success.
    var movies by remember { mutableStateOf<List<Movie>>(emptyList()) }
    // Only the retry button changes this. Because it keys the effect below, each new value cancels
    // and restarts the load.
    var retryTrigger by remember { mutableIntStateOf(0) }
    var uiState by remember { mutableStateOf<SeriesDetailUiState>(SeriesDetailUiState.Loading) }

    // seriesName is also a key, so showing another series reloads on its own.
    LaunchedEffect(seriesName, retryTrigger) {
        withContext(Dispatchers.IO) {
            try {
                // Fetching and parsing both run on the IO dispatcher. An exception from either one
                // becomes an Error state and leaves the old movies list in place.
                val entries = App.instance.echoApi.seriesDetail(seriesName)
                val parsed = App.instance.echoApi.parseMovies(entries)
                withContext(Dispatchers.Main) {
                    movies = parsed
                    uiState = SeriesDetailUiState.Success
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    // Uses a fixed message when the exception has none.
                    uiState = SeriesDetailUiState.Error(e.message ?: "加载失败")
                }
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(seriesName, maxLines = 1) },
                navigationIcon = {
                    TextButton(onClick = onBack) { Text("返回") }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Background)
            )
        }
    ) { padding ->
        when (val state = uiState) {
            is SeriesDetailUiState.Loading -> {
                LoadingState(modifier = Modifier.padding(padding))
            }
            is SeriesDetailUiState.Error -> {
                ErrorState(
                    message = state.message,
                    onRetry = { retryTrigger++; uiState = SeriesDetailUiState.Loading },
                    modifier = Modifier.padding(padding)
                )
            }
            is SeriesDetailUiState.Success -> {
                // A load that parses to zero movies shows the empty message instead of an empty
                // grid.
                if (movies.isEmpty()) {
                    EmptyState(message = "暂无电影", modifier = Modifier.padding(padding))
                } else {
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(3),
                        contentPadding = PaddingValues(
                            start = 16.dp,
                            top = padding.calculateTopPadding() + 8.dp,
                            end = 16.dp,
                            bottom = 16.dp
                        ),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // storageId is the item key, so it must be unique within the list, because
                        // lazy grids reject duplicate keys.
                        items(movies, key = { it.storageId }) { movie ->
                            MovieCard(
                                movie = movie,
                                modifier = Modifier.fillMaxWidth(),
                                onClick = { onMovieClick(movie.storageId) }
                            )
                        }
                    }
                }
            }
        }
    }
}
