/*
 * Clears MainActivity's downloadPhase by setting it to an empty string.
 */
package com.peltania.phone

internal fun MainActivity.clearPhaseFirst() {
    downloadPhase = ""  // clear
    }
