/*
 * Fetches one movie's links response, parses the movie, its link list and any member error from
 * it, and publishes them to Compose state. The API calls run in the caller's context, and only the
 * state writes switch to the main dispatcher. Any exception becomes an error UI state and is not
 * rethrown.
 */
package com.peltania.phone.ui.screen

import androidx.compose.runtime.MutableState
import com.peltania.phone.App
import com.peltania.phone.model.Movie
import com.peltania.phone.model.MovieLink
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MovieDetailLoader(
    private val movieId: String,
    private val movieState: MutableState<Movie?>,
    private val linksState: MutableState<List<MovieLink>>,
    private val memberErrorState: MutableState<String>,
    private val uiState: MutableState<DetailUiState>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val resp = App.instance.echoApi.movieLinks(movieId)
            val parsed = App.instance.echoApi.parseLinks(resp)
            val memberError = App.instance.echoApi.parseMemberError(resp)
            // All four writes happen together on Main, with uiState set last, so Success appears
            // only after the data is in place.
            withContext(Dispatchers.Main) {
                movieState.value = parsed.first
                linksState.value = parsed.second
                memberErrorState.value = memberError
                uiState.value = DetailUiState.Success
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                // An exception with a null message falls back to a fixed text.
                uiState.value = DetailUiState.Error(e.message ?: "加载失败")
            }
        }
    }
}
