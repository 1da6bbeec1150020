/*
 * Sets the phase to verifying and shows a file-integrity check status message.
 */
package com.peltania.phone

internal fun MainActivity.markVerifying() {
        downloadPhase = "verifying"
        downloadStatus = "正在校验文件完整性..."
    }
