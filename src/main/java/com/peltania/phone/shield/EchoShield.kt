package com.peltania.phone.shield

import android.util.Log

/**
 * EchoShield — JNI wrapper for the native shield library, with a Kotlin
 * fallback used when the native library is unavailable.
 */
object EchoShield {

    private const val TAG = "EchoShield"

    /** Singleton init — loads the native library once. */
    @Synchronized
    fun init() {
        // Repeat calls after any completed init return here, so the library loads and nativeInit
        // runs at most once.
        if (initialized) return
        try {
            System.loadLibrary("peltania_shield")
            // If loading or nativeInit throws a LinkageError, the catch below selects the
            // fallback. Any other exception escapes with initialized still false, so a later
            // init() tries again.
            nativeInit()
            // Set only after nativeInit returns, so the wrappers never call native methods on a
            // half-initialised library.
            useNative = true
            initialized = true
            Log.i(TAG, "Shield initialized OK (native)")
        } catch (e: LinkageError) {
            // Native shield failed — fall back to Kotlin-level implementations.
            Log.w(TAG, "Native library failed to load, using Kotlin fallback: ${e.message}")
            useNative = false
            // Marked initialized even on failure, so the fallback choice is final for the process.
            initialized = true
        }
    }

    /** Returns true if the device is a DUOBO device. */
    val isDuoboDevice: Boolean
        get() = if (useNative) {
            // Each wrapper catches only Exception subclasses; an Error thrown by the native call
            // reaches the caller instead of the fallback.
            try { nativeIsDuoboDevice() } catch (e: Exception) { EchoShieldFallback.isDuoboDevice() }
        } else EchoShieldFallback.isDuoboDevice()

    /** HMAC signing secret. */
    val hmacSecret: String?
        get() = if (useNative) {
            try { nativeGetSecret() } catch (e: Exception) { EchoShieldFallback.getHmacSecret() }
        } else EchoShieldFallback.getHmacSecret()

    /** API base URL. */
    val apiBase: String?
        get() = if (useNative) {
            try { nativeGetApiBase() } catch (e: Exception) { EchoShieldFallback.getApiBase() }
        } else EchoShieldFallback.getApiBase()

    /** Retrieve an obfuscated string by ID. */
    fun getString(id: Int): String? = if (useNative) {
        try { nativeGetString(id) } catch (e: Exception) { EchoShieldFallback.getString(id) }
    } else EchoShieldFallback.getString(id)

    /** HMAC signature of data with the given key. */
    fun hmacSign(data: String, key: String): String? = if (useNative) {
        try { nativeHmacSign(data, key) } catch (e: Exception) {
            EchoShieldFallback.hmacSign(data, key)
        }
    } else EchoShieldFallback.hmacSign(data, key)

    // ─── Anti-Tamper ───

    /** Returns true if a debugger is detected. */
    val isDebugged: Boolean get() = if (useNative) try { nativeIsDebugged() } catch (e: Exception) { false } else false

    /** Returns true if Frida instrumentation is detected. */
    val isFridaDetected: Boolean get() = if (useNative) try { nativeIsFridaDetected() } catch (e: Exception) { false } else false

    /** Returns true if the device is an emulator. */
    val isEmulator: Boolean get() = if (useNative) try { nativeIsEmulator() } catch (e: Exception) { false } else false

    /** Returns true if the device is rooted. */
    val isRooted: Boolean get() = if (useNative) try { nativeIsRooted() } catch (e: Exception) { false } else false

    /** P-115 encrypt the given data. */
    fun p115Encrypt(data: String): String? = if (useNative) {
        try { nativeP115Encrypt(data) } catch (e: Exception) { EchoShieldFallback.p115Encrypt(data) }
    } else EchoShieldFallback.p115Encrypt(data)

    /** P-115 decrypt the given base64 cipher. */
    fun p115Decrypt(cipherB64: String): String? = if (useNative) {
        try { nativeP115Decrypt(cipherB64) } catch (e: Exception) { EchoShieldFallback.p115Decrypt(cipherB64) }
    } else EchoShieldFallback.p115Decrypt(cipherB64)

    /** Verifies the app signature. */
    fun checkSignature(): Boolean = if (useNative) {
        // The anti-tamper checks above have no fallback; without the native library they always
        // report false.
        try { nativeCheckSignature() } catch (e: Exception) { EchoShieldFallback.checkSignature() }
    } else EchoShieldFallback.checkSignature()

    // ─── Native methods ───

    @JvmStatic private external fun nativeInit()
    @JvmStatic external fun nativeIsDuoboDevice(): Boolean
    @JvmStatic external fun nativeGetSecret(): String
    @JvmStatic external fun nativeGetApiBase(): String
    @JvmStatic external fun nativeGetString(id: Int): String
    @JvmStatic external fun nativeHmacSign(data: String, key: String): String
    @JvmStatic external fun nativeIsDebugged(): Boolean
    @JvmStatic external fun nativeIsFridaDetected(): Boolean
    @JvmStatic external fun nativeIsEmulator(): Boolean
    @JvmStatic external fun nativeIsRooted(): Boolean
    @JvmStatic external fun nativeP115Encrypt(data: String): String
    @JvmStatic external fun nativeP115Decrypt(cipherB64: String): String
    @JvmStatic external fun nativeCheckSignature(): Boolean

    /**
     * Written only inside the synchronized init(); volatile lets getters on other threads see the
     * result without taking the lock.
     */
    @Volatile
    private var initialized = false

    /**
     * False until init() succeeds, so every call made before init() uses EchoShieldFallback.
     */
    @Volatile
    private var useNative = false
}
