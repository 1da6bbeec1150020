package com.peltania.phone

import android.util.Log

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
            try {
                // Waits 2 s before the second attempt and 4 s before the third.
                if (retry > 0) delay(retry * 2000L)
                val req = Request.Builder().url(downloadUrl)
                    .header("Range", "bytes=$start-$end").build()
                downloadClient.newCall(req).execute().use { resp ->
                    if (resp.code != 206 && resp.code != 200) throw Exception("HTTP ${resp.code}")
                    val inputStream = resp.body?.byteStream() ?: throw Exception("empty")
                    val buf = ByteArray(256 * 1024)  // 256KB buffer
                    // Holding the lock keeps each seek and its writes together across threads.
                    synchronized(raf) {
                        raf.seek(start)
                        var n: Int
                        while (inputStream.read(buf).also { n = it } != -1) {
                            raf.write(buf, 0, n)
                            totalDownloaded.addAndGet(n.toLong())
                        }
                    }
                }
                success = true
                break  // 成功，跳出重试循环
            } catch (e: Exception) {
                Log.w("EchoOTA", "Chunk $threadId attempt $retry: ${e.message}")
            }
        }
        results[threadId] = success
    }
