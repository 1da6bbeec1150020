/*
 * Builds the resource detail list. It starts with a folder header, then shows download cards
 * grouped into a share-link section and an other-resources section by each item's type. The
 * details state is read on each invocation, so the sections match whatever the state holds at that
 * moment. Every card gets its download action from downloadAction, which receives the shared
 * folder state, the bridge and the toast states.
 */
package com.peltania.phone.ui.screen

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState

import com.peltania.phone.NativeBridge
import com.peltania.phone.model.ResourceDetailItem
import com.peltania.phone.ui.component.FolderSelectorState

class ResourceDetailListContent(
    private val folderState: FolderSelectorState,
    private val memberMsg: MutableState<String>,
    private val details: MutableState<List<ResourceDetailItem>>,
    private val bridge: NativeBridge,
    private val toastMessage: MutableState<String?>,
    private val toastSuccess: MutableState<Boolean>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item {
            ResourceFolderHeader(folderState = folderState, memberMsg = memberMsg)
        }
        // 115 share links are listed in their own section, before all other resources
        val shareItems = details.value.filter { it.type == "115_share" }
        // The two filters use the same type test negated, so each item appears in exactly one
        // section.
        val otherItems = details.value.filter { it.type != "115_share" }

        // An empty section emits neither its header nor any cards.
        if (shareItems.isNotEmpty()) {
            lazyColumn.item { ShareItemsHeader(items = shareItems) }
            lazyColumn.items(shareItems) { item ->
                DownloadCard(item = item, onDownload = downloadAction(item, folderState, bridge, toastMessage, toastSuccess))
            }
        }
        if (otherItems.isNotEmpty()) {
            lazyColumn.item { OtherItemsHeader(items = otherItems) }
            lazyColumn.items(otherItems) { item ->
                DownloadCard(item = item, onDownload = downloadAction(item, folderState, bridge, toastMessage, toastSuccess))
            }
        }
    }
}
