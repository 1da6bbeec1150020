/*
 * Connects a WebView page and native flows to the 115.com web APIs through one shared OkHttp
 * client. JavaScript calls the annotated methods on the bridge thread and gets strings back
 * directly. The Kotlin-only flows (share transfer, offline download, folder create, move and
 * delete) run on new worker threads and report through callbacks that safePost hands to the UI
 * thread. Every request passes through a companion cookie jar. For 115 hosts it keeps cookies in
 * cachedCookies, rebuilt from SessionManager storage or else from the WebView CookieManager. For
 * the hosts EchoShield names it attaches a single session cookie. Code that changes stored cookies
 * clears cachedCookies so the next request rebuilds it.
 */
package com.peltania.phone

import android.app.Activity
import android.util.Base64
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import com.peltania.phone.session.SessionManager
import com.peltania.phone.shield.EchoShield
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds the activity only to post callbacks and to check that it is still alive; all cookie and
 * HTTP state lives in the companion, so every instance shares it.
 */
class NativeBridge(private val activity: Activity) {

    /**
     * Runs r on the UI thread unless the activity is finishing or destroyed, in which case r is
     * silently dropped, so a worker waiting on a latch for that callback only returns by timeout.
     * Exceptions raised while posting are logged rather than thrown back to the worker.
     */
    internal fun safePost(r: () -> Unit) {
        try { if (activity.isFinishing || activity.isDestroyed) return; activity.runOnUiThread(r) } catch (e: Exception) { android.util.Log.e("DNZ", "safePost failed: ${e.message}", e) }
    }

    @Volatile var loginCallback: ((String, String, String) -> Unit)? = null

    /**
     * A URL passes only if, after lowercasing, it equals one of the listed https origins or
     * continues it with '/' or '?'.
     */
    private fun isUrlAllowed(url: String): Boolean {
        val lower = url.lowercase()
        val whitelist = listOf("https://webapi.115.com", "https://qrcodeapi.115.com", "https://passportapi.115.com", "https://proapi.115.com", "https://lixian.115.com", "https://my.115.com", "https://115vod.com", "https://www.vendor.example", "https://vendor.example", "https://static.vendor.example")
        return whitelist.any { prefix -> lower == prefix || lower.startsWith("$prefix/") || lower.startsWith("$prefix?") }
    }

    /**
     * Blocking GET with browser-like headers, so it must run off the UI thread. A rejected URL, a
     * network error or a missing body all yield "", which callers must treat as failure along with
     * HTML replies before parsing JSON. Cookies come from the shared client's jar, not from here.
     */
    fun apiGet(url: String): String {
        if (!isUrlAllowed(url)) return ""
        return try {
            val req = Request.Builder().url(url)
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/125.0.0.0 Safari/537.36")
                .header("Accept", "application/json, text/plain, */*")
                .header("Accept-Language", "zh-CN,zh;q=0.9,en;q=0.8")
                .header("Referer", "https://115.com/")
                .header("Origin", "https://115.com")
                .build()
            // use closes the response even when reading the body throws.
            client.newCall(req).execute().use { it.body?.string() ?: "" }
        } catch (_: Exception) { "" }
    }

    /**
     * Same contract as apiGet, but body is sent verbatim as a form-encoded POST, so the caller
     * must URL-encode each value.
     */
    fun apiPost(url: String, body: String): String {
        if (!isUrlAllowed(url)) return ""
        return try {
            val req = Request.Builder().url(url)
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/125.0.0.0 Safari/537.36")
                .header("Accept", "application/json, text/plain, */*")
                .header("Accept-Language", "zh-CN,zh;q=0.9,en;q=0.8")
                .header("Referer", "https://115.com/")
                .header("Origin", "https://115.com")
                .header("Content-Type", "application/x-www-form-urlencoded")
                .method("POST", body.toRequestBody("application/x-www-form-urlencoded".toMediaTypeOrNull()))
                .build()
            client.newCall(req).execute().use { it.body?.string() ?: "" }
        } catch (_: Exception) { "" }
    }

    /**
     * Lets the page detect that the bridge is injected; it always returns true.
     */
    @JavascriptInterface fun isAvailable(): Boolean = true
    /**
     * The two-argument form serves pages that report no device status; it forwards an empty one so
     * loginCallback always receives three strings.
     */
    @JavascriptInterface fun onLoginResult(status: String, uid: String) { loginCallback?.invoke(status, uid, "") }
    @JavascriptInterface fun onLoginResult(status: String, uid: String, deviceStatus: String) { loginCallback?.invoke(status, uid, deviceStatus) }
    /**
     * Clears all three cookie sources so that neither getCookies nor the jar can fall back to an
     * older copy: storage becomes "[]", WebView cookies are removed asynchronously, and the cache
     * is dropped.
     */
    @JavascriptInterface fun clearCookies() { SessionManager.saveCookies115("[]"); CookieManager.getInstance().removeAllCookies(null); cachedCookies = null }

    /**
     * Returns the image as Base64 without line breaks. It returns "" when the URL is rejected, the
     * status is not 2xx, the body is missing or the request throws. The return inside use leaves
     * the whole method, and use still closes the response.
     */
    @JavascriptInterface fun fetchImageBase64(url: String): String {
        if (!isUrlAllowed(url)) return ""
        return try {
            client.newCall(Request.Builder().url(url).build()).execute().use { resp ->
                if (!resp.isSuccessful) return ""
                val bytes = resp.body?.bytes() ?: return ""
                Base64.encodeToString(bytes, Base64.NO_WRAP)
            }
        } catch (_: Exception) { "" }
    }

