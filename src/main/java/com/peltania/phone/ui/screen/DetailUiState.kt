/*
 * Detail screen state: loading, success, or an error carrying its message text.
 */
package com.peltania.phone.ui.screen

sealed class DetailUiState {
    object Loading : DetailUiState()
    object Success : DetailUiState()
    data class Error(val message: String) : DetailUiState()
}
