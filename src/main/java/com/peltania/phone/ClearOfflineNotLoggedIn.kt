/*
 * Reports a failed clear with a fixed failure message and no other input.
 */
package com.peltania.phone

internal class ClearOfflineNotLoggedIn(private val onResult: (Boolean, String) -> Unit) : () -> Unit {
    override fun invoke() = onResult(false, "未登录115")
}
