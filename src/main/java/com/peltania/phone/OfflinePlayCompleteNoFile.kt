/*
 * Reports success to onComplete with a fixed message but null name and pick code.
 */
package com.peltania.phone

private class OfflinePlayCompleteNoFile(private val onComplete: (Boolean, String?, String?, String?) -> Unit) :
    () -> Unit {
    override fun invoke() {
        onComplete(true, "下载完成，但未找到文件", null, null)
    }
}
