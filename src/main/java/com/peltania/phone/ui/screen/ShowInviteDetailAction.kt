package com.peltania.phone.ui.screen

import androidx.compose.runtime.MutableState

// Show invite detail dialog
internal fun showInviteDetailAction(showInviteDetail: MutableState<Boolean>): () -> Unit = {
    showInviteDetail.value = true
}
