/*
 * Binds one ResourceDetailItem to an onTransfer callback, giving a zero-argument action that fits
 * click handlers.
 */
package com.peltania.phone.ui.screen

import com.peltania.phone.model.ResourceDetailItem

// TransferLinkAction — 以该链接调用 onTransfer
private class TransferLinkAction(
    private val onTransfer: (ResourceDetailItem) -> Unit,
    private val link: ResourceDetailItem
) : () -> Unit {
    override fun invoke() {
        onTransfer(link)
    }
}
