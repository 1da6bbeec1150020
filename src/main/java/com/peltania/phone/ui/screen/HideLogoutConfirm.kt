/*
 * Acts as a plain callback that hides the dialog by clearing the shared flag.
 */
package com.peltania.phone.ui.screen

import androidx.compose.runtime.MutableState

/**
 * 关闭退出确认对话框。
 */
internal class HideLogoutConfirm(
    private val showLogoutConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Compose re-reads this state, so the dialog disappears on the next recomposition.
        showLogoutConfirm.value = false
    }
}
