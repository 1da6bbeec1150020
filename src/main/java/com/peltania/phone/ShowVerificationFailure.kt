/*
 * Sets the error phase with a status saying the file check failed.
 */
package com.peltania.phone

internal fun MainActivity.showVerificationFailure() {
            downloadPhase = "error"
            downloadStatus = "文件校验失败，请重试"
        }
