/*
 * Hides the sponsor dialog by clearing its shared visibility flag.
 */
package com.peltania.phone.ui.screen

import androidx.compose.runtime.MutableState

internal class HideSponsorDialogAction(
    private val showSponsorDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showSponsorDialog.value = false
    }
}
