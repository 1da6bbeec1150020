/*
 * Sets the success phase and full progress, waits 600 ms, clears the phase, then passes the file
 * to installApk.
 */
package com.peltania.phone

import java.io.File

import kotlinx.coroutines.delay

internal suspend fun MainActivity.finishDownload(file: File) {
        downloadPhase = "success"
        downloadProgress = 1f
        downloadStatus = "下载完成，正在安装..."
        delay(600)
        downloadPhase = ""
        installApk(file)
    }
