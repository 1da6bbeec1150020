/*
 * Renders the download card for one entry of a lazy list. It takes the entry from items at index
 * and gives DownloadCard a TransferClick bound to that entry, the folder state, the bridge and the
 * toast states.
 */
package com.peltania.phone.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.peltania.phone.NativeBridge
import com.peltania.phone.model.ResourceDetailItem
import com.peltania.phone.ui.component.FolderSelectorState

// Download card for the item at the given index
@Suppress("unused")
@Composable
internal fun LazyItemScope.DownloadCardItemContent(
    index: Int,
    items: List<ResourceDetailItem>,
    folderState: FolderSelectorState,
    bridge: NativeBridge,
    toastMessage: MutableState<String>,
    toastSuccess: MutableState<Boolean>,
) {
    // items[index] throws if index is out of range, and the click handler ignores its argument.
    val item = items[index]; DownloadCard(item, TransferClick(item, folderState, bridge, toastMessage, toastSuccess))
}
