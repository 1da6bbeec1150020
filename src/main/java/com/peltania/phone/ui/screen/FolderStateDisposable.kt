/*
 * Ties the folder selector to a Compose DisposableEffect, so leaving the effect calls the
 * selector's own dispose.
 */
package com.peltania.phone.ui.screen

import androidx.compose.runtime.DisposableEffectResult
import com.peltania.phone.ui.component.FolderSelectorState

internal class FolderStateDisposable(
    private val folderState: FolderSelectorState
) : DisposableEffectResult {
    override fun dispose() = folderState.dispose()
}