    @JavascriptInterface fun checkIp(): String = """{"status":0,"ok":false,"body":"Not available"}"""
    /**
     * Returns a JSON array of {name, value} objects, trying the in-memory cache, then storage,
     * then the WebView cookies, in that order.
     */
    @JavascriptInterface fun getCookies(): String {
        // Fast path: read from in-memory cache
        val cached = cachedCookies
        // An empty cache counts as missing. When the cache is used, it is also written to storage
        // as name and value only, so any stored domain and path fields are lost.
        if (cached != null && cached.isNotEmpty()) {
            val result = JSONArray()
            for (c in cached) result.put(JSONObject().put("name", c.name).put("value", c.value))
            SessionManager.saveCookies115(result.toString()) // persist to storage
            return result.toString()
        }
        // Try stored cookies
        val storedCookies = SessionManager.cookies115
        // Stored text is returned unchanged as long as it parses as a JSON array; unparsable text
        // falls through to the WebView scan.
        if (storedCookies != "[]") {
            try { JSONArray(storedCookies); return storedCookies } catch (_: Exception) {}
        }
        // Last resort: scan WebView CookieManager
        val cm = CookieManager.getInstance()
        // The same origins as the jar's fallback scan, so both build cookies from the same
        // sources.
        val domains = arrayOf("https://115.com", "https://qrcodeapi.115.com", "https://passportapi.115.com", "https://webapi.115.com", "https://my.115.com")
        val names = mutableSetOf<String>()
        val result = JSONArray()
        for (domain in domains) {
            val cookies = cm.getCookie(domain) ?: ""
            // getCookie yields text such as "a=1; b=2". Items without '=' or with an empty name
            // are skipped, and the first origin to supply a name wins: scanning "a=1; b=2" and
            // then "a=3" gives a=1 and b=2.
            for (item in cookies.split("; ")) {
                val eq = item.indexOf('='); if (eq <= 0) continue
                val n = item.substring(0, eq); if (!names.add(n)) continue
                result.put(JSONObject().put("name", n).put("value", item.substring(eq + 1)))
            }
        }
        return result.toString()
    }
    /**
     * Takes the page's cookie array, adds domain "115.com" and path "/" where they are missing,
     * and stores the result.
     */
    @JavascriptInterface fun saveCookies(cookiesJson: String) {
        try {
            val jsonArr = JSONArray(cookiesJson)
            val result = JSONArray()
            for (i in 0 until jsonArr.length()) {
                val obj = jsonArr.getJSONObject(i)
                if (!obj.has("domain")) obj.put("domain", "115.com")
                if (!obj.has("path")) obj.put("path", "/")
                result.put(obj)
            }
            SessionManager.saveCookies115(result.toString())
            cachedCookies = null // force re-read from storage for fresh data
        } catch (_: Exception) {
            // Text that is not a JSON array is stored raw. The jar's storage parse then fails and
            // sends no 115 cookies until the text is replaced, while getCookies falls through to
            // the WebView scan.
            SessionManager.saveCookies115(cookiesJson)
            cachedCookies = null
        }
    }
    fun saveCookie(key: String, value: String) {}
    fun getCookie(key: String): String = ""

