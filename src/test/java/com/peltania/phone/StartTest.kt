/*
 * Launches MainActivity under Robolectric with native graphics, with BackendStub and Drive115Stub
 * serving on this machine, and checks that the failed startup check reaches the login screen. The
 * @Before step starts both servers and points the app at the backend through the peltania.api.base
 * system property, and @After stops them. After the first assertions the test gathers every Text
 * in the unmerged semantics tree and draws the decor view to a bitmap, writing both under
 * target/start/ before the last assertion.
 */
package com.peltania.phone

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import com.peltania.stubs.BackendStub
import com.peltania.stubs.Drive115Stub
import java.io.File
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start: the host launches MainActivity with the stand-ins running. The startup checks
 * fail on this host, so the login screen shows the signature check's message. Leaves the visible
 * texts and a PNG of the screen under target/start/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    /**
     * createAndroidComposeRule launches MainActivity itself and gives access to both the
     * composition and the activity.
     */
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    private lateinit var backend: BackendStub
    private lateinit var drive: Drive115Stub

    @Before fun startStandIns() {
        backend = BackendStub().start()
        drive = Drive115Stub().start()
        System.setProperty("peltania.api.base", backend.baseUrl)
    }

    @After fun stopStandIns() {
        backend.stop()
        drive.stop()
    }

    @Test fun startShowsTheFailedCheckOnTheLoginScreen() {
        compose.waitForIdle()
        // Read only after waitForIdle, once the composition and the queued main-thread work have
        // settled.
        assertTrue(App.initFailed)
        compose.onNodeWithText("应用签名校验失败，可能已被篡改").assertExists()

        val out = File("target/start").apply { mkdirs() }
        val texts = mutableListOf<String>()
        // Depth-first, so texts come out in tree order with a parent's before its children's; a
        // node may carry several Text entries, and each one is added.
        fun walk(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            n.children.forEach(::walk)
        }
        // The unmerged tree keeps each child's text as a separate entry instead of folding it into
        // a clickable parent.
        walk(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        File(out, "screen.txt").writeText(texts.joinToString("\n") + "\n")
        val root = compose.activity.window.decorView
        // Bitmap.createBitmap throws on a width or height of 0, which a view that was never laid
        // out reports, so each side is at least 1.
        val bmp = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        File(out, "screen.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Checked only after both files are written, so screen.txt and screen.png are there to
        // inspect even when this assertion fails.
        assertTrue(texts.contains("退出应用"))
    }
}
