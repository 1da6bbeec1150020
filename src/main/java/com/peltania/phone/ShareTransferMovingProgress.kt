/*
 * Sends onProgress one fixed status message and passes no other data.
 */
package com.peltania.phone

private class ShareTransferMovingProgress(private val onProgress: (String) -> Unit) :
    () -> Unit {
    override fun invoke() {
        onProgress("正在移动文件到目标文件夹…")
    }
}
