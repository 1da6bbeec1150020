package com.peltania.phone.ui.screen

import androidx.compose.runtime.MutableState
import com.peltania.phone.NativeBridge
import com.peltania.phone.model.ResourceDetailItem
import com.peltania.phone.ui.component.FolderSelectorState

// Locked links are transferred to folder "0", others to the selected folder
internal class TransferClick(
    private val link: ResourceDetailItem,
    private val folderState: FolderSelectorState,
    private val bridge: NativeBridge,
    private val toastMessage: MutableState<String>,
    private val toastSuccess: MutableState<Boolean>,
) : (ResourceDetailItem) -> Unit {
    /**
     * The argument is ignored and the constructor's link is transferred. selectedCid is read on
     * each click, so a folder picked after construction is used.
     */
    override operator fun invoke(item: ResourceDetailItem) { if (link.locked) { doTransfer(bridge, toastMessage, toastSuccess, link, "0") } else { doTransfer(bridge, toastMessage, toastSuccess, link, folderState.selectedCid) } }
}
