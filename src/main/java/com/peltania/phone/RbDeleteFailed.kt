/*
 * Runnable that reports false to onResult after the delete throws.
 */
package com.peltania.phone

internal class RbDeleteFailed(
    private val onResult: (ok: Boolean) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onResult(false)
    }
}
