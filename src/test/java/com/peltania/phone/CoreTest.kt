/*
 * Checks the app's process-wide singletons on a Robolectric host where EchoShield provides no API
 * base and no secret. On this host the startup checks fail and the session store refuses to open,
 * while the other pieces still work. Transfer history runs on MMKV and is reloaded through init.
 * The proxy config is read from a SharedPreferences cache with an age limit and field checks, and
 * the session-expired event is checked across threads. Each test sets up whatever it reads itself.
 */
package com.peltania.phone

import android.content.Context
import android.os.Looper
import com.peltania.phone.events.AppEvents
import com.peltania.phone.model.TransferHistoryEntry
import com.peltania.phone.proxy.ProxyRemoteConfig
import com.peltania.phone.session.SessionManager
import com.peltania.phone.shield.EchoShield
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app's core on this host: shield fallback, session store, transfer history, proxy config, events. */
@RunWith(RobolectricTestRunner::class)
class CoreTest {
    /**
     * This is a getter, so every use reads App.instance anew.
     */
    private val app get() = App.instance

    @Test fun shieldFallsBackAndTheStartupChecksStayInForce() {
        EchoShield.init()
        assertNull(EchoShield.apiBase)
        assertNull(EchoShield.hmacSecret)
        assertFalse(EchoShield.checkSignature())
        assertTrue(App.initFailed)
        assertEquals("应用签名校验失败，可能已被篡改", App.initErrorMsg)
        // echoApi is not available after the failed startup, so reading it throws.
        assertTrue(runCatching { app.echoApi }.isFailure)
    }

    @Test fun sessionStoreStaysClosedWithoutTheSecret() {
        // init throws instead of opening the store without the secret.
        val e = runCatching { SessionManager.init(app) }.exceptionOrNull()
        assertEquals("EchoShield HMAC secret unavailable", e?.message)
        // With the store closed, the login is not kept: isLoggedIn stays false and uid stays
        // empty.
        SessionManager.onLoginSuccess("1", "s", "t", "[]")
        assertFalse(SessionManager.isLoggedIn)
        assertEquals("", SessionManager.uid)
        assertEquals("[]", SessionManager.cookies115)
        // tryStartBind works as a one-at-a-time guard. The first call takes it, a second call
        // fails until finishBind, and the final finishBind leaves the guard released.
        assertTrue(SessionManager.tryStartBind())
        assertFalse(SessionManager.tryStartBind())
        SessionManager.finishBind()
        assertTrue(SessionManager.tryStartBind())
        SessionManager.finishBind()
    }

    /**
     * pickCode defaults to "pc" plus the entry's number, and the last field grows with the index.
     */
    private fun entry(i: Int, pickCode: String = "pc$i") =
        TransferHistoryEntry("id$i", "影片$i", "", "", "2020", "8.0", "", pickCode, "f$i.mkv", i.toLong())

    @Test fun transferHistoryDedupesKeepsNewestFirstCapsAndReloads() {
        MMKV.initialize(app)
        TransferHistoryManager.init(app)
        TransferHistoryManager.add(entry(1))
        TransferHistoryManager.add(entry(2))
        // After entries 1 and 2 the list is [id2, id1]. Entry 3 reuses pickCode pc1, so it takes
        // id1's place instead of being added, which gives [id2, id3].
        TransferHistoryManager.add(entry(3, pickCode = "pc1"))
        assertEquals(listOf("id2", "id3"), TransferHistoryManager.entries.value.map { it.id })
        // Empty pickCodes are not matched as duplicates. Entries 4 and 5 are both kept and placed
        // in front, growing the list to [id5, id4, id2, id3].
        TransferHistoryManager.add(entry(4, pickCode = ""))
        TransferHistoryManager.add(entry(5, pickCode = ""))
        assertEquals(4, TransferHistoryManager.entries.value.size)
        TransferHistoryManager.delete("id2")
        // Calling init again reloads from MMKV, which shows the delete of id2 was persisted.
        TransferHistoryManager.init(app)
        assertEquals(listOf("id5", "id4", "id3"), TransferHistoryManager.entries.value.map { it.id })
        // 110 more entries push the list past its cap. It keeps 100, with the latest added, id119,
        // first.
        for (i in 10 until 120) TransferHistoryManager.add(entry(i))
        assertEquals(100, TransferHistoryManager.entries.value.size)
        assertEquals("id119", TransferHistoryManager.entries.value.first().id)
    }

    @Test fun proxyConfigUsesAFreshCacheAndRejectsStaleOrInvalidOnes() {
        val prefs = app.getSharedPreferences("peltania_proxy_remote", Context.MODE_PRIVATE)
        // This body passes every check, and each bad variant below changes one field of it.
        val good = """{"server":"1.2.3.4","port":443,"sni":"a.example","pwd":"123e4567-e89b-12d3-a456-426614174000","pub":"${"A".repeat(43)}","shortId":"abcd"}"""
        // commit writes synchronously, so resolve sees the new body and time at once.
        prefs.edit().putString("body", good).putLong("at", System.currentTimeMillis()).commit()
        assertEquals(443, ProxyRemoteConfig.resolve(app)?.port)
        assertEquals("cache", ProxyRemoteConfig.lastSource)
        // At 15 days old the cache is past its limit. resolve returns null and reports builtin as
        // the source.
        prefs.edit().putLong("at", System.currentTimeMillis() - 15L * 24 * 3600 * 1000).commit()
        assertNull(ProxyRemoteConfig.resolve(app))
        assertEquals("builtin", ProxyRemoteConfig.lastSource)
        // The variants are: a different shortId, an sni with no dot, port 70000 beyond the 65535
        // port range, a shortened first group of the pwd UUID, and a pub one character short. Each
        // is written with a fresh time, so only its content can cause the rejection.
        for (bad in listOf(good.replace("abcd", "xyz"), good.replace("a.example", "nodot"), good.replace("443", "70000"),
                good.replace("123e4567", "123"), good.replace("A".repeat(43), "A".repeat(42)))) {
            prefs.edit().putString("body", bad).putLong("at", System.currentTimeMillis()).commit()
            // The body is the assertion message, so a wrongly accepted variant names itself.
            assertNull(bad, ProxyRemoteConfig.resolve(app))
        }
    }

    @Test fun sessionExpiryFromABackgroundThreadReachesTheCollector() {
        var got = false
        // UNDISPATCHED on Main starts the collector at once and suspends it inside first(). It is
        // therefore subscribed before the thread emits and cannot miss the event.
        GlobalScope.launch(Dispatchers.Main, CoroutineStart.UNDISPATCHED) { AppEvents.sessionExpired.first(); got = true }
        Thread { AppEvents.sessionExpired() }.apply { start(); join() }
        // The resumed collector runs on the main looper, which only advances when it is idled
        // here.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(got)
    }
}