    /**
     * Saves a shared link's files into folder cid and reports (success, pick code, file name,
     * error). It reads the share's first entry for its pick code and name, then posts a receive
     * request. If the service answers with a duplicate-style error, it saves into a new temporary
     * folder instead, moves each file into cid and deletes the temporary folder. All network work
     * runs on one new thread, and every callback goes through safePost.
     */
    fun executeShareTransfer(shareLink: String, cid: String, onProgress: (String) -> Unit, onResult: (Boolean, String, String, String) -> Unit) {
        val shareCode = Regex("""/(?:s|share)/([a-zA-Z0-9_-]+)""").find(shareLink)?.groupValues?.getOrNull(1) ?: ""
        if (shareCode.isEmpty()) { android.util.Log.e("DNZ", "executeShareTransfer FAIL: shareLink=[${shareLink}] len=${shareLink.length}"); safePost { onResult(false, "", "", "分享链接无效") }; return }
        val sharePassword = Regex("""[?&]password=([^&]+)""").find(shareLink)?.groupValues?.getOrNull(1) ?: ""
        thread {
            try {
                safePost { onProgress("检查文件") }
                val snapUrl = "https://webapi.115.com/share/snap?share_code=$shareCode&offset=0&limit=1"
                // receive_code is only added to the snap URL when a password was found.
                val fullSnapUrl = if (sharePassword.isNotEmpty()) snapUrl + "&receive_code=" + java.net.URLEncoder.encode(sharePassword, "UTF-8") else snapUrl
                val snapResp = apiGet(fullSnapUrl)
                // An HTML reply is rejected before JSONObject would throw on it. An empty reply
                // from apiGet instead throws in JSONObject and reaches the outer catch.
                if (snapResp.trimStart().lowercase().startsWith("<")) { safePost { onResult(false, "", "", "115服务器出错，请重试") }; return@thread }
                val snapJson = JSONObject(snapResp)
                // The error text falls back from error_msg to error to a fixed message; the same
                // chain is used for every reply below.
                if (!snapJson.optBoolean("state")) { safePost { onResult(false, "", "", snapJson.optString("error_msg", snapJson.optString("error", "分享链接无效"))) }; return@thread }

                var pc = ""; var fileName = ""
                try {
                    // data may be an object holding list, or the list itself. Only the first entry
                    // is read, and any parsing problem just leaves pc and fileName empty without
                    // stopping the transfer.
                    val dataField = snapJson.opt("data")
                    val list = when (dataField) { is JSONObject -> dataField.optJSONArray("list"); is JSONArray -> dataField; else -> null }
                    if (list != null && list.length() > 0) { val item = list.getJSONObject(0); pc = item.optString("pc", item.optString("pick_code", "")); fileName = item.optString("file_name", item.optString("n", "")); android.util.Log.e("DNZ", "executeShareTransfer snap: pc=$pc fileName=$fileName") }
                } catch (_: Exception) {}

                safePost { onProgress("传入中") }
                // The password is sent both as receive_code and as password.
                val recvBody = "share_code=${java.net.URLEncoder.encode(shareCode, "UTF-8")}&receive_code=${java.net.URLEncoder.encode(sharePassword, "UTF-8")}&password=${java.net.URLEncoder.encode(sharePassword, "UTF-8")}&cid=${java.net.URLEncoder.encode(cid, "UTF-8")}"
                val recvResp = apiPost("https://webapi.115.com/share/receive", recvBody)
                if (recvResp.trimStart().lowercase().startsWith("<")) { safePost { onResult(false, "", "", "115服务器出错，请重试") }; return@thread }
                val recvJson = JSONObject(recvResp)
                if (recvJson.optBoolean("state")) {
                    // When the snap gave a name but no pick code, the target folder's first 50
                    // entries are searched by normalized name: only ASCII letters, digits and CJK
                    // ideographs are kept, lowercased, and the search is cut to 60 characters. "My
                    // Film (2020).MKV" becomes "myfilm2020mkv", and an entry matches when either
                    // name contains the other. An error here is only logged, and success is still
                    // reported, possibly with an empty pc.
                    if (pc.isEmpty() && fileName.isNotEmpty()) { try { val cleanSearch = fileName.replace(Regex("[^a-zA-Z0-9\\u4e00-\\u9fff]"), "").lowercase().take(60); android.util.Log.e("DNZ", "executeShareTransfer fallback folder search cid=$cid normSearch=$cleanSearch"); val fResp = apiGet("https://webapi.115.com/files?cid=${java.net.URLEncoder.encode(cid, "UTF-8")}&limit=50&format=json"); if (!fResp.trimStart().startsWith("<")) { val fList = JSONObject(fResp).optJSONArray("data"); if (fList != null) { for (i in 0 until fList.length()) { val item = fList.getJSONObject(i); val n = item.optString("n", item.optString("file_name", "")); if (n.isNotEmpty()) { val cleanN = n.replace(Regex("[^a-zA-Z0-9\\u4e00-\\u9fff]"), "").lowercase(); if (cleanN.contains(cleanSearch) || cleanSearch.contains(cleanN.take(60))) { pc = item.optString("pc", item.optString("pick_code", "")); android.util.Log.e("DNZ", "executeShareTransfer fallback found pc=$pc"); break } } } } } } catch (e: Exception) { android.util.Log.e("DNZ", "executeShareTransfer fallback error: ${e.message}") } }
                    safePost { onResult(true, pc, fileName, "") }
                } else {
                    // Any error that does not match the duplicate pattern below ends the flow with
                    // that message.
                    val errMsg = recvJson.optString("error_msg", recvJson.optString("error", "转存失败"))
                    // 已转存/重复，走二次转存兜底
                    if (!Regex("已转|已经|已存在|重复").containsMatchIn(errMsg)) { safePost { onResult(false, "", "", errMsg) }; return@thread }
                    android.util.Log.e("DNZ", "executeShareTransfer dup detected, starting 2nd-level transfer")
                    safePost { onProgress("将已存在的资源重新转存一遍") }
                    // 1. 创建临时文件夹
                    val tempFolder = "dnz4k_tmp_${System.currentTimeMillis()}"
                    var tempCid = ""; var folderOk = false; var folderErrMsg = ""
                    val folderCreated = java.util.concurrent.CountDownLatch(1)
                    // createFolder works on its own thread and posts its callback to the UI
                    // thread, so this worker blocks on the latch, whose countDown/await pair makes
                    // folderOk and tempCid visible here. If the callback never runs, await gives
                    // up after 10 s and folderOk stays false.
                    createFolder(tempFolder) { ok, msg -> if (ok) { folderOk = true; tempCid = msg } else { folderErrMsg = msg }; folderCreated.countDown() }
                    folderCreated.await(10, TimeUnit.SECONDS)
                    if (!folderOk) { safePost { onResult(false, "", "", "创建临时文件夹失败: $folderErrMsg") }; return@thread }
                    android.util.Log.e("DNZ", "executeShareTransfer temp folder created: $tempCid")
                    safePost { onProgress("文件夹已创建") }
                    // 2. 转存到临时文件夹
                    val recvBody2 = "share_code=${java.net.URLEncoder.encode(shareCode, "UTF-8")}&receive_code=${java.net.URLEncoder.encode(sharePassword, "UTF-8")}&password=${java.net.URLEncoder.encode(sharePassword, "UTF-8")}&cid=${java.net.URLEncoder.encode(tempCid, "UTF-8")}"
                    val recvResp2 = apiPost("https://webapi.115.com/share/receive", recvBody2)
                    // Each failure exit before the move step starts deleting the temporary folder,
                    // without waiting for the result.
                    if (recvResp2.trimStart().startsWith("<")) { rbDelete(tempCid) { _ -> }; safePost { onResult(false, "", "", "115服务器出错，请重试") }; return@thread }
                    val recvJson2 = JSONObject(recvResp2)
                    if (!recvJson2.optBoolean("state")) { rbDelete(tempCid) { _ -> }; safePost { onResult(false, "", "", recvJson2.optString("error_msg", recvJson2.optString("error", "二次转存失败"))) }; return@thread }
                    // 3. 等待+扫描临时文件夹
                    Thread.sleep(3000)
                    // The saved files may not be listed at once. After the initial 3 s wait, the
                    // folder is listed up to five times in all, 3 s apart, so about 15 s pass
                    // before an empty folder is given up on. listFilesByCid blocks, which this
                    // worker thread allows.
                    var fileIds = listFilesByCid(tempCid)
                    for (retry in 0 until 4) {
                        if (fileIds.isNotEmpty()) break
                        Thread.sleep(3000)
                        fileIds = listFilesByCid(tempCid)
                    }
                    if (fileIds.isEmpty()) { rbDelete(tempCid) { _ -> }; safePost { onResult(false, "", "", "临时文件夹为空，转存未完成") }; return@thread }
                    android.util.Log.e("DNZ", "executeShareTransfer found ${fileIds.size} files in temp folder")
                    // 4. 移动到目标文件夹
                    safePost { onProgress("移动到指定文件夹") }
                    var movedAll = true
                    // Files are moved one request at a time. A move counts as failed when its
                    // callback reports false or does not arrive within 10 s, and the 200 ms pause
                    // spaces out the requests.
                    for (fid in fileIds) { val ml = java.util.concurrent.CountDownLatch(1); var moved = false; moveFile(fid, cid) { moved = it; ml.countDown() }; if (!ml.await(10, TimeUnit.SECONDS) || !moved) movedAll = false; Thread.sleep(200) }
                    // A file that did not move is still in the temporary folder, which is then kept.
                    if (!movedAll) { safePost { onResult(false, "", "", "移动到指定文件夹失败") }; return@thread }
                    // The temporary folder is only deleted after every file has moved and this 1 s
                    // pause has passed.
                    Thread.sleep(1000)
                    safePost { onProgress("正在播放") }
                    // 5. 删除临时文件夹
                    rbDelete(tempCid) { _ -> }
                    // The deletion above is started but not awaited, so success is reported
                    // whatever its outcome; pc and fileName still come from the original snap or
                    // the folder search.
                    android.util.Log.e("DNZ", "executeShareTransfer 2nd-level transfer done, moved ${fileIds.size} files to $cid")
                    safePost { onResult(true, pc, fileName, "") }
                }
            } catch (e: Exception) { safePost { onResult(false, "", "", e.message ?: "unknown error") } }
        }
    }

