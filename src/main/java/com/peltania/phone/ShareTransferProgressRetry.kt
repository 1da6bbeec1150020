/*
 * Runnable that sends onProgress a fixed message for the second transfer attempt.
 */
package com.peltania.phone

internal class ShareTransferProgressRetry(
    private val onProgress: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onProgress("检测到重复文件，二次转存中…")
    }
}
