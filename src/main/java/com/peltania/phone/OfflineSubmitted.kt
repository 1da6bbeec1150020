/*
 * Reports a submitted download with a fixed message and the given info hash.
 */
package com.peltania.phone

internal class OfflineSubmitted(private val onResult: (Boolean, String, String?) -> Unit, private val infoHash: String) : () -> Unit {
    override fun invoke() = onResult(true, "已提交云端下载", infoHash)
}