    /**
     * Submits linkUrl as an offline download task into folder cid (root "0" by default) and
     * reports (success, info hash, task id or error).
     */
    fun executeOffline(linkUrl: String, cid: String = "0", onResult: (Boolean, String, String) -> Unit) {
        thread {
            try {
                var uid = SessionManager.uid
                // Without a stored uid, the value of the stored cookie named UID is used;
                // unreadable storage just leaves uid empty, which ends as not logged in.
                if (uid.isEmpty()) { val ca = SessionManager.cookies115; try { val c = JSONArray(ca); for (k in 0 until c.length()) { if (c.getJSONObject(k).getString("name") == "UID") { uid = c.getJSONObject(k).getString("value"); break } } } catch (_: Exception) {} }
                if (uid.isEmpty()) { safePost { onResult(false, "", "未登录") }; return@thread }
                val formBody = "ac=add_task_urls&url=${java.net.URLEncoder.encode(linkUrl, "UTF-8")}&uid=${java.net.URLEncoder.encode(uid, "UTF-8")}&wp_path_id=${java.net.URLEncoder.encode(cid, "UTF-8")}"
                // Built directly on the shared client with its own User-Agent rather than through
                // apiPost; the whole reply body is read into a string.
                val req = Request.Builder().url("https://lixian.115.com/web/lixian/").header("User-Agent", "Mozilla/5.0 115disk/99.99.99.99 115Browser/99.99.99.99").header("Accept", "application/json, text/plain, */*").header("Content-Type", "application/x-www-form-urlencoded").header("Referer", "https://115.com/").post(formBody.toRequestBody("application/x-www-form-urlencoded".toMediaTypeOrNull())).build()
                val resp = client.newCall(req).execute()
                val bodyStr = resp.body?.string() ?: ""
                val trimmed = bodyStr.trimStart()
                // Besides a leading '<', any "<html" anywhere in the reply is treated as a server
                // error page.
                if (trimmed.startsWith("<") || trimmed.contains("<html")) { safePost { onResult(false, "", "115服务器出错，请重试") }; return@thread }
                // On success the callback gets info_hash and task_id, with fixed text in place of
                // a missing task_id. A reply that is not JSON is logged and its first 100
                // characters become the error.
                try { val json = JSONObject(bodyStr); if (json.optBoolean("state")) { safePost { onResult(true, json.optString("info_hash", ""), json.optString("task_id", "提交成功")) } } else { safePost { onResult(false, "", json.optString("error_msg", json.optString("error", "提交失败"))) } }
                } catch (_: Exception) { android.util.Log.e("DNZ", "executeOffline nonJSON: ${bodyStr.take(200)}"); safePost { onResult(false, "", bodyStr.take(100)) } }
            } catch (e: Exception) { safePost { onResult(false, "", e.message ?: "unknown error") } }
        }
    }

