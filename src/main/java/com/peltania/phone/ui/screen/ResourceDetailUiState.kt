/*
 * Models a resource-detail load as a closed set of states, so every when over it must handle all
 * three.
 */
package com.peltania.phone.ui.screen

/**
 * Same three states as DetailUiState; Error alone carries a message.
 */
sealed class ResourceDetailUiState {
    object Loading : ResourceDetailUiState()
    object Success : ResourceDetailUiState()
    data class Error(val message: String) : ResourceDetailUiState()
}
