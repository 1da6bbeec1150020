/*
 * Flips the shared Boolean Compose state on each call, so it works as a click callback.
 */
package com.peltania.phone.ui.screen

import androidx.compose.runtime.MutableState

internal class DetailExpandToggle(private val descExpandedState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { descExpandedState.value = !descExpandedState.value }
}
