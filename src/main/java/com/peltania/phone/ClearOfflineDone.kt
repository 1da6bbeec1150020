/*
 * Reports a successful clear to onResult with a fixed message.
 */
package com.peltania.phone

internal class ClearOfflineDone(private val onResult: (Boolean, String) -> Unit) : () -> Unit {
    override fun invoke() = onResult(true, "已清空")
}
