/*
 * Counts the latch down once per call, whatever ok is, so a waiting thread can go on.
 */
package com.peltania.phone

import java.util.concurrent.CountDownLatch

private class ShareTransferLatchRelease(private val latch: CountDownLatch) :
    (Boolean) -> Unit {
    override fun invoke(ok: Boolean) {
        latch.countDown()
    }
}
