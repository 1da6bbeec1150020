/*
 * Sends onProgress a fixed label with t's percent, which optInt turns to 0 when missing or
 * unreadable.
 */
package com.peltania.phone

import org.json.JSONObject

private class OfflinePlayDownloadPercent(private val onProgress: (String) -> Unit, private val t: JSONObject) :
    () -> Unit {
    override fun invoke() {
        onProgress("下载中 ${t.optInt("percent", 0)}%")
    }
}
