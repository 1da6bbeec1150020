/*
 * Builds a fresh nullable String state at null; ResourceOverlayContent needs both it and the JSON
 * non-null.
 */
package com.peltania.phone.ui.navigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object OverlayResourceSourceInitializer : () -> MutableState<String?> {
    override fun invoke(): MutableState<String?> = mutableStateOf<String?>(null)
}
