package com.peltania.phone

private class OfflinePlayDownloadPercent(private val onProgress: (String) -> Unit, private val t: org.json.JSONObject) :
    kotlin.jvm.functions.Function0<Unit> {
    override fun invoke() {
        // A missing percent field shows as 0% rather than failing.
        onProgress("下载中 ${t.optInt("percent", 0)}%")
    }
}
