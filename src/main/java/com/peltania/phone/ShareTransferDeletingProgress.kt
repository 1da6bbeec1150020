/*
 * Sends onProgress one fixed status message and passes no other data.
 */
package com.peltania.phone

private class ShareTransferDeletingProgress(private val onProgress: (String) -> Unit) :
    () -> Unit {
    override fun invoke() {
        onProgress("正在删除临时文件夹…")
    }
}
