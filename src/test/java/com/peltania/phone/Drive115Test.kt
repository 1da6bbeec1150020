/*
 * Drives NativeBridge's 115 share transfers and offline downloads, plus the folder picker's
 * loading and up-navigation, against a Drive115Stub started for each test. Bridge calls report
 * through callbacks that may be posted to the main looper. Each call therefore stores its result
 * in a local variable, and await spins the looper until that variable is set. setUp registers one
 * share, calls NativeBridge.invalidateCookies and sets a UID cookie in CookieManager. tearDown
 * removes the cookies and closes the session store.
 */
package com.peltania.phone

import android.os.Looper
import android.webkit.CookieManager
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ActivityScenario
import com.peltania.phone.session.SessionManager
import com.peltania.phone.ui.component.FolderItem
import com.peltania.phone.ui.component.FolderPickerNavigateUp
import com.peltania.phone.ui.component.loadFolders
import com.peltania.stubs.Drive115Stub
import kotlinx.coroutines.MainScope
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** NativeBridge's 115 transfers and the folder listing of the picker, against the 115 stand-in. */
@RunWith(RobolectricTestRunner::class)
class Drive115Test {
    private lateinit var drive: Drive115Stub
    private lateinit var bridge: NativeBridge

    @Before fun setUp() {
        drive = Drive115Stub().start()
        // Share code swinter01 with password ab12 holds one file. The links below pass the
        // password as a query parameter.
        drive.shares["swinter01"] = Drive115Stub.Share("ab12", "Interstellar.2014.2160p.mkv")
        NativeBridge.invalidateCookies()
        CookieManager.getInstance().setCookie("https://115.com", "UID=10001")
        // The bridge is built inside onActivity, so it gets a live MainActivity on the main
        // thread.
        ActivityScenario.launch(MainActivity::class.java).onActivity { bridge = NativeBridge(it) }
    }

    @After fun tearDown() {
        drive.stop()
        CookieManager.getInstance().removeAllCookies(null)
        closeSessionStore()
    }

    /**
     * Polls for up to 30 seconds, idling the main looper at the start of every round so posted
     * callbacks can run. It returns the first non-null value and throws otherwise.
     */
    private fun <T> await(get: () -> T?): T {
        val until = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("no result")
    }

    private fun transfer(link: String, cid: String): List<String> {
        var result: List<String>? = null
        // The third argument is an empty lambda. The result callback's flag, pick code, file name
        // and error become strings in that order.
        bridge.executeShareTransfer(link, cid, {}) { ok, pc, name, err -> result = listOf(ok.toString(), pc, name, err) }
        return await { result }
    }

    @Test fun shareLinkIsTransferredIntoTheChosenFolderAndAgainThroughTheDuplicatePath() {
        val cid = drive.addFolder("电影")
        val first = transfer("https://115.com/s/swinter01?password=ab12", cid)
        val saved = drive.filesIn(cid).single()
        // A success carries the saved file's pick code and name, with an empty error.
        assertEquals(listOf("true", saved.pc, "Interstellar.2014.2160p.mkv", ""), first)

        // Sending the same link again still succeeds and adds a second file to the folder.
        assertEquals("true", transfer("https://115.com/s/swinter01?password=ab12", cid)[0])
        assertEquals(2, drive.filesIn(cid).size)
        // The temporary folder is deleted in the background after the result is reported.
        await { drive.folders.keys.toSet().takeIf { it == setOf("0", cid) } }

        // A move that fails is reported, and the temporary folder keeps the received file.
        drive.moveFault = "网络错误"
        // The failure reports an empty pick code and name. Exactly one file then lies outside the
        // chosen folder: the copy left in the temporary folder.
        assertEquals(listOf("false", "", "", "移动到指定文件夹失败"), transfer("https://115.com/s/swinter01?password=ab12", cid))
        assertEquals(1, drive.files.count { it.cid != cid })
    }

