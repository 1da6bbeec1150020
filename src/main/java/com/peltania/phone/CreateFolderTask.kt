/*
 * Creates a folder named folderName under parent id 0 with a form POST through bridge.apiPost. The
 * JSON reply is sorted into success or failure, and one of the CreateFolder result objects is
 * handed to bridge.safePost to call onResult.
 */
package com.peltania.phone

import java.net.URLEncoder

import org.json.JSONObject

internal class CreateFolderTask(
    private val folderName: String,
    private val bridge: NativeBridge,
    private val onResult: (Boolean, String) -> Unit
) : () -> Unit {
    override fun invoke() {
        try {
            // endpoint /files/add, params: pid + cname
            val params = "pid=0&cname=${URLEncoder.encode(folderName, "UTF-8")}"
            val resp = bridge.apiPost("https://webapi.115.com/files/add", params)
            val data = JSONObject(resp)
            val cid = data.optString("cid", "")
            // Success needs both a non-empty cid and a true state, so a reply with state true but
            // no cid is still reported as a failure.
            if (cid.isNotEmpty() && data.optBoolean("state")) {
                bridge.safePost(CreateFolderSuccess(onResult, cid))
            } else {
                // The error text falls back from error to message to a fixed default.
                bridge.safePost(CreateFolderFailed(onResult, data.optString("error", data.optString("message", "创建失败"))))
            }
        } catch (e: Exception) { bridge.safePost(CreateFolderError(onResult, e)) }
    }
}
