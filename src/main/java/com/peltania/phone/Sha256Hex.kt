/*
 * Reads the whole file into memory and returns its SHA-256 digest as 64 lowercase hex characters.
 */
package com.peltania.phone

import java.io.File
import java.security.MessageDigest

internal fun sha256Hex(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(file.readBytes())
        return digest.joinToString("") { "%02x".format(it) }
    }
