/*
 * Helpers shared by the Robolectric tests: reflection handles that reset process-wide state held
 * in SessionManager and in LibraryScreen's file-level fields, a compose rule whose coroutines
 * resume on the main thread, and waits that drive the main looper and the compose clock by hand.
 * The field handles are looked up once, when this file's class is first loaded, and every test
 * reuses them. A test that opens the session store closes it again in its @After step, so no
 * stored value passes to the next test in the same JVM.
 */
package com.peltania.phone

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.peltania.phone.session.SessionManager
import com.tencent.mmkv.MMKV
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.test.StandardTestDispatcher
import org.robolectric.shadows.ShadowLooper

private val sessionStore = SessionManager::class.java.getDeclaredField("kv").apply { isAccessible = true }

/**
 * LibraryScreen's file-level properties are static fields of LibraryScreenKt, so the get and set
 * calls below pass null as the receiver.
 */
private val libraryScreen = Class.forName("com.peltania.phone.ui.screen.LibraryScreenKt")
private val libraryCache = libraryScreen.getDeclaredField("cachedMovies").apply { isAccessible = true }
private val libraryCacheKey = libraryScreen.getDeclaredField("cachedMoviesKey").apply { isAccessible = true }

/**
 * LibraryScreen keeps its last list process-wide, and this JVM outlives a test: each test starts with
 * none, as a new process does.
 */
fun clearLibraryCache() { libraryCache.set(null, emptyList<Any>()); libraryCacheKey.set(null, "") }

/**
 * Casts the field to a List; right after clearLibraryCache this gives 0.
 */
fun libraryCacheSize() = (libraryCache.get(null) as List<*>).size

/** The session store stays closed on this host; a test that needs it opens it for itself. */
fun openSessionStore() {
    // initialize has to come first, because mmkvWithID throws without it; the store then goes in
    // under the id test_session.
    MMKV.initialize(App.instance)
    sessionStore.set(SessionManager, MMKV.mmkvWithID("test_session"))
}

/** Closes it again, so that the next test starts with the store as the app has it here. */
fun closeSessionStore() = sessionStore.set(SessionManager, null)

/**
 * The rule for tests that launch MainActivity themselves. Its recomposer runs on a
 * StandardTestDispatcher, so a coroutine that comes back from withContext(Dispatchers.IO) goes on
 * on the main thread, as under the app's own UI dispatcher; the rule's default (unconfined) lets it
 * go on on the IO thread, where navigation throws.
 */
@OptIn(ExperimentalTestApi::class)
fun createMainThreadComposeRule() = createEmptyComposeRule(StandardTestDispatcher())

/** Waits until the condition holds, advancing a frame before each check so that effects start. */
fun ComposeTestRule.waitFrames(condition: () -> Boolean) = waitUntil(15_000) {
    // Each poll runs the main-looper tasks due within 100 ms and then one frame of the compose
    // clock, so that posted work and frame callbacks both move on; after 15 seconds waitUntil
    // throws ComposeTimeoutException.
    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
    mainClock.advanceTimeByFrame()
    condition()
}

/** Waits until the text shows and the effects of the composition that shows it have started. */
fun ComposeTestRule.waitForText(text: String) = waitFrames { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
