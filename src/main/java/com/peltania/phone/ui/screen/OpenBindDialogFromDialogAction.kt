package com.peltania.phone.ui.screen

import androidx.compose.runtime.MutableState

// Open bind dialog from the bind button
internal fun openBindDialogFromDialogAction(showBindDialog: MutableState<Boolean>): () -> Unit = {
    showBindDialog.value = true
}
