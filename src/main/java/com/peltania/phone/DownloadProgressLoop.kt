/*
 * Polls a shared byte counter every 200 ms while the scope is active. From it, it derives percent
 * done, average speed and time remaining, then pushes the formatted values to the activity on the
 * main thread.
 */
package com.peltania.phone

import java.util.concurrent.atomic.AtomicLong
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * 下载进度轮询协程
 *
 * 每 200ms 读取一次 [totalDownloaded]，计算速度/ETA，
 * 切到主线程更新 UI。
 */
suspend fun CoroutineScope.runDownloadProgressLoop(
    activity: MainActivity,
    totalDownloaded: AtomicLong,
    totalSize: Long,
    startTime: Long,
    totalMB: Double
) {
    while (isActive) {
        delay(200)
        val dl = totalDownloaded.get()
        // Multiplying before dividing keeps integer precision, e.g. 30 of 120 bytes gives 25,
        // capped at 100.
        val pct = ((100 * dl) / totalSize).toInt().coerceAtMost(100)
        // Average since start; elapsed seconds are floored to 1, so during the first second speed
        // equals bytes downloaded.
        val speed = dl / max((System.currentTimeMillis() - startTime) / 1000, 1L)
        val speedStr = when {
            speed > 1_048_576 -> "%.1f MB/s".format(speed / 1_048_576.0)
            speed > 1024 -> "%.0f KB/s".format(speed / 1024.0)
            else -> "$speed B/s"
        }
        val dlMB = dl / 1_048_576.0
        val etaSec = if (speed > 0) (totalSize - dl) / speed else 0L
        // E.g. 125 seconds shows as 2分5秒.
        val eta = if (etaSec > 60) "${etaSec / 60}分${etaSec % 60}秒" else "${etaSec}秒"

        withContext(Dispatchers.Main) {
            activity.updateDownloadProgress(pct, speedStr, eta, dlMB, totalMB)
        }
    }
}
