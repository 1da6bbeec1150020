/*
 * Runnable that passes the parsed delete outcome, ok, to onResult.
 */
package com.peltania.phone

internal class RbDeleteResult(
    private val onResult: (ok: Boolean) -> Unit,
    private val ok: Boolean,
) : () -> Unit {
    override fun invoke() {
        onResult(ok)
    }
}
