/*
 * Reports a failed clear, using the exception's message or a fixed fallback when null.
 */
package com.peltania.phone

internal class ClearOfflineError(private val onResult: (Boolean, String) -> Unit, private val e: Exception) : () -> Unit {
    override fun invoke() = onResult(false, e.message ?: "未知错误")
}
