/*
 * Adapts a FolderSelectorState to DisposableEffectResult, so Compose calls its dispose when the
 * effect leaves composition or restarts.
 */
package com.peltania.phone.ui.screen

import androidx.compose.runtime.DisposableEffectResult

import com.peltania.phone.ui.component.FolderSelectorState

/**
 * 文件夹选择器资源释放封装
 */
private class FolderSelectorDisposable(
    private val folderState: FolderSelectorState
) : DisposableEffectResult {
    override fun dispose() {
        folderState.dispose()
    }
}
