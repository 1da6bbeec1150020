/*
 * Turns a (Boolean, String) callback into something a thread can wait for. The callback's values
 * are stored in Ref holders, and the waiting thread reads them after latch.await returns.
 */
package com.peltania.phone

import java.util.concurrent.CountDownLatch

import kotlin.jvm.internal.Ref

/** Stores the outcome in the shared refs and releases the waiting latch */
internal class ShareTransferLatchCallback(
    private val tempOk: Ref.BooleanRef,
    private val tempCid: Ref.ObjectRef<String>,
    private val tempErr: Ref.ObjectRef<String>,
    private val latch: CountDownLatch,
) : (Boolean, String) -> Unit {
    /**
     * On success cidOrErr goes to tempCid, otherwise to tempErr. The other ref keeps its previous
     * value.
     */
    override fun invoke(ok: Boolean, cidOrErr: String) {
        if (ok) {
            tempOk.element = true
            tempCid.element = cidOrErr
        } else {
            tempErr.element = cidOrErr
        }
        // The latch is counted down after the refs are written, so a thread released by await sees
        // the stored values.
        latch.countDown()
    }
}
