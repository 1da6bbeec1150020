/*
 * Stores progress as a 0–1 fraction and a status line of downloaded/total MB, speed and ETA.
 */
package com.peltania.phone

/**
 * 更新下载进度 UI（在主线程执行）
 */
fun MainActivity.updateDownloadProgress(
    percentage: Int,
    speedStr: String,
    etaStr: String,
    dlMB: Double,
    totalMB: Double
) {
    downloadProgress = percentage / 100f
    downloadStatus = ("%.1f / %.1f MB   $speedStr   $etaStr".format(dlMB, totalMB))
}
