/*
 * Downloads an update APK in a foreground service and hands it to the system installer. The
 * companion start builds an intent with the URLs, an optional SHA-256 and the version.
 * onStartCommand reads it, and startForeground posts the notification, takes the wake lock and
 * launches one coroutine on scope. That coroutine probes the size with a HEAD request and splits
 * the byte range across parallel async downloads that write into one shared RandomAccessFile. It
 * then checks the length and hash and launches installation. Every path ends in that coroutine's
 * finally, which detaches the notification, stops the service and releases the wake lock, while
 * onDestroy cancels the same work.
 */
package com.peltania.phone

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider

import java.io.File
import java.io.RandomAccessFile
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.Request

/**
 * Foreground service that downloads an APK update in parallel chunks,
 * optionally verifies its SHA-256 and starts the installation.
 *
 * - Foreground notification shows download progress and speed
 * - 4 parallel connections, each downloading a chunk of the file via HTTP Range
 * - A failed chunk is retried up to CHUNK_RETRIES times
 */
class UpdateService : Service() {

    /**
     * Handle of the download coroutine launched in startForeground; onDestroy cancels it.
     */
    private var downloadJob: Job? = null
    /**
     * SupervisorJob keeps a failing child, such as one chunk's async, from cancelling its siblings
     * or the progress job; cancelling scope in onDestroy ends all of them.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private lateinit var wakeLock: PowerManager.WakeLock

    /**
     * One builder is shared by every notification post, so each call inherits fields set earlier;
     * that is why showFailure clears the progress bar with setProgress(0, 0, false).
     */
    private val builder by lazy {
        NotificationCompat.Builder(this, CHANNEL_ID)
    }

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "peltania:ota_download")
        // Not reference-counted, so a single release frees the lock however many times acquire
        // ran; each release is wrapped in try because releasing a lock that is not held throws.
        wakeLock.setReferenceCounted(false)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or a missing apkUrl returns before any work starts; START_NOT_STICKY means
        // the system does not recreate the service after killing it.
        if (intent == null) return START_NOT_STICKY

        val apkUrl = intent.getStringExtra("apkUrl") ?: return START_NOT_STICKY
        val fallbackUrl = intent.getStringExtra("fallbackUrl") ?: ""
        val sha256 = intent.getStringExtra("sha256") ?: ""
        val versionCode = intent.getIntExtra("versionCode", 0)
        val versionName = intent.getStringExtra("versionName") ?: ""

        startForeground(apkUrl, fallbackUrl, sha256, versionCode, versionName)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        downloadJob?.cancel()
        scope.cancel()
        try { wakeLock.release() } catch (_: Exception) {}
        super.onDestroy()
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID, "DNZ 更新", NotificationManager.IMPORTANCE_LOW
            )
            channel.description = "应用更新下载进度"
            val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.createNotificationChannel(channel)
        }
    }

    private fun startForeground(apkUrl: String, fallbackUrl: String, sha256: String, versionCode: Int, versionName: String) {
        // Initial notification
        val notification = builder.setContentTitle("DNZ 更新 v$versionName")
            .setContentText("准备下载...")
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()

        // Runs before any network work, as startForegroundService in start requires the service to
        // enter the foreground promptly.
        startForeground(NOTIFICATION_ID, notification)

        // Acquire wake lock with timeout
        wakeLock.acquire(10 * 60 * 1000L)

        // The timeout of ten minutes frees the wake lock even if this coroutine never reaches its
        // finally.
        downloadJob = scope.launch {
            try {
                // The name carries versionCode, so installApk can delete older update_v files
                // while keeping this one.
                val file = File(filesDir, "update_v${versionCode}.apk")

                // Get file size from server
                val (downloadUrl, totalSize) = getFileSize(apkUrl, fallbackUrl)
                // getFileSize returns -1 unless some URL reports more than 100,000 bytes, so a
                // positive totalSize also keeps the divisions by totalSize in the progress loop
                // away from zero.
                if (totalSize <= 0) {
                    showFailure("无法获取更新文件信息")
                    return@launch
                }

                val success = downloadParallel(file, downloadUrl, totalSize)
                if (!success) {
                    showFailure("下载失败，请检查网络后重试")
                    return@launch
                }

                // Applies the same 100,000-byte floor to the file actually written to disk.
                if (file.length() < 100_000) {
                    file.delete()
                    showFailure("下载文件不完整")
                    return@launch
                }

                // Verify SHA256 if provided
                if (sha256.isNotEmpty()) {
                    updateNotification("正在校验...", 100)
                    val actual = withContext(Dispatchers.IO) {
                        val md = MessageDigest.getInstance("SHA-256")
                        file.inputStream().use { fis ->
                            val buf = ByteArray(8192)
                            var n: Int
                            // read returns -1 at end of stream; the > 0 test also stops on a
                            // zero-byte read.
                            while (fis.read(buf).also { n = it } > 0) md.update(buf, 0, n)
                        }
                        // Each byte becomes two lowercase hex digits, and the comparison below
                        // ignores case, so an uppercase sha256 extra still matches.
                        md.digest().joinToString("") { "%02x".format(it) }
                    }
                    if (!actual.equals(sha256, ignoreCase = true)) {
                        file.delete()
                        showFailure("文件校验失败，请重试")
                        return@launch
                    }
                }

                updateNotification("下载完成，正在安装...", 100)
                installApk(file)
            } catch (_: CancellationException) {
                // Normal cancellation, don't show error
            } catch (e: Exception) {
                // Reached for network or file errors not handled inside the chunks; only the first
                // 50 characters of the message go into the notification.
                Log.e(TAG, "Download error: ${e.message}")
                showFailure("下载出错: ${e.message?.take(50)}")
            } finally {
                // Detaching leaves the last notification, such as a failure message, visible after
                // the service stops.
                stopForeground(STOP_FOREGROUND_DETACH)
                stopSelf()
                try { wakeLock.release() } catch (_: Exception) {}
            }
        }
    }

    /** HEAD request to get file size and find working URL. */
    private suspend fun getFileSize(primaryUrl: String, fallbackUrl: String): Pair<String, Long> {
        // Tries the primary URL, then the fallback; an empty URL, an exception or a size of
        // 100,000 bytes or less moves on to the next one.
        for (url in listOf(primaryUrl, fallbackUrl)) {
            if (url.isEmpty()) continue
            try {
                val response = withContext(Dispatchers.IO) {
                    App.instance.okHttpClient.newCall(
                        Request.Builder().url(url).head().build()
                    ).execute()
                }
                // A missing or non-numeric Content-Length counts as -1, which fails the size test.
                val size = response.header("Content-Length")?.toLongOrNull() ?: -1L
                response.close()
                // Returns the URL that answered, so chunks download from the same host whose size
                // was measured.
                if (size > 100_000) return url to size
            } catch (_: Exception) { continue }
        }
        return "" to -1L
    }

    /**
     * Multi-threaded parallel chunk download with HTTP Range requests.
     *
     * - Splits file into NUM_THREADS equal chunks
     * - Each thread downloads its chunk independently via Range header
     * - A failed chunk is downloaded again, up to CHUNK_RETRIES attempts
     * - Each chunk is written at its offset in a preallocated file
     */
    private suspend fun downloadParallel(file: File, url: String, totalSize: Long): Boolean {
        // For example, a.apk becomes a.apk?_t=<millis>, and a.apk?x=1 becomes
        // a.apk?x=1&_t=<millis>; all chunks share this one timestamp.
        val cacheBust = if (url.contains("?")) "&_t=" else "?_t="
        val downloadUrl = url + cacheBust + System.currentTimeMillis()

        // Ceiling division: a totalSize of 1,000,001 gives chunkSize 250,001, so the ranges are
        // 0-250000, 250001-500001, 500002-750002 and 750003-1000000, the last one clipped by
        // totalSize - 1.
        val chunkSize = (totalSize + NUM_THREADS - 1) / NUM_THREADS
        var downloaded = AtomicLong(0)
        val startTime = System.currentTimeMillis()

        // Preallocate the output file
        if (file.exists()) file.delete()
        val raf = RandomAccessFile(file, "rw")
        // Setting the full length first lets each chunk seek to its own offset, whatever order the
        // writes arrive in.
        raf.setLength(totalSize)

        // Starts true so that a chunk skipped by the start check below still counts as a success.
        val chunkResults = BooleanArray(NUM_THREADS) { true }

        // Progress updater coroutine
        val progressJob = scope.launch {
            while (isActive) {
                delay(500)
                val current = downloaded.get()
                // For example, 250,000 of 1,000,000 bytes gives 25; coerceAtMost stops retried
                // bytes from ever showing more than 100.
                val pct = (100 * current / totalSize).toInt().coerceAtMost(100)
                val elapsed = (System.currentTimeMillis() - startTime) / 1000
                val speed = if (elapsed > 0) current / elapsed else 0L
                val speedStr = when {
                    // For example, 3 MB after 2 seconds is 1,572,864 B/s, which is shown as 1.5
                    // MB/s.
                    speed > 1024 * 1024 -> "%.1f MB/s".format(speed / (1024.0 * 1024))
                    speed > 1024 -> "%.0f KB/s".format(speed / 1024.0)
                    else -> "$speed B/s"
                }
                updateNotification("$pct%  $speedStr", pct)
            }
        }

        val chunks = (0 until NUM_THREADS).map { index ->
            scope.async(Dispatchers.IO) {
                val start = index * chunkSize
                val end = minOf(start + chunkSize - 1, totalSize - 1)
                if (start >= totalSize) return@async

                var retryCount = 0
                var success = false
                // At most CHUNK_RETRIES attempts, waiting 2 s before the second and 4 s before the
                // third.
                while (retryCount < CHUNK_RETRIES && !success) {
                    try {
                        if (retryCount > 0) delay(retryCount * 2000L)
                        downloadChunk(raf, downloadUrl, start, end, downloaded)
                        success = true
                    } catch (e: Exception) {
                        Log.w(TAG, "Chunk $index attempt $retryCount failed: ${e.message}")
                        retryCount++
                    }
                }
                // Each coroutine writes only its own index, so no slot is shared.
                chunkResults[index] = success
            }
        }

        try {
            chunks.awaitAll()
        } finally {
            // Stops progress updates and closes the shared file even if awaiting throws or is
            // cancelled.
            progressJob.cancel()
            raf.close()
        }

        val allSuccess = chunkResults.all { it }
        return allSuccess
    }

    /** Download a single chunk with HTTP Range header. */
    private fun downloadChunk(
        raf: RandomAccessFile,
        url: String,
        start: Long,
        end: Long,
        downloaded: AtomicLong
    ) {
        // Both ends of the range are inclusive, so bytes=0-250000 asks for 250,001 bytes.
        val rangeHeader = "bytes=$start-$end"
        val request = Request.Builder()
            .url(url)
            .header("Range", rangeHeader)
            .build()

        OkHttpClientProvider.downloadClient.newCall(request).execute().use { response ->
            if (response.code != 206 && response.code != 200) {
                throw Exception("HTTP ${response.code}")
            }
            val body = response.body ?: throw Exception("empty body")

            val stream = body.byteStream()
            // A 200 answer ignored the Range header and holds the whole file.
            if (response.code == 200) stream.skipBytes(start)
            val buffer = ByteArray(256 * 1024) // 256KB buffer
            var read = 0
            var pos = start

            try {
                // The read length never passes end, so with pos at end - 99 at most 100 bytes are
                // read, and no chunk writes into its neighbour's range.
                while (pos <= end && stream.read(buffer, 0, minOf(buffer.size.toLong(), end + 1 - pos).toInt()).also { read = it } != -1) {
                    // The lock is held for one seek and its write, so the chunks download in parallel.
                    synchronized(raf) {
                        raf.seek(pos)
                        raf.write(buffer, 0, read)
                    }
                    pos += read
                    downloaded.addAndGet(read.toLong())
                }
            } catch (e: Exception) {
                // The retry downloads these bytes again.
                downloaded.addAndGet(start - pos)
                // Rethrown so that the retry loop in downloadParallel counts the attempt; a chunk
                // starting at 0 that fails at pos 100,000 first removes those 100,000 bytes from
                // the shared total.
                throw e
            }
        }
    }

    private fun installApk(file: File) {
        try {
            // Clean other old APKs
            filesDir.listFiles()?.filter { it.name.startsWith("update_v") && it != file }?.forEach { it.delete() }

            // The content URI uses the authority packageName.fileprovider, and
            // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the file.
            val uri = FileProvider.getUriForFile(this, "${packageName}.fileprovider", file)
            val intent = Intent(Intent.ACTION_INSTALL_PACKAGE).apply {
                data = uri
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // NEW_TASK is needed because a Service context has no task of its own to start an
                // activity in.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "Install failed: ${e.message}")
            // The APK stays in filesDir, because only the size and hash checks delete it.
            showFailure("安装失败，文件已保存")
        }
    }

    private fun updateNotification(text: String, progress: Int) {
        val notification = builder
            .setContentTitle("DNZ 更新")
            .setContentText(text)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setOngoing(true)
            .setProgress(100, progress.coerceIn(0, 100), progress < 0 || progress >= 100)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        nm.notify(NOTIFICATION_ID, notification)
    }

    private fun showFailure(msg: String) {
        val notification = builder
            .setContentTitle("DNZ 更新失败")
            .setContentText(msg)
            .setSmallIcon(android.R.drawable.stat_sys_warning)
            .setOngoing(false)
            .setProgress(0, 0, false)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build()
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        nm.notify(NOTIFICATION_ID, notification)
    }

    companion object {
        private const val TAG = "UpdateService"
        private const val NOTIFICATION_ID = 7758
        private const val CHANNEL_ID = "peltania_update"
        private const val NUM_THREADS = 4
        private const val CHUNK_RETRIES = 3

        /**
         * The entry point for callers; every value passes through intent extras under the same
         * keys that onStartCommand reads.
         */
        fun start(context: Context, apkUrl: String, fallbackUrl: String, sha256: String, versionCode: Int, versionName: String) {
            val intent = Intent(context, UpdateService::class.java).apply {
                putExtra("apkUrl", apkUrl)
                putExtra("fallbackUrl", fallbackUrl)
                putExtra("sha256", sha256)
                putExtra("versionCode", versionCode)
                putExtra("versionName", versionName)
            }
            // From API 26 on, background apps must use startForegroundService, which requires the
            // startForeground call made in onStartCommand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }
    }
}
