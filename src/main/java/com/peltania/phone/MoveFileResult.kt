/*
 * Runnable that passes the captured move outcome, ok, to onResult.
 */
package com.peltania.phone

internal class MoveFileResult(
    private val onResult: (ok: Boolean) -> Unit,
    private val ok: Boolean,
) : () -> Unit {
    override fun invoke() {
        onResult(ok)
    }
}
