package com.peltania.phone

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import com.peltania.phone.session.SessionManager
import com.tencent.mmkv.MMKV
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowLooper

private val sessionStore = SessionManager::class.java.getDeclaredField("kv").apply { isAccessible = true }

/** The session store stays closed on this host; a test that needs it opens it for itself. */
fun openSessionStore() {
    MMKV.initialize(App.instance)
    sessionStore.set(SessionManager, MMKV.mmkvWithID("test_session"))
}

/** Closes it again, so that the next test starts with the store as the app has it here. */
fun closeSessionStore() = sessionStore.set(SessionManager, null)

fun ComposeTestRule.waitForText(text: String) = waitUntil(15_000) {
    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
    onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
}
