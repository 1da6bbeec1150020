/*
 * Sends onProgress one fixed status message and passes no other data.
 */
package com.peltania.phone

private class ShareTransferFetchingProgress(private val onProgress: (String) -> Unit) :
    () -> Unit {
    override fun invoke() {
        onProgress("正在获取分享信息…")
    }
}
