/*
 * Builds a fresh nullable String state at null; DetailOverlayContent renders nothing while it
 * stays null.
 */
package com.peltania.phone.ui.navigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object OverlayMovieIdInitializer : () -> MutableState<String?> {
    override fun invoke(): MutableState<String?> = mutableStateOf<String?>(null)
}
