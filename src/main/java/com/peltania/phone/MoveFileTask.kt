/*
 * Moves one file into the folder targetCid through a POST to the web API. The result reaches
 * onResult only through bridge.safePost: a MoveFileResult carries the parsed outcome, and a
 * MoveFileFailed is posted if any step throws.
 */
package com.peltania.phone

import java.net.URLEncoder

import org.json.JSONObject

internal class MoveFileTask(
    private val targetCid: String,
    private val fid: String,
    private val bridge: NativeBridge,
    private val onResult: (ok: Boolean) -> Unit,
) : () -> Unit {
    override fun invoke() {
        try {
            // fid%5B0%5D is the URL-encoded form of fid[0]. The fid value is encoded, but
            // targetCid is inserted as it is.
            val body = "pid=$targetCid&fid%5B0%5D=${URLEncoder.encode(fid, "UTF-8")}"
            val resp = bridge.apiPost("https://webapi.115.com/files/move", body)
            // A reply that isn't JSON, or has no boolean state, counts as false.
            val ok = try { JSONObject(resp).optBoolean("state") } catch (_: Exception) { false }
            bridge.safePost(MoveFileResult(onResult, ok))
        } catch (_: Exception) {
            bridge.safePost(MoveFileFailed(onResult))
        }
    }
}
