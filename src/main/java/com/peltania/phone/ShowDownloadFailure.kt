/*
 * Sets the error phase with a status asking the user to check the network and retry.
 */
package com.peltania.phone

internal fun MainActivity.showDownloadFailure() {
        downloadPhase = "error"
        downloadStatus = "下载失败，请检查网络后重试"
    }
