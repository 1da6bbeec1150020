/*
 * Runs when the bind-inviter button is tapped. It sends the trimmed UID to echoApi.bindInviter on
 * the IO dispatcher. It then writes the outcome back into the shared loading, status and isOk
 * states that the label, filter and dismiss classes read.
 */
package com.peltania.phone.ui.screen

import androidx.compose.runtime.MutableState
import com.peltania.phone.App
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class BindInviterClickAction(
    private val scope: CoroutineScope,
    private val inputUid: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val status: MutableState<String>,
    private val onBound: () -> Unit,
    private val isOk: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val uid = inputUid.value.trim()
        // An empty trimmed input does nothing, and so does a second tap while a request is still
        // running.
        if (uid.isEmpty() || loading.value) return

        // Loading is set before launching, so a quick second tap hits the guard above.
        loading.value = true
        status.value = "绑定中..."

        scope.launch {
            try {
                // The network call runs on the IO dispatcher, and the state updates after it
                // resume in the scope's own context.
                val res = withContext(Dispatchers.IO) {
                    App.instance.echoApi.bindInviter(uid)
                }
                // A null response falls back to code -1. Only code 200 counts as success, so
                // {"code":500} is a failure.
                val code = res?.optInt("code", -1) ?: -1
                isOk.value = code == 200
                status.value = if (isOk.value) {
                    "绑定成功"
                } else {
                    // On failure the status shows the server's msg text, or the generic failure
                    // text if msg is null or empty.
                    res?.optString("msg").takeUnless { it.isNullOrEmpty() } ?: "绑定失败"
                }
                // Loading is cleared before onBound runs, so the loading guards in the dismiss and
                // filter classes are already released.
                loading.value = false
                if (isOk.value) {
                    onBound()
                }
            } catch (e: Exception) {
                isOk.value = false
                status.value = "网络错误，请重试"
                loading.value = false
            }
        }
    }
}
