/*
 * Callable that dismisses the shared toast by setting its message state to null.
 */
package com.peltania.phone.ui.screen

import androidx.compose.runtime.MutableState

class ClearToastAction(private val toastMessage: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        toastMessage.value = null
    }
}
