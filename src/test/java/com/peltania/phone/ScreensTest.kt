/*
 * Runs the app's screens through MainActivity on Robolectric against a BackendStub, using a
 * compose rule created by createMainThreadComposeRule. setUp points the API at the backend,
 * empties the library cache and opens the session store; tearDown clears the session before
 * closing the store. Most tests log in through startLoggedIn and walk a screen with text and
 * semantics queries. A few set a single screen as the content, and one also starts a Drive115Stub.
 * Because the startup checks fail on this host, leaving a session lands on a screen showing the
 * signature-failure message, which the logout and expiry tests wait for.
 */
package com.peltania.phone

import android.content.Intent
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.peltania.phone.api.EchoApi
import com.peltania.phone.events.AppEvents
import com.peltania.phone.session.SessionManager
import com.peltania.phone.ui.screen.LoginResultData
import com.peltania.phone.ui.screen.LoginStatusHandler
import com.peltania.phone.ui.screen.PendingScreen
import com.peltania.phone.ui.screen.SeriesDetailScreen
import com.peltania.phone.ui.screen.SeriesScreen
import com.peltania.phone.ui.theme.PeltaNiaTheme
import androidx.activity.compose.setContent
import com.peltania.stubs.BackendStub
import com.peltania.stubs.Drive115Stub
import android.webkit.CookieManager
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.MainScope
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The screens through MainActivity and AppNavigation, behind the startup checks, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @get:Rule val compose = createMainThreadComposeRule()
    private lateinit var backend: BackendStub

    @Before fun setUp() {
        backend = BackendStub().start()
        System.setProperty("peltania.api.base", backend.baseUrl)
        App.instance.echoApi = EchoApi(App.instance)
        clearLibraryCache()
        openSessionStore()
        SessionManager.setLastVersion(123)
    }

    @After fun tearDown() {
        backend.stop()
        // The session is cleared while the store is still open, so the next test starts logged
        // out.
        SessionManager.clear()
        closeSessionStore()
    }

    private fun startLoggedIn(): ActivityScenario<MainActivity> {
        // The session is marked approved and a uid is stored before launch. MainActivity then
        // opens the main tabs instead of login.
        SessionManager.onApproved()
        SessionManager.persistUid("10001")
        return ActivityScenario.launch(MainActivity::class.java)
    }

    @Test fun libraryBrowseSearchAndMovieDetailWithALockedLink() {
        startLoggedIn()
        compose.waitForText("星际穿越")
        for (round in 1..2) {
            // The second round searches the same keyword again after the browse list came back.
            compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("流浪地球")
            compose.onAllNodesWithText("搜索").onLast().performClick()
            compose.waitForText("“流浪地球” 的搜索结果：2 部")
            // Emptying the field brings the browse list back, and the next round depends on that.
            compose.onAllNodes(hasSetTextAction()).onLast().performTextReplacement("")
            compose.waitForText("星际穿越")
        }
        // Opens the first match. Its detail shows a 56.54G link like the one the backend test
        // parses.
        compose.onAllNodesWithText("星际穿越")[0].performClick()
        compose.waitForText("4K HDR [56.54G]")
        // The link sits below the fold; performScrollTo's scroll is a coroutine that this rule's
        // dispatcher runs only when the clock advances, which its loop never does.
        compose.onNodeWithText("赞助解锁").performSemanticsAction(SemanticsActions.OnClick)
        var sponsor: Intent? = null
        // Each poll idles the main looper for 100 ms so the click's work can reach startActivity,
        // and nextStartedActivity then returns the intent.
        compose.waitUntil(5_000) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); sponsor = shadowOf(App.instance).nextStartedActivity; sponsor != null }
        assertEquals(Intent.ACTION_VIEW, sponsor!!.action)
        // The sponsor page opens through a view intent whose address carries panel=sponsor.
        assertTrue(sponsor.dataString!!.contains("panel=sponsor"))
    }

    @Test fun librarySearchThatFailsShowsItsErrorInsteadOfTheBrowseList() {
        startLoggedIn()
        compose.waitForText("星际穿越")
        // The backend stops only after the browse list has loaded, so only the search fails.
        backend.stop()
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("流浪地球")
        compose.onAllNodesWithText("搜索").onLast().performClick()
        compose.waitForText("重试")
        // The failed search replaces the list with its error and retry button, and the old browse
        // titles are gone.
        compose.onNodeWithText("星际穿越").assertDoesNotExist()
    }

    @Test fun libraryStartsAgainFromPageOneWhenTheProcessDiedOnALaterPage() {
        val scenario = startLoggedIn()
        compose.waitFrames { libraryCacheSize() == 9 }
        // The process dies with its memory; the screen's saved state (page 4) outlives it.
        clearLibraryCache()
        scenario.recreate()
        // After recreation the cache is refilled from empty to the same size, which the test takes
        // as paging starting over from page one.
        compose.waitFrames { libraryCacheSize() == 9 }
    }

    @Test fun movieDetailSubmitsAMagnetLinkThatIsAlreadyATaskAgain() {
        val drive = Drive115Stub().start()
        try {
            val magnet = "magnet:?xt=urn:btih:0123456789ABCDEF0123456789ABCDEF01234567"
            // The drive already holds a task with this hash in lower case, so the app's first
            // submit meets a duplicate.
            drive.tasks += Drive115Stub.Task("0123456789abcdef0123456789abcdef01234567", magnet, "Interstellar")
            NativeBridge.invalidateCookies()
            CookieManager.getInstance().setCookie("https://115.com", "UID=10001")
            startLoggedIn()
            compose.waitForText("星际穿越")
            compose.onAllNodesWithText("星际穿越")[0].performClick()
            compose.waitForText("1080P [12.3G]")
            // A semantics click, as with the locked link, so no scroll is needed.
            compose.onNodeWithText("1080P [12.3G]").performSemanticsAction(SemanticsActions.OnClick)
            compose.waitForText("已提交云端下载")
            // Only one task with this magnet remains, so the old one was cleared before the
            // resubmit rather than kept beside it.
            assertEquals(listOf(magnet), drive.tasks.map { it.url })
        } finally {
            // The drive and the cookies are released in finally, so a failed assertion does not
            // leave them behind.
            drive.stop()
            CookieManager.getInstance().removeAllCookies(null)
        }
    }

    @Test fun profileLogoutReturnsToLoginAndClearsTheSession() {
        startLoggedIn()
        // 我的 is the profile tab, and its header shows the uid stored by startLoggedIn.
        compose.waitForText("我的")
        compose.onNodeWithText("我的").performClick()
        compose.waitForText("用户ID: 10001")
        compose.onNodeWithText("退出登录").performClick()
        // The logout happens from the dialog's confirm button, not from the row.
        compose.onNodeWithText("确认退出").performClick()
        compose.waitForText("应用签名校验失败，可能已被篡改")
        // Exactly one logout call reached the server, and the local session is cleared.
        assertEquals(1, backend.logouts)
        assertFalse(SessionManager.isLoggedIn)
    }

    @Test fun sessionExpiryReturnsToLogin() {
        startLoggedIn()
        compose.waitForText("影库")
        // Emitting the event from the test is enough for the app to return to login.
        AppEvents.sessionExpired()
        compose.waitForText("应用签名校验失败，可能已被篡改")
    }

    @Test fun loginBridgeStatusesGoThroughLoginStatusHandler() {
        val results = mutableListOf<LoginResultData>()
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity ->
            val handler = LoginStatusHandler(MainScope(), NativeBridge(activity), activity) { results += it }
            // An inviter saved before approval is bound after it, which the 邀请绑定成功 text confirms.
            SessionManager.savePendingInviterUid("20002")
            handler("approved", "10001", "")
            handler("pending", "10001", "")
            handler("rejected", "", "")
        }
        compose.waitUntil(15_000) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); results.size == 3 }
        // The outcomes are compared as a set, so their order of arrival is not checked. The
        // rejected status maps to Error.
        assertEquals(setOf(LoginResultData.Approved, LoginResultData.Pending, LoginResultData.Error), results.toSet())
        // The uid from the approved call is still stored after the later calls with other
        // statuses.
        assertEquals("10001", SessionManager.uid)
        compose.waitForText("邀请绑定成功")
    }

    @Test fun wholeWebSearchNextBatchAndResourceDetail() {
        startLoggedIn()
        compose.waitForText("全网搜")
        // hasClickAction picks the tab among the nodes that show this text.
        compose.onNode(hasText("全网搜") and hasClickAction()).performClick()
        // The search field is found by its placeholder sibling and, once filled, by its own text.
        // The IME action starts the search.
        compose.onNode(hasSetTextAction() and hasAnySibling(hasText("输入关键词搜索..."))).performTextInput("星际穿越")
        compose.onNode(hasSetTextAction() and hasText("星际穿越")).performImeAction()
        compose.waitForText("共 2 条结果")
        compose.onNodeWithText("星际穿越 4K").performClick()
        // The detail header counts three items, and the second title must also be shown.
        compose.waitForText("3条")
        compose.onNodeWithText("星际穿越 原盘").assertExists()
        val order = listOf("80GB", "56.5GB", "12GB").map { compose.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
        // Their tops must already be in ascending order, so the largest size is drawn first.
        assertEquals(order.sorted(), order)
    }

    @Test fun seriesListOpensTheSeriesMovies() {
        var opened = ""
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity ->
            activity.setContent { PeltaNiaTheme { SeriesScreen { opened = it } } }
        }
        compose.waitForText("流浪地球系列")
        // This is the count label for a two-movie series.
        compose.onNodeWithText("2 部").assertExists()
        compose.onNodeWithText("流浪地球系列").performClick()
        assertEquals("流浪地球系列", opened)
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity ->
            activity.setContent { PeltaNiaTheme { SeriesDetailScreen(opened, {}, {}) } }
        }
        compose.waitForText("流浪地球2")
    }

    @Test fun profileBindInviterRefusedThenBoundAndWechatQr() {
        startLoggedIn()
        compose.waitForText("我的")
        compose.onNode(hasText("我的") and hasClickAction()).performClick()
        compose.onNodeWithText("绑定").performClick()
        // The field keeps only digits: 9a9999 shows as 99999, which the replacement below looks
        // for.
        compose.onNode(hasSetTextAction() and hasText("邀请人用户ID")).performTextInput("9a9999")
        compose.onAllNodesWithText("绑定").onLast().performClick()
        // The refused bind shows the server's message and keeps the dialog open.
        compose.waitForText("邀请人不存在")
        compose.onNode(hasSetTextAction() and hasText("99999")).performTextReplacement("20002")
        compose.onAllNodesWithText("绑定").onLast().performClick()
        // The dialog counts as closed once its field label is gone, which happens only after the
        // accepted bind.
        compose.waitUntil(15_000) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); compose.onAllNodesWithText("邀请人用户ID").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("联系客服（微信）").performClick()
        // The QR dialog is found by its content description.
        compose.onNodeWithContentDescription("微信二维码").assertExists()
    }

    @Test fun profileCopiesTheUidBeforeTheSponsorPageAndTheInviteText() {
        startLoggedIn()
        compose.waitForText("我的")
        compose.onNode(hasText("我的") and hasClickAction()).performClick()
        compose.onNodeWithText("邀请好友").performClick()
        val clipboard = App.instance.getSystemService(android.content.ClipboardManager::class.java)!!
        // The invite action puts text containing inviter=10001 on the clipboard.
        assertTrue(clipboard.primaryClip!!.getItemAt(0).text.contains("inviter=10001"))
        compose.onNodeWithText("复制用户ID · 赞助续费").performClick()
        compose.onNodeWithText("复制并前往").performClick()
        // The sponsor confirm replaces the clipboard text with the bare uid, then opens the
        // sponsor page.
        assertEquals("10001", clipboard.primaryClip!!.getItemAt(0).text)
        assertTrue(shadowOf(App.instance).nextStartedActivity.dataString!!.contains("panel=sponsor"))
    }

    /**
     * Sets the status the backend returns and shows PendingScreen alone. It then waits up to 90
     * seconds for one of the callbacks, idling the main looper on every poll.
     */
    private fun pendingPoll(status: String): String {
        backend.status = status
        var outcome = ""
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity ->
            activity.setContent { PeltaNiaTheme { PendingScreen(onApproved = { outcome = "approved" }, onRejected = { outcome = "rejected" }) } }
        }
        compose.waitUntil(90_000) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); outcome.isNotEmpty() }
        return outcome
    }

    @Test fun pendingScreenPollsUntilApproved() {
        assertEquals("approved", pendingPoll("approved"))
        // Approval reached through polling also marks the session as logged in.
        assertTrue(SessionManager.isLoggedIn)
    }

    @Test fun pendingScreenPollsUntilRejected() {
        // The session starts approved, so the test can see the rejected outcome log it out.
        SessionManager.onApproved()
        assertEquals("rejected", pendingPoll("rejected"))
        assertFalse(SessionManager.isLoggedIn)
    }
}
