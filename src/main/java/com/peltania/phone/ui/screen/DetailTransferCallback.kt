package com.peltania.phone.ui.screen

import androidx.compose.runtime.MutableState
import com.peltania.phone.NativeBridge
import com.peltania.phone.model.MovieLink

/**
 * Handles the result of submitting a transfer in DetailScreen: on success the link is
 * handed to the offline download, otherwise a failure toast is shown.
 */
class DetailTransferCallback(
    private val bridge: NativeBridge,
    private val link: MovieLink,
    private val cid: String,
    private val msg: String,
    private val toastMessage: MutableState<String>,
    private val toastSuccess: MutableState<Boolean>
) : (Boolean, String) -> Unit {

    override fun invoke(success: Boolean, text: String) {
        if (success) {
            // The offline download starts only after a successful submit, and it reports through
            // the same two toast states via OfflineTransferHandler.
            bridge.executeOffline(
                link.link,
                cid,
                OfflineTransferHandler(
                    toastMessage = toastMessage,
                    toastSuccess = toastSuccess
                )
            )
        } else {
            // The failure toast joins a fixed prefix with the msg given at construction.
            toastMessage.value = "\u63d0\u4ea4\u5931\u8d25: " + msg
            toastSuccess.value = false
        }
    }
}
