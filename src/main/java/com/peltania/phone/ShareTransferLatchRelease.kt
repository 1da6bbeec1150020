package com.peltania.phone

private class ShareTransferLatchRelease(private val latch: java.util.concurrent.CountDownLatch) :
    kotlin.jvm.functions.Function1<Boolean, Unit> {
    override fun invoke(it: Boolean) {
        // Counts down whatever the flag is, so a waiter also wakes on failure.
        latch.countDown()
    }
}
