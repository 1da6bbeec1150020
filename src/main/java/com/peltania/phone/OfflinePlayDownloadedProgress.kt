/*
 * Sends onProgress one fixed status message and passes no other data.
 */
package com.peltania.phone

private class OfflinePlayDownloadedProgress(private val onProgress: (String) -> Unit) :
    () -> Unit {
    override fun invoke() {
        onProgress("下载完成，获取播放链接...")
    }
}
