/*
 * Renders one lazy-grid cell by taking the Movie at idx from items and showing it in a full-width
 * MovieCard whose click passes that movie to onMovieClick; an idx outside items throws.
 */
package com.peltania.phone.ui.screen

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.peltania.phone.model.Movie
import com.peltania.phone.ui.component.MovieCard

internal class LibraryGridItemContent(private val items: List<Movie>, private val onMovieClick: (Movie) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, idx: Int) {
        val movie = items[idx]
        // Keyed on movie and onMovieClick, the click lambda stays the same object across
        // recompositions until either key changes.
        val onClickMovie = remember(movie, onMovieClick) { { onMovieClick(movie) } }
        MovieCard(
            movie = movie,
            onClick = onClickMovie,
            modifier = Modifier.fillMaxWidth()
        )
    }
}
