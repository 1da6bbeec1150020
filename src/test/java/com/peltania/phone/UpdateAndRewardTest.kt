/*
 * Drives MainActivity's update check and download, UpdateService and the invite reward against
 * BackendStub, launching the activity with ActivityScenario under the empty compose rule from
 * TestSupport. Each test starts the backend, points the system property and a new EchoApi at it,
 * clears FileProvider's static root cache and the library cache, and in @After stops the server
 * and closes the session store. Each download is run twice, once with Range honoured and once with
 * the whole file sent for every request. A run ends when an ACTION_INSTALL_PACKAGE intent appears
 * among the started activities, and the saved file is then compared byte for byte with the
 * server's.
 */
package com.peltania.phone

import android.content.Intent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.peltania.phone.api.EchoApi
import com.peltania.phone.session.SessionManager
import com.peltania.stubs.BackendStub
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** MainActivity's update check and download, UpdateService, and the invite reward. */
@RunWith(RobolectricTestRunner::class)
class UpdateAndRewardTest {
    @get:Rule val compose = createMainThreadComposeRule()
    private lateinit var backend: BackendStub

    @Before fun setUp() {
        backend = BackendStub().start()
        System.setProperty("peltania.api.base", backend.baseUrl)
        // A new EchoApi for each test, made after the property names this test's server, which
        // listens on a port the system picks for it.
        App.instance.echoApi = EchoApi(App.instance)
        // FileProvider caches each authority's roots in a static map, which outlives this test's files dir.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        clearLibraryCache()
    }

    @After fun tearDown() {
        backend.stop()
        closeSessionStore()
    }

    /**
     * nextStartedActivity takes the intent off the shadow's list, so an intent that is not an
     * install request is dropped and not seen again.
     */
    private fun nextInstallIntent(): Intent? = shadowOf(App.instance).nextStartedActivity?.takeIf { it.action == Intent.ACTION_INSTALL_PACKAGE }

    @Test fun updateIsDownloadedInChunksVerifiedAndInstalled() {
        // The second time the server ignores Range and sends the whole file for each chunk.
        for (ranges in listOf(true, false)) {
            backend.acceptsRanges = ranges
            ActivityScenario.launch(MainActivity::class.java)
            compose.waitForText("发现新版本 v8.42")
            // The scenario from the first pass of the loop is never closed, so more than one node
            // may show this button; the first match is clicked.
            compose.onAllNodesWithText("立即更新")[0].performClick()
            var install: Intent? = null
            // Each poll idles the main looper for 100 ms so the download's main-thread steps run,
            // and keeps any install intent it finds.
            compose.waitUntil(15_000) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); install = nextInstallIntent(); install != null }
            // The name carries versionCode 123 from the backend's update data, not the version
            // name 8.42.
            val file = File(App.instance.filesDir, "update_v123.apk")
            assertTrue(file.readBytes().contentEquals(backend.updateFile))
            assertEquals("content", install!!.data?.scheme)
            // Deleted so the second pass has to write the file again; a file left from the first
            // pass would match on its own.
            file.delete()
        }
    }

    @Test fun wrongChecksumAndUnreachableFileEndInTheErrorPhase() {
        // A checksum the served bytes do not hash to, so verification fails and the downloaded
        // file must be gone afterwards.
        backend.updateSha256 = "0".repeat(64)
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitForText("立即更新")
        compose.onNodeWithText("立即更新").performClick()
        compose.waitForText("文件校验失败，请重试")
        assertTrue(!File(App.instance.filesDir, "update_v123.apk").exists())
        compose.onNodeWithText("确定").performClick()
        // Launched again to reach the download a second time, now to get the network failure.
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitForText("立即更新")
        // Stopped only after the prompt shows, so the version check has already succeeded and only
        // the file request fails.
        backend.stop()
        compose.onAllNodesWithText("立即更新")[0].performClick()
        compose.waitForText("下载失败，请检查网络后重试")
    }

    @Test fun skipRemembersTheVersion() {
        openSessionStore()
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitForText("稍后再说")
        compose.onNodeWithText("稍后再说").performClick()
        // 123 is the version_code BackendStub offers, and skipping stores it in the session store
        // opened above.
        assertEquals(123, SessionManager.getLastVersion())
    }

    @Test fun updateServiceDownloadsVerifiesAndInstalls() {
        val intent = Intent(App.instance, UpdateService::class.java)
            .putExtra("apkUrl", "${backend.baseUrl}/files/update.apk").putExtra("sha256", backend.updateSha256)
            .putExtra("versionCode", 123).putExtra("versionName", "8.42")
        // The second time the server ignores Range and sends the whole file for each chunk.
        for (ranges in listOf(true, false)) {
            backend.acceptsRanges = ranges
            // The service is created and sent one start command (flags 0, start id 1). The loop
            // below polls on real time with Thread.sleep instead of waitUntil, as no composition
            // is involved, and idles the main looper between checks.
            Robolectric.buildService(UpdateService::class.java, intent).create().startCommand(0, 1)
            var install: Intent? = null
            val until = System.currentTimeMillis() + 15_000
            while (install == null && System.currentTimeMillis() < until) { Thread.sleep(100); ShadowLooper.idleMainLooper(); install = nextInstallIntent() }
            assertTrue(install != null)
            assertTrue(File(App.instance.filesDir, "update_v123.apk").readBytes().contentEquals(backend.updateFile))
        }
    }

    @Test fun pendingInviterIsBoundAfterLoginAndTheRewardShows() {
        openSessionStore()
        // Leaves an approved account, the pending inviter uid 20002 and lastVersion 123 in the
        // store before launch. BackendStub answers a bind with success only for a uid listed in
        // its inviters and different from the account's own.
        SessionManager.onApproved()
        SessionManager.savePendingInviterUid("20002")
        SessionManager.setLastVersion(123)
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitForText("邀请绑定成功")
        compose.onNodeWithText("邀请人：阿明").assertExists()
        // The pending uid reads as an empty string once the bind has gone through.
        assertEquals("", SessionManager.getPendingInviterUid())
    }
}
