/*
 * Closes the bind-inviter dialog only when no bind request is running.
 */
package com.peltania.phone.ui.screen

import androidx.compose.runtime.MutableState

internal class BindInviterDismissAction(
    private val onDismiss: () -> Unit,
    private val loading: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // While loading is true, dismiss requests are ignored.
        if (!loading.value) {
            onDismiss()
        }
    }
}
