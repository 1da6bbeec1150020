/*
 * Retry callback that bumps a shared counter, which observers keyed on it can react to, and at
 * once resets uiState to Loading.
 */
package com.peltania.phone.ui.screen

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

private class RetryAction(
    private val retryTrigger: MutableIntState,
    private val uiState: MutableState<ResourceDetailUiState>
) : () -> Unit {
    override fun invoke() {
        retryTrigger.intValue += 1
        uiState.value = ResourceDetailUiState.Loading
    }
}
