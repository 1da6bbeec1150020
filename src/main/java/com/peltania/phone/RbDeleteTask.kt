/*
 * Deletes one entry with fid through a POST to the web API's rb/delete endpoint. Every outcome
 * goes through bridge.safePost: RbDeleteEmpty for an empty fid, RbDeleteResult with the parsed
 * state, or RbDeleteFailed when an exception is thrown.
 */
package com.peltania.phone

import java.net.URLEncoder

import org.json.JSONObject

internal class RbDeleteTask(
    private val fid: String,
    private val bridge: NativeBridge,
    private val onResult: (ok: Boolean) -> Unit,
) : () -> Unit {
    override fun invoke() {
        try {
            // An empty fid sends no request, and onResult gets false.
            if (fid.isEmpty()) { bridge.safePost(RbDeleteEmpty(onResult)); return }
            val body = "fid%5B0%5D=${URLEncoder.encode(fid, "UTF-8")}"
            val resp = bridge.apiPost("https://webapi.115.com/rb/delete", body)
            // A reply that isn't JSON, or has no boolean state, yields false.
            val ok = try { JSONObject(resp).optBoolean("state") } catch (_: Exception) { false }
            bridge.safePost(RbDeleteResult(onResult, ok))
        } catch (_: Exception) {
            bridge.safePost(RbDeleteFailed(onResult))
        }
    }
}
