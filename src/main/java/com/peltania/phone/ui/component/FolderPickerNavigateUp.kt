/*
 * Moves the picker one level up by popping the last saved cid and name pair from navStack, making
 * it current, and reloading folders for that cid.
 */
package com.peltania.phone.ui.component

import androidx.compose.runtime.MutableState
import com.peltania.phone.NativeBridge
import kotlinx.coroutines.CoroutineScope

internal class FolderPickerNavigateUp(
    private val navStack: MutableState<List<Pair<String, String>>>,
    private val currentCid: MutableState<String>,
    private val currentName: MutableState<String>,
    private val scope: CoroutineScope,
    private val isLoading: MutableState<Boolean>,
    private val errorMsg: MutableState<String>,
    private val bridge: NativeBridge,
    private val folders: MutableState<List<FolderItem>>
) : () -> Unit {
    override fun invoke() {
        val prev = navStack.value.lastOrNull()
        navStack.value = navStack.value.dropLast(1)
        // On an empty stack, dropLast leaves it empty and the fallback is cid "0" with the root
        // name, so going up from the root reloads the root.
        currentCid.value = prev?.first ?: "0"
        currentName.value = prev?.second ?: "根目录"
        loadFolders(
            scope = scope,
            isLoading = isLoading,
            errorMsg = errorMsg,
            bridge = bridge,
            folders = folders,
            parentCid = currentCid.value
        )
    }
}
