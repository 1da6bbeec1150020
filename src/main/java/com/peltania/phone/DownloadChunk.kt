package com.peltania.phone

import android.util.Log

import java.io.InputStream
import java.io.RandomAccessFile
import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.delay

import okhttp3.Request

internal suspend fun MainActivity.downloadChunk(
        threadId: Int, chunkSize: Long, totalSize: Long, downloadUrl: String,
        results: BooleanArray, raf: RandomAccessFile,
        totalDownloaded: AtomicLong
    ) {
        // For example, chunkSize 100 and totalSize 250 give thread 2 bytes 200-249.
        val start = threadId * chunkSize
        val end = minOf(start + chunkSize - 1, totalSize - 1)
        // A thread past the end writes nothing and leaves its results entry untouched.
        if (start >= totalSize) return

        var success = false

        for (retry in 0..2) {  // 每个分片最多重试2次
            var written = 0L
            try {
                // Waits 2 s before the second attempt and 4 s before the third.
                if (retry > 0) delay(retry * 2000L)
                val req = Request.Builder().url(downloadUrl)
                    .header("Range", "bytes=$start-$end").build()
                downloadClient.newCall(req).execute().use { resp ->
                    if (resp.code != 206 && resp.code != 200) throw Exception("HTTP ${resp.code}")
                    val inputStream = resp.body?.byteStream() ?: throw Exception("empty")
                    // A 200 answer ignored the Range header and holds the whole file.
                    if (resp.code == 200) inputStream.skipBytes(start)
                    val buf = ByteArray(256 * 1024)  // 256KB buffer
                    var n = 0
                    while (written <= end - start && inputStream.read(buf, 0, minOf(buf.size.toLong(), end - start + 1 - written).toInt()).also { n = it } != -1) {
                        // Holding the lock keeps each seek and its write together across threads.
                        synchronized(raf) {
                            raf.seek(start + written)
                            raf.write(buf, 0, n)
                        }
                        written += n
                        totalDownloaded.addAndGet(n.toLong())
                    }
                }
                success = true
                break  // 成功，跳出重试循环
            } catch (e: Exception) {
                // The next attempt downloads these bytes again.
                totalDownloaded.addAndGet(-written)
                Log.w("EchoOTA", "Chunk $threadId attempt $retry: ${e.message}")
            }
        }
        results[threadId] = success
    }

/** Skips the first [count] bytes of a body, for a chunk whose server sent the whole file. */
internal fun InputStream.skipBytes(count: Long) {
    var left = count
    while (left > 0) {
        val skipped = skip(left)
        if (skipped <= 0) throw Exception("body ended at ${count - left} of $count bytes")
        left -= skipped
    }
}
