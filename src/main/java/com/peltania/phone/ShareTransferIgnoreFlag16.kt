/*
 * A shared no-op Boolean callback that discards whatever flag it receives.
 */
package com.peltania.phone

private object ShareTransferIgnoreFlag16 :
    (Boolean) -> Unit {
    override fun invoke(ok: Boolean) {}
}
