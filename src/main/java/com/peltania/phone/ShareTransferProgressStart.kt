/*
 * Runnable that sends onProgress a fixed message as the transfer begins.
 */
package com.peltania.phone

internal class ShareTransferProgressStart(
    private val onProgress: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onProgress("正在转存文件…")
    }
}
