/*
 * Builds a fresh MutableIntState starting at 0 on each call, holding the Int without boxing.
 */
package com.peltania.phone.ui.navigation

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

internal object SelectedTabInitializer : () -> MutableIntState {
    override fun invoke(): MutableIntState = mutableIntStateOf(0)
}
