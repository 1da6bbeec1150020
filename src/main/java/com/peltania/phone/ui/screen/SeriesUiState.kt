/*
 * Series load states: loading, error carrying a message, or success.
 */
package com.peltania.phone.ui.screen

sealed class SeriesUiState {
    object Loading : SeriesUiState()
    data class Error(val message: String) : SeriesUiState()
    object Success : SeriesUiState()
}