    @Test fun invalidLinksAndAnExpiredSessionFail() {
        // A link without the share path fails with 分享链接无效 and empty fields.
        assertEquals(listOf("false", "", "", "分享链接无效"), transfer("https://115.com/nothing", "0"))
        assertEquals("分享已取消或提取码错误", transfer("https://115.com/s/swinter01?password=zz", "0")[3])
        // The page's logout clears the web view's cookies too, so no request falls back to them.
        bridge.clearCookies()
        // After clearCookies the bridge reports an empty cookie list, so the next transfer fails
        // with the server-error message instead of using the removed UID cookie.
        assertEquals("[]", bridge.getCookies())
        assertEquals("115服务器出错，请重试", transfer("https://115.com/s/swinter01?password=ab12", "0")[3])
    }

    @Test fun offlineDownloadNeedsTheUidAndADuplicateClearsTheListBeforeResubmitting() {
        val magnet = "magnet:?xt=urn:btih:0123456789ABCDEF0123456789ABCDEF01234567&dn=Interstellar"
        // This local helper submits the same magnet each time and waits for ok, hash and message.
        fun offline(): List<String> { var r: List<String>? = null; bridge.executeOffline(magnet, "0") { ok, hash, msg -> r = listOf(ok.toString(), hash, msg) }; return await { r } }
        // Without a stored uid the submit fails with 未登录 and creates no task on the drive.
        assertEquals(listOf("false", "", "未登录"), offline())
        assertTrue(drive.tasks.isEmpty())

        openSessionStore()
        SessionManager.persistUid("10001")
        assertEquals("true", offline()[0])
        val dup = offline()
        // A second submit of the same hash is refused with 任务已存在. After the task list is cleared,
        // submitting again succeeds and leaves exactly one task.
        assertEquals(listOf("false", "", "任务已存在"), dup)
        var cleared: Boolean? = null
        bridge.clearOfflineTasks { ok, _ -> cleared = ok }
        assertTrue(await { cleared })
        assertEquals("true", offline()[0])
        assertEquals(1, drive.tasks.size)
        var listed: String? = null
        bridge.getOfflineTasks { listed = it }
        // The listing holds the hash in lower case, although the magnet writes it in upper case.
        assertTrue(await { listed }.contains("0123456789abcdef"))

        // A task that fails while it is polled ends the wait with the failure.
        var played: List<String>? = null
        bridge.executeOfflineAndPlay("magnet:?xt=urn:btih:89ABCDEF0123456789ABCDEF0123456789ABCDEF&dn=Tenet", "0", {}) { ok, _, _, err -> played = listOf(ok.toString(), err) }
        // Waits until the task named Tenet exists, then sets its status to -1. The polling then
        // ends with 离线下载失败.
        await { drive.tasks.firstOrNull { it.name == "Tenet" } }.status = -1
        assertEquals(listOf("false", "离线下载失败"), await { played })
    }

    @Test fun folderPickerListsTheSubFoldersOfAFolder() {
        val movies = drive.addFolder("电影")
        drive.addFolder("科幻", movies)
        val folders = mutableStateOf<List<FolderItem>>(emptyList())
        val loading = mutableStateOf(false)
        val error = mutableStateOf("")
        // Folder id 0 is the root. Its listing holds only 电影, while 科幻 appears only in 电影's
        // listing.
        loadFolders(MainScope(), loading, error, bridge, folders, "0")
        assertEquals(listOf(FolderItem(movies, "电影")), await { folders.value.takeIf { it.isNotEmpty() } })
        loadFolders(MainScope(), loading, error, bridge, folders, movies)
        val scifi = await { folders.value.firstOrNull { it.name == "科幻" } }
        // loading is cleared once a listing has arrived.
        assertFalse(loading.value)

        // Up from 根目录 › 电影 › 科幻 goes to 电影, by its id and its name.
        val stack = mutableStateOf(listOf("0" to "根目录", movies to "电影"))
        val current = mutableStateOf(scifi.cid)
        val name = mutableStateOf(scifi.name)
        // The helper returns the up action, which is invoked at once. It moves to the top of the
        // stack, 电影, and sets both the id and the name.
        FolderPickerNavigateUp(stack, current, name, MainScope(), loading, error, bridge, folders)()
        assertEquals(listOf(movies, "电影"), listOf(current.value, name.value))
    }
}
