/*
 * Sends onProgress one fixed status message and passes no other data.
 */
package com.peltania.phone

private class ShareTransferCopyingProgress(private val onProgress: (String) -> Unit) :
    () -> Unit {
    override fun invoke() {
        onProgress("正在转存到临时文件夹…")
    }
}
