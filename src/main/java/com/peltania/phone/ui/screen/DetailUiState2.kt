package com.peltania.phone.ui.screen

/**
 * Same three states as DetailUiState; Error alone carries a message.
 */
sealed class DetailUiState2 {
    object Loading : DetailUiState2()
    object Success : DetailUiState2()
    data class Error(val message: String) : DetailUiState2()
}
