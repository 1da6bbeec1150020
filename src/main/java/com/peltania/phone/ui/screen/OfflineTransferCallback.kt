/*
 * Handles a transfer submission result by re-running the offline transfer through the bridge on
 * success or showing a failure toast, writing the outcome into the shared message and success
 * states.
 */
package com.peltania.phone.ui.screen

import androidx.compose.runtime.MutableState

import com.peltania.phone.NativeBridge
import com.peltania.phone.model.ResourceDetailItem

class OfflineTransferCallback(
    private val bridge: NativeBridge,
    private val link: ResourceDetailItem,
    private val cid: String,
    private val msg: String,
    private val toastMessage: MutableState<String?>,
    private val toastSuccess: MutableState<Boolean>
) : (Boolean, String) -> Unit {
    /**
     * The second argument is discarded; the failure toast shows the msg supplied at construction.
     */
    override fun invoke(ok: Boolean, ignored: String) {
        if (ok) {
            // Submission accepted: run the offline transfer a second time
            bridge.executeOffline(link.link, cid) { retried, retryMsg, _ ->
                toastMessage.value = if (retried) "二次转存成功" else "重试失败: $retryMsg"
                // The third retry argument is unused, and a failed retry shows as an error toast.
                toastSuccess.value = retried
            }
        } else {
            toastMessage.value = "提交失败: $msg"
            toastSuccess.value = false
        }
    }
}
