package com.peltania.phone.ui.screen

import androidx.compose.runtime.MutableState

// Open bind dialog
internal fun openBindDialogAction(showBindDialog: MutableState<Boolean>): () -> Unit = {
    showBindDialog.value = true
}
