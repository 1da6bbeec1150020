/*
 * Submits a download link to the 115 offline-download endpoint so the file is saved into folder
 * cid, blocking the calling thread on the HTTP call. It resolves a UID, sends a form POST with the
 * shared NativeBridge.client, and sorts the reply into HTML, JSON success, JSON error or
 * unparsable text. Each outcome is handed to bridge.safePost as one of the Offline result objects,
 * so onResult gets a success flag, a message and, only on success, an info hash.
 */
package com.peltania.phone

import android.util.Log

import com.peltania.phone.session.SessionManager

import java.net.URLEncoder

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONArray
import org.json.JSONObject

internal class ExecuteOfflineTask(
    private val linkUrl: String,
    private val cid: String,          // wp_path_id
    private val bridge: NativeBridge,
    private val onResult: (success: Boolean, message: String, infoHash: String?) -> Unit
) : () -> Unit {
    override fun invoke() {
        try {
            // Step 1: get UID, falling back to the stored 115 cookies
            var uid = SessionManager.uid
            // The fallback reads cookies115 as a JSON array of objects with name and value fields,
            // and the first entry named UID wins.
            if (uid.isEmpty()) {
                // A malformed cookie store is ignored here, so uid stays empty and the check below
                // reports an expired session.
                try {
                    val arr = JSONArray(SessionManager.cookies115)
                    for (i in 0 until arr.length()) {
                        val c = arr.getJSONObject(i)
                        if (c.getString("name") == "UID") { uid = c.getString("value"); break }
                    }
                } catch (_: Exception) {}
            }
            Log.e("DNZ", "executeOffline uid=$uid link=${linkUrl.take(80)} cid=$cid")
            // Without a UID no request is sent at all.
            if (uid.isEmpty()) { bridge.safePost(OfflineSessionExpiredNoUid(onResult)); return }

            // Step 2: POST to 115 lixian
            val body = "ac=add_task_urls&url=${URLEncoder.encode(linkUrl, "UTF-8")}&wp_path_id=${URLEncoder.encode(cid, "UTF-8")}"
            val apiUrl = "https://lixian.115.com/web/lixian/"
            // Browser-style User-Agent and Referer headers are sent with the URL-encoded form
            // body.
            val request = Request.Builder()
                .url(apiUrl)
                .header("User-Agent", "Mozilla/5.0 115disk/99.99.99.99 115Browser/99.99.99.99")
                .header("Accept", "application/json, text/plain, */*")
                .header("Content-Type", "application/x-www-form-urlencoded")
                .header("Referer", "https://115.com/")
                .post(body.toRequestBody("application/x-www-form-urlencoded".toMediaTypeOrNull()))
                .build()
            val resp = NativeBridge.client.newCall(request).execute()
            // use closes the response after the body is read, and a missing body becomes an empty
            // string.
            val respBody = resp.use { r ->
                val t = r.body?.string() ?: ""
                Log.e("DNZ", "executeOffline lixian HTTP ${r.code} body(len=${t.length}): ${t.take(300)}")
                t
            }
            // A leading "<", an embedded "<html" or a leading doctype counts as an HTML page. The
            // first test already covers the doctype case.
            if (respBody.trimStart().startsWith("<") || respBody.contains("<html") || respBody.trimStart().startsWith("<!DOCTYPE")) {
                // An HTML page instead of JSON means the session expired: clear cookies and report it
                NativeBridge.invalidateCookies()
                bridge.safePost(OfflineSessionExpired(onResult))
                return
            }
            try {
                val data = JSONObject(respBody)
                if (data.optBoolean("state")) {
                    // info_hash comes from the first element of result. A missing array, object or
                    // field gives an empty string, which is still reported as success.
                    val hash = data.optJSONArray("result")?.optJSONObject(0)?.optString("info_hash", "") ?: ""
                    bridge.safePost(OfflineSubmitted(onResult, hash))
                } else {
                    // error_msg is preferred, then error, then a fixed default.
                    val err = data.optString("error_msg", data.optString("error", "提交失败"))
                    bridge.safePost(OfflineSubmitError(onResult, err))
                }
            } catch (e: Exception) {
                // Text that is neither HTML nor valid JSON is passed on raw, and OfflineRawError
                // cuts it to 80 characters.
                bridge.safePost(OfflineRawError(onResult, respBody))
            }
        } catch (e: Exception) {
            // Network and request failures land here. When the message contains "html", a cookie
            // reset is posted before the failure result.
            val errMsg = e.message ?: ""
            if (errMsg.contains("html")) {
                bridge.safePost(OfflineCookieReset())
            }
            bridge.safePost(OfflineFailure(onResult, errMsg))
        }
    }
}