    // 获取离线任务列表，回调 JSON 字符串
    fun getOfflineTasks(onResult: (String) -> Unit) {
        // Returns the first page of offline tasks as the raw reply text. Every failure is turned
        // into a JSON object with state false and an error_msg, so the caller can always parse
        // what it receives.
        thread {
            try {
                var uid = SessionManager.uid
                if (uid.isEmpty()) {
                    try { val c = JSONArray(SessionManager.cookies115); for (k in 0 until c.length()) { if (c.getJSONObject(k).getString("name") == "UID") { uid = c.getJSONObject(k).getString("value"); break } } } catch (_: Exception) {}
                }
                if (uid.isEmpty()) { safePost { onResult("{\"state\":false,\"error_msg\":\"未登录\"}") }; return@thread }
                val formBody = "ac=task_lists&page=1&uid=${java.net.URLEncoder.encode(uid, "UTF-8")}"
                val req = Request.Builder().url("https://lixian.115.com/web/lixian/").header("User-Agent", "Mozilla/5.0 115disk/99.99.99.99 115Browser/99.99.99.99").header("Accept", "application/json, text/plain, */*").header("Content-Type", "application/x-www-form-urlencoded").header("Referer", "https://115.com/").post(formBody.toRequestBody("application/x-www-form-urlencoded".toMediaTypeOrNull())).build()
                val resp = client.newCall(req).execute()
                val bodyStr = resp.body?.string() ?: ""
                if (bodyStr.trimStart().startsWith("<")) { safePost { onResult("{\"state\":false,\"error_msg\":\"115服务器出错\"}") }; return@thread }
                safePost { onResult(bodyStr) }
            } catch (e: Exception) { android.util.Log.e("DNZ", "getOfflineTasks error: ${e.message}"); safePost { onResult("{\"state\":false,\"error_msg\":\"获取任务列表失败\"}") } }
        }
    }

    // 离线提交 → 轮询任务状态 → 完成后定位文件
    fun executeOfflineAndPlay(linkUrl: String, cid: String, onProgress: (String) -> Unit, onComplete: (Boolean, String, String, String) -> Unit) {
        // Submits the link like executeOffline, then polls the task list until the matching task
        // is finished or failed or time runs out. It finally searches folder cid for the finished
        // file to report its pick code and name.
        thread {
            try {
                var uid = SessionManager.uid
                // Unlike executeOffline, a malformed cookie entry here stops the UID search
                // instead of aborting the whole parse.
                if (uid.isEmpty()) { val ca = SessionManager.cookies115; try { val c = JSONArray(ca); for (k in 0 until c.length()) { try { if (c.getJSONObject(k).getString("name") == "UID") { uid = c.getJSONObject(k).getString("value"); break } } catch (_: Exception) { break } } } catch (_: Exception) {} }
                if (uid.isEmpty()) { safePost { onComplete(false, "", "", "未登录") }; return@thread }
                // magnet infoHash
                val infoHash = Regex("""btih:([A-Fa-f0-9]+)""", RegexOption.IGNORE_CASE).find(linkUrl)?.groupValues?.getOrNull(1) ?: ""
                android.util.Log.e("DNZ", "executeOfflineAndPlay uid=$uid infoHash=$infoHash link=${linkUrl.take(80)} cid=$cid")
                // 1. 提交离线任务
                val formBody = "ac=add_task_urls&url=${java.net.URLEncoder.encode(linkUrl, "UTF-8")}&uid=${java.net.URLEncoder.encode(uid, "UTF-8")}&wp_path_id=${java.net.URLEncoder.encode(cid, "UTF-8")}"
                val req = Request.Builder().url("https://lixian.115.com/web/lixian/").header("User-Agent", "Mozilla/5.0 115disk/99.99.99.99 115Browser/99.99.99.99").header("Accept", "application/json, text/plain, */*").header("Content-Type", "application/x-www-form-urlencoded").header("Referer", "https://115.com/").post(formBody.toRequestBody("application/x-www-form-urlencoded".toMediaTypeOrNull())).build()
                val addResp = client.newCall(req).execute()
                val addBody = addResp.body?.string() ?: ""
                val addTrimmed = addBody.trimStart()
                if (addTrimmed.startsWith("<") || addTrimmed.contains("<html")) { safePost { onComplete(false, "", "", "115服务器出错，请重试") }; return@thread }
                // A reply that is not JSON is passed to the caller verbatim as the error text.
                try { val addJson = JSONObject(addBody); if (!addJson.optBoolean("state")) { safePost { onComplete(false, "", "", addJson.optString("error_msg", addJson.optString("error", "提交失败"))) }; return@thread }
                } catch (_: Exception) { safePost { onComplete(false, "", "", addBody) }; return@thread }
                safePost { onProgress("已提交，正在下载中") }
                android.util.Log.e("DNZ", "executeOfflineAndPlay submitted OK, starting poll")
                // 2. 轮询任务状态（3秒，约6分钟超时）
                for (attempt in 1..120) {
                    Thread.sleep(3000)
                    try {
                        val pollForm = "ac=task_lists&page=1&uid=${java.net.URLEncoder.encode(uid, "UTF-8")}"
                        val pollReq = Request.Builder().url("https://lixian.115.com/web/lixian/").header("User-Agent", "Mozilla/5.0 115disk/99.99.99.99 115Browser/99.99.99.99").header("Accept", "application/json, text/plain, */*").header("Content-Type", "application/x-www-form-urlencoded").header("Referer", "https://115.com/").post(pollForm.toRequestBody("application/x-www-form-urlencoded".toMediaTypeOrNull())).build()
                        val pollResp = client.newCall(pollReq).execute()
                        val pollBody = pollResp.body?.string() ?: ""
                        if (pollBody.trimStart().startsWith("<")) continue
                        val pollJson = JSONObject(pollBody)
                        // The task array may be under tasks or data; if neither is present, this
                        // poll is skipped.
                        val tasks = pollJson.optJSONArray("tasks") ?: pollJson.optJSONArray("data")
                        if (tasks == null) { android.util.Log.e("DNZ", "executeOfflineAndPlay poll ${attempt}: no tasks array"); continue }
                        for (i in 0 until tasks.length()) {
                            val task = tasks.getJSONObject(i)
                            // match by info_hash or url containing the start of linkUrl
                            val matched = if (infoHash.isNotEmpty()) { task.optString("info_hash", "").equals(infoHash, ignoreCase = true) } else { task.optString("url", "").contains(linkUrl.take(40)) }
                            if (!matched) continue
                            // A missing status reads as -1, which the check below treats as
                            // failure.
                            val status = task.optInt("status", -1)
                            val name = task.optString("name", task.optString("file_name", ""))
                            android.util.Log.e("DNZ", "executeOfflineAndPlay poll ${attempt}: status=$status percent=${task.optInt("percent",0)} name=$name")
                            // A status of 2 is treated as finished; after it the thread ends
                            // whether or not the file is found.
                            if (status == 2) {
                                safePost { onProgress("里面有资源，正在播放") }
                                android.util.Log.e("DNZ", "executeOfflineAndPlay DONE, searching folder cid=$cid for name=$name")
                                // 3. 扫描离线目录找到文件
                                var foundPc = ""
                                try {
                                    // Only the first 100 entries of cid are searched.
                                    val fResp = apiGet("https://webapi.115.com/files?cid=${java.net.URLEncoder.encode(cid, "UTF-8")}&limit=100&format=json")
                                    if (!fResp.trimStart().startsWith("<")) {
                                        val fArr = JSONObject(fResp).optJSONArray("data")
                                        if (fArr != null) {
                                            for (j in 0 until fArr.length()) {
                                                val fi = fArr.getJSONObject(j)
                                                val fn = fi.optString("n", fi.optString("file_name", ""))
                                                // Names are normalized as in the share fallback
                                                // (ASCII letters, digits and CJK ideographs,
                                                // lowercased) and match when either contains the
                                                // other. An empty task name therefore matches the
                                                // first entry.
                                                if (fn.replace(Regex("[^a-zA-Z0-9\\u4e00-\\u9fff]"), "").lowercase().contains(name.replace(Regex("[^a-zA-Z0-9\\u4e00-\\u9fff]"), "").lowercase()) ||
                                                    name.replace(Regex("[^a-zA-Z0-9\\u4e00-\\u9fff]"), "").lowercase().contains(fn.replace(Regex("[^a-zA-Z0-9\\u4e00-\\u9fff]"), "").lowercase())) {
                                                    foundPc = fi.optString("pc", fi.optString("pick_code", ""))
                                                    android.util.Log.e("DNZ", "executeOfflineAndPlay found file pc=$foundPc fn=$fn")
                                                    break
                                                }
                                            }
                                        }
                                    }
                                } catch (e: Exception) { android.util.Log.e("DNZ", "executeOfflineAndPlay folder search error: ${e.message}") }
                                if (foundPc.isEmpty()) { safePost { onComplete(false, "", "", "未在离线目录找到已完成文件") }; return@thread }
                                safePost { onComplete(true, foundPc, name, "") }
                                return@thread
                            }
                            // Any status other than 2 or -1 counts as still downloading.
                            if (status == -1) { safePost { onComplete(false, "", "", "离线下载失败") }; return@thread }
                            // still downloading, update progress
                            safePost { onProgress("里面有资源，正在下载中") }
                            // Only the first matching task is examined in each poll.
                            break
                        }
                    } catch (e: Exception) { android.util.Log.e("DNZ", "executeOfflineAndPlay poll $attempt error: ${e.message}") }
                }
                // Reached only after all 120 polls passed without a finished or failed task.
                safePost { onComplete(false, "", "", "下载超时，请稍后刷新") }
            } catch (e: Exception) { android.util.Log.e("DNZ", "executeOfflineAndPlay exception: ${e.message}", e); safePost { onComplete(false, "", "", e.message ?: "unknown error") } }
        }
    }


