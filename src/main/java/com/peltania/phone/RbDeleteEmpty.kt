/*
 * Runnable that reports false to onResult when the fid is empty.
 */
package com.peltania.phone

internal class RbDeleteEmpty(
    private val onResult: (ok: Boolean) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onResult(false)
    }
}
