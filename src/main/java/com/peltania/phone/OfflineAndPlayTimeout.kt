/*
 * Reports a timed-out download as a failure with a fixed message and null extras.
 */
package com.peltania.phone

internal class OfflineAndPlayTimeout(private val onComplete: (Boolean, String, String?, String?) -> Unit) : () -> Unit {
    override fun invoke() = onComplete(false, "下载超时，请在115网盘查看", null, null)
}