    // 清空离线任务
    fun clearOfflineTasks(onResult: (Boolean, String) -> Unit) {
        thread {
            try {
                // Only SessionManager.uid is used here, without the UID-cookie fallback of the
                // other offline calls. A reply that is not JSON makes JSONObject throw, and the
                // exception message becomes the error text.
                val uid = SessionManager.uid
                if (uid.isEmpty()) { safePost { onResult(false, "未登录") }; return@thread }
                val formBody = "uid=${uid}&flag=0"
                val dlReq = Request.Builder()
                    .url("https://lixian.115.com/web/lixian/?ct=lixian&ac=task_clear")
                    .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36").header("Content-Type", "application/x-www-form-urlencoded").header("Referer", "https://115.com/")
                    .method("POST", formBody.toRequestBody("application/x-www-form-urlencoded".toMediaTypeOrNull())).build()
                val body = client.newCall(dlReq).execute().use { it.body?.string() ?: "" }
                android.util.Log.e("DNZ", "clearOfflineTasks resp=${body.take(200)}")
                val json = JSONObject(body)
                if (json.optBoolean("state")) { safePost { onResult(true, "") } }
                else { safePost { onResult(false, json.optString("error_msg", json.optString("error", "清空失败"))) } }
            } catch (e: Exception) { android.util.Log.e("DNZ", "clearOfflineTasks error: ${e.message}"); safePost { onResult(false, e.message ?: "unknown error") } }
        }
    }

