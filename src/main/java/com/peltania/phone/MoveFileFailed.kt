/*
 * Runnable that reports a failed move by passing false to onResult.
 */
package com.peltania.phone

internal class MoveFileFailed(
    private val onResult: (ok: Boolean) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onResult(false)
    }
}
