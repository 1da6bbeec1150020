/*
 * Replaces the shown folder list with the loaded one (no merging) and ends loading.
 */
package com.peltania.phone.ui.component

import androidx.compose.runtime.MutableState

/**
 * 展示115目录列表
 */
internal fun showFolders(
    list: List<FolderItem>,
    folders: MutableState<List<FolderItem>>,
    isLoading: MutableState<Boolean>
) {
    folders.value = list
    isLoading.value = false
}