    /**
     * Creates folderName under pid 0. On success the callback's string is the new folder's cid,
     * and on failure it is error text; an HTML reply counts as failure.
     */
    fun createFolder(folderName: String, onResult: (Boolean, String) -> Unit) {
        thread {
            try {
                val formBody = "cname=${java.net.URLEncoder.encode(folderName, "UTF-8")}&pid=0"
                val req = Request.Builder().url("https://webapi.115.com/files/add").header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/125.0.0.0 Safari/537.36").header("Accept", "application/json, text/plain, */*").header("Content-Type", "application/x-www-form-urlencoded").header("Referer", "https://115.com/").post(formBody.toRequestBody("application/x-www-form-urlencoded".toMediaTypeOrNull())).build()
                val resp = client.newCall(req).execute()
                val bodyStr = resp.body?.string() ?: ""
                val trimmed = bodyStr.trimStart()
                if (trimmed.startsWith("<") || trimmed.contains("<html")) { safePost { onResult(false, "115服务器出错，请重试") }; return@thread }
                val json = JSONObject(bodyStr)
                if (json.optBoolean("state")) { safePost { onResult(true, json.optString("cid", "")) } } else { safePost { onResult(false, json.optString("error_msg", json.optString("error", "创建文件夹失败"))) } }
            } catch (e: Exception) { safePost { onResult(false, e.message ?: "unknown error") } }
        }
    }

    // 递归列出文件夹内所有文件的 fid
    fun listFilesByCid(cid: String): List<String> {
        // Blocking. It pages through cid 500 entries at a time, collecting the fid of each entry
        // whose fc is "1" and recursing into the cid of any other entry, skipping cid itself. With
        // a count of 1200 it fetches offsets 0, 500 and 1000. An empty or HTML page or an
        // exception returns what was collected so far, so an empty list can also mean an error.
        val allFids = mutableListOf<String>()
        try {
            var offset = 0
            do {
                val resp = apiGet("https://webapi.115.com/files?aid=1&cid=$cid&o=file_name&asc=1&offset=$offset&show_dir=1&limit=500&format=json")
                if (resp.isEmpty() || resp.trimStart().startsWith("<")) return allFids
                val json = JSONObject(resp)
                val list = json.optJSONArray("data") ?: return allFids
                for (i in 0 until list.length()) {
                    val item = list.getJSONObject(i)
                    if (item.optString("fc", "") == "1") {
                        val fid = item.optString("fid", ""); if (fid.isNotEmpty()) allFids.add(fid)
                    } else {
                        val subCid = item.optString("cid", "")
                        if (subCid.isNotEmpty() && subCid != cid) allFids.addAll(listFilesByCid(subCid))
                    }
                }
                // Paging stops once offset reaches the reported count or a page comes back empty.
                offset += 500
            } while (offset < json.optInt("count", 0) && list.length() != 0)
        } catch (e: Exception) { android.util.Log.e("DNZ", "listFilesByCid error: ${e.message}") }
        return allFids
    }

    /**
     * Moves one fid into targetCid on a new thread and reports the reply's state on the UI thread.
     * It reports false for an HTML reply, a non-JSON reply or a network failure.
     */
    fun moveFile(fid: String, targetCid: String, onResult: (Boolean) -> Unit) {
        thread {
            try {
                val formBody = "fid[0]=${fid}&pid=${targetCid}"
                val req = Request.Builder().url("https://webapi.115.com/files/move").header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/125.0.0.0 Safari/537.36").header("Accept", "application/json, text/plain, */*").header("Content-Type", "application/x-www-form-urlencoded").header("Referer", "https://115.com/").post(formBody.toRequestBody("application/x-www-form-urlencoded".toMediaTypeOrNull())).build()
                val resp = client.newCall(req).execute()
                val bodyStr = resp.body?.string() ?: ""
                if (bodyStr.trimStart().startsWith("<")) { safePost { onResult(false) }; return@thread }
                safePost { onResult(JSONObject(bodyStr).optBoolean("state")) }
            } catch (_: Exception) { safePost { onResult(false) } }
        }
    }

    /**
     * Posts one id to the rb/delete endpoint and reports like moveFile. The share transfer passes
     * the temporary folder's cid here and ignores the result.
     */
    fun rbDelete(fid: String, onResult: (Boolean) -> Unit) {
        thread {
            try {
                val formBody = "fid[0]=${fid}"
                val req = Request.Builder().url("https://webapi.115.com/rb/delete").header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/125.0.0.0 Safari/537.36").header("Accept", "application/json, text/plain, */*").header("Content-Type", "application/x-www-form-urlencoded").header("Referer", "https://115.com/").post(formBody.toRequestBody("application/x-www-form-urlencoded".toMediaTypeOrNull())).build()
                val resp = client.newCall(req).execute()
                val bodyStr = resp.body?.string() ?: ""
                if (bodyStr.trimStart().startsWith("<")) { safePost { onResult(false) }; return@thread }
                safePost { onResult(JSONObject(bodyStr).optBoolean("state")) }
            } catch (_: Exception) { safePost { onResult(false) } }
        }
    }

    /**
     * Generic request from the page, limited to the allowed origins. The reply is always a JSON
     * object {status, ok, body}, where status 0 marks a rejected URL or an exception.
     */
    @JavascriptInterface fun httpRequest(url: String, method: String, headersJson: String, body: String): String {
        if (!isUrlAllowed(url)) return """{"status":0,"ok":false,"body":"URL not allowed"}"""
        return try {
            var contentType = "application/json; charset=utf-8"
            val reqBuilder = Request.Builder().url(url)
            // Content-Type is held back and only applied together with a body. Other headers with
            // non-empty values are set as given. A headers string that is not a JSON object is
            // ignored entirely, and a failing entry skips the rest.
            if (headersJson.isNotEmpty() && headersJson != "{}") { try { val headers = JSONObject(headersJson); for (key in headers.keys()) { val value = headers.getString(key); if (key.equals("Content-Type", ignoreCase = true)) { if (value.isNotEmpty()) contentType = value } else if (value.isNotEmpty()) reqBuilder.header(key, value) } } catch (_: Exception) {} }
            // A body is only attached for POST or PUT. Any other method, or an empty body, leaves
            // the builder's default GET.
            if (body.isNotEmpty() && method.uppercase() in setOf("POST", "PUT")) { reqBuilder.method(method.uppercase(), body.toRequestBody(contentType.toMediaTypeOrNull())); reqBuilder.header("Content-Type", contentType) }
            // In the catch below, the message is escaped by hand, backslashes first so the later
            // escapes are not doubled: a"b becomes a\"b inside the body string.
            client.newCall(reqBuilder.build()).execute().use { resp -> val respBody = resp.body?.string() ?: ""; JSONObject().put("status", resp.code).put("ok", resp.isSuccessful).put("body", respBody).toString() }
        } catch (e: Exception) { """{"status":0,"ok":false,"body":"${(e.message ?: "unknown error").replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r")}"}""" }
    }

    /**
     * State shared by every NativeBridge instance: the cookie cache, its lock, the jar and the one
     * OkHttp client that all requests in this class use.
     */
    companion object {
        // ── Cookie jar: persists 115 cookies and the backend session cookie ──
        @Volatile private var cachedCookies: List<Cookie>? = null
        /**
         * Guards both jar methods and invalidateCookies. JVM monitors are reentrant, so
         * saveFromResponse can call loadForRequest while already holding the lock.
         */
        private val cookieLock = Any()
        private val cookieJar = object : CookieJar {
            // Hosts fall into two groups: 115.com with its subdomains, and the hosts given by
            // EchoShield.getString(8) as a suffix and getString(21) as an exact name. All other
            // hosts get no cookies.
            override fun loadForRequest(url: HttpUrl): List<Cookie> = synchronized(cookieLock) { try {
                val eb = EchoShield.getString(8) ?: ""
                val gateway = EchoShield.getString(21) ?: ""
                val is115 = url.host.endsWith(".115.com") || url.host == "115.com"
                val isEcho = (eb.isNotEmpty() && url.host.endsWith(eb)) || (gateway.isNotEmpty() && url.host == gateway)
                if (!is115 && !isEcho) return@synchronized emptyList()
                // These hosts get only one cookie, named by EchoShield.getString(9) and carrying
                // SessionManager.sessionCookie, and none while that value is empty.
                if (isEcho) {
                    val session = SessionManager.sessionCookie
                    val cn = EchoShield.getString(9) ?: ""
                    return@synchronized if (session.isNotEmpty()) listOf(
                        Cookie.Builder().domain(EchoShield.getString(21) ?: "")
                            .path("/").name(cn).value(session).build()
                    ) else emptyList()
                }
                // 115 cookies
                cachedCookies?.let { if (it.isNotEmpty()) return@synchronized it }
                // On a cache miss the list is rebuilt from storage, with each path defaulting to
                // "/" and each domain forced to "115.com". An unparsable store yields no cookies
                // and does not fall back to the WebView.
                val stored = SessionManager.cookies115
                if (stored != "[]") {
                    try {
                        val arr = JSONArray(stored)
                        val result = (0 until arr.length()).map { i ->
                            val obj = arr.getJSONObject(i)
                            val p = obj.optString("path", "/")
                            val nm = obj.getString("name")
                            val vl = obj.getString("value")
                            Cookie.Builder().domain("115.com").path(p).name(nm).value(vl).build()
                        }
                        cachedCookies = result
                        return@synchronized result
                    } catch (_: Exception) { cachedCookies = null; return@synchronized emptyList() }
                }
                // Storage holds "[]", so cookies are taken from the WebView: the first occurrence
                // of a name wins, and names and values are trimmed.
                val cm = CookieManager.getInstance()
                val domains = arrayOf("https://115.com", "https://qrcodeapi.115.com", "https://passportapi.115.com", "https://webapi.115.com", "https://my.115.com")
                val names = mutableSetOf<String>()
                val list = mutableListOf<Cookie>()
                for (domain in domains) {
                    val cookies = cm.getCookie(domain) ?: ""
                    for (item in cookies.split("; ")) {
                        val eq = item.indexOf('='); if (eq <= 0) continue
                        val n = item.substring(0, eq).trim()
                        if (!names.add(n)) continue
                        list.add(Cookie.Builder().domain("115.com").path("/").name(n).value(item.substring(eq + 1).trim()).build())
                    }
                }
                // An empty result is cached too, but the cache check above ignores an empty list,
                // so the next request scans again.
                cachedCookies = list
                list
            } catch (_: Exception) { emptyList() }
            }  // end synchronized
            // For the EchoShield hosts, only a non-empty cookie with the getString(9) name is
            // kept, through SessionManager.saveSession; all their other cookies are dropped.
            override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) { synchronized(cookieLock) { try {
                val eb = EchoShield.getString(8) ?: ""
                val gateway = EchoShield.getString(21) ?: ""
                val isEchoLocal = (eb.isNotEmpty() && url.host.endsWith(eb)) || (gateway.isNotEmpty() && url.host == gateway)
                if (isEchoLocal) { for (c in cookies) { if (c.name == (EchoShield.getString(9) ?: "")) { if (c.value.isNotEmpty()) SessionManager.saveSession(c.value) } }; return }
                val is115 = url.host.endsWith(".115.com") || url.host == "115.com"
                if (!is115) return
                // merge with existing, update only received
                val existing = loadForRequest(url).toMutableList()
                for (c in cookies) {
                    existing.removeAll { it.name == c.name }
                    val normalized = Cookie.Builder().domain("115.com").path(c.path).name(c.name).value(c.value).build()
                    existing.add(normalized)
                }
                cachedCookies = existing
                val arr = JSONArray()
                for (c in existing) arr.put(JSONObject().put("name", c.name).put("value", c.value))
                SessionManager.saveCookies115(arr.toString())
            } catch (_: Exception) {} } }
        }
        /**
         * The 15 s connect and read timeouts bound every blocking call made by the bridge, and
         * redirects are followed automatically.
         */
        val client: OkHttpClient = OkHttpClient.Builder()
            .cookieJar(cookieJar)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .followRedirects(true)
            .build()
        /**
         * Drops the cache under the lock so the next request reloads cookies from storage or the
         * WebView.
         */
        fun invalidateCookies() { synchronized(cookieLock) { cachedCookies = null } }
    }
}
