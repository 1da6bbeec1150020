/*
 * Sends onProgress one fixed status message and passes no other data.
 */
package com.peltania.phone

private class OfflinePlaySubmittedProgress(private val onProgress: (String) -> Unit) :
    () -> Unit {
    override fun invoke() {
        onProgress("已提交云端下载")
    }
}
