/*
 * Series detail load states: loading, error with message, or success.
 */
package com.peltania.phone.ui.screen

sealed class SeriesDetailUiState {
    object Loading : SeriesDetailUiState()
    data class Error(val message: String) : SeriesDetailUiState()
    object Success : SeriesDetailUiState()
}
