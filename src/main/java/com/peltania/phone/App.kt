/*
 * Sets up process-wide state when the app starts: shared HTTP clients, the image loader, a
 * crash-file writer, and a chain of security checks that gates the session and network service.
 * onCreate runs the checks in order and stops at the first failure, which sets initFailed and
 * initErrorMsg and writes a FATAL line to crash_global.txt. A background thread in
 * uploadPendingCrashes then sends any crash files through okHttpClient, whether they come from
 * this launch or an earlier one. instance, set at the very start of onCreate, exposes the clients,
 * imageLoader and echoApi.
 */
package com.peltania.phone

import android.app.Application
import android.os.Build
import android.util.Log
import coil.ImageLoader
import coil.disk.DiskCache
import coil.memory.MemoryCache
import com.peltania.phone.api.EchoApi
import com.peltania.phone.session.SessionManager
import com.peltania.phone.shield.EchoShield
import com.peltania.phone.shield.EchoShieldFallback
import java.util.concurrent.TimeUnit
import okhttp3.Dispatcher
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class App : Application() {
    companion object {
        // Set when a startup check fails; read by the UI to show the error
        var initFailed = false
            private set
        /**
         * User-facing text for the first failing step; it stays empty while initFailed is false.
         */
        var initErrorMsg = ""
            private set

        /**
         * Reading this before onCreate has run throws UninitializedPropertyAccessException.
         */
        lateinit var instance: App
            private set
    }

    /**
     * Assigned only in onCreate when every check passed; reading it after a failed start throws
     * UninitializedPropertyAccessException.
     */
    lateinit var echoApi: EchoApi

    /**
     * Built on first use, and lazy's default synchronized mode means the upload thread and other
     * callers share one client. The 12 s call timeout bounds the whole call, so a slow connect
     * plus a slow read (up to 5 + 8 = 13 s) is still cut off at 12 s.
     */
    val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .dispatcher(Dispatcher().apply {
                // Raise OkHttp's default per-host limit of 5 concurrent requests
                maxRequestsPerHost = 12
                // Cap across all hosts together; requests beyond it wait in the dispatcher's
                // queue.
                maxRequests = 64
            })
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(8, TimeUnit.SECONDS)
            .callTimeout(12, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .followRedirects(true)
            .protocols(listOf(Protocol.HTTP_2, Protocol.HTTP_1_1))
            .build()
    }

    /* ---- Coil image loading ---- */
    // Dedicated OkHttpClient with a 512MB HTTP disk cache for image loading.
    private val coilClient: OkHttpClient by lazy {
        // This is OkHttp's HTTP response cache and is kept apart from coil_cache below, which is
        // Coil's own disk cache.
        val diskCache = java.io.File(cacheDir, "coil_http")
        // 512 × 1024 × 1024 = 536,870,912 bytes.
        val cacheSize = 512L * 1024 * 1024  // 512 MB
        val cache = okhttp3.Cache(diskCache, cacheSize)
        OkHttpClient.Builder()
            .cache(cache)
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .followRedirects(true)
            // Mark poster responses as long-lived and immutable
            // A network interceptor, so that the cache stores the rewritten header.
            .addNetworkInterceptor { chain ->
                val url = chain.request().url.toString()
                // Tests the full URL text, so the segment matches anywhere in it, query string
                // included.
                if (url.contains("/movie_posters/")) {
                    val response = chain.proceed(chain.request())
                    // 31536000 seconds is 365 days; this header replaces whatever Cache-Control
                    // the server sent.
                    response.newBuilder()
                        .header("Cache-Control", "public, max-age=31536000, immutable")
                        .build()
                } else {
                    chain.proceed(chain.request())
                }
            }
            .build()
    }

    /**
     * Uses coilClient, so poster requests go through the interceptor above and its HTTP cache.
     */
    val imageLoader: ImageLoader by lazy {
        ImageLoader.Builder(this)
            .memoryCache {
                MemoryCache.Builder(this)
                    .maxSizePercent(0.15) // 15% of available memory for decoded bitmaps
                    .build()
            }
            .diskCache {
                DiskCache.Builder()
                    .directory(cacheDir.resolve("coil_cache"))
                    .build()
            }
            .okHttpClient(coilClient)
            .build()
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before anything else, so the companion reference is ready for the rest of
        // startup.
        instance = this

        // Persist uncaught crashes before handing them to the previous handler
        // The previous handler is captured before replacing it, so the crash still reaches it
        // after being written to disk.
        val orig = Thread.getDefaultUncaughtExceptionHandler()
        // Each crash overwrites crash_global.txt, so only the latest one is kept until the next
        // upload.
        Thread.setDefaultUncaughtExceptionHandler { thread, exception ->
            val msg = "${exception.javaClass.name}: ${exception.message}\n\n${exception.stackTraceToString().take(5000)}"
            // A failed write is ignored so that the crash still reaches orig.
            try { java.io.File(filesDir, "crash_global.txt").writeText(msg) } catch (_: Exception) {}
            orig?.uncaughtException(thread, exception)
        }

        // Initialize security shield first
        try {
            // If this throws, the later checks are skipped because each one is gated on
            // initFailed.
            EchoShield.init()
        } catch (e: Exception) {
            showStartupError("Shield init failed: " + e.message)
            initFailed = true
            initErrorMsg = "安全模块初始化失败，请重启应用"
        }

        // Each check runs only if nothing failed before it, so initErrorMsg holds the message of
        // the first failure.
        if (!initFailed && !EchoShield.checkSignature()) {
            showStartupError("Signature verification failed")
            initFailed = true
            initErrorMsg = "应用签名校验失败，可能已被篡改"
        }

        // APK 完整性校验
        if (!initFailed && !EchoShieldFallback.verifyApkEntries()) {
            showStartupError("APK integrity check failed")
            initFailed = true
            initErrorMsg = "应用完整性校验失败，可能已被篡改"
        }

        // Session — only run if security checks passed
        if (!initFailed) {
            try {
                // A failure here is written to crash_session.txt but does not set initFailed, so
                // startup goes on without a session.
                SessionManager.init(this)
            } catch (e: Exception) {
                try { java.io.File(filesDir, "crash_session.txt").writeText("Session init: ${e.message}") } catch (_: Exception) {}
            }
        }

        // Transfer history — always init
        try {
            // Runs even after a failed check, unlike the session and network steps.
            TransferHistoryManager.init(this)
        } catch (e: Exception) {
            Log.e("App", "TransferHistoryManager init failed: ${e.message}")
        }

        // Upload any pending crash logs from previous sessions
        uploadPendingCrashes()

        // Network service only if the security checks passed
        if (!initFailed) {
            try {
                // Any exception here marks the start as failed and leaves echoApi unassigned.
                echoApi = EchoApi(this)
            } catch (e: Exception) {
                val msg = "App.onCreate EchoApi: ${e::class.java.name}: ${e.message}\n${e.stackTraceToString().take(800)}"
                try { java.io.File(filesDir, "crash_app.txt").writeText(msg) } catch (_: Exception) {}
                showStartupError(msg)
                initFailed = true
                initErrorMsg = "网络服务初始化失败，请检查网络后重启"
            }
        }

        if (!initFailed) {
            // Silently refresh membership info if logged in
            if (SessionManager.isLoggedIn) {
                // Runs on a background thread so onCreate does not wait for it; any error leaves
                // the cached user info unchanged.
                kotlin.concurrent.thread {
                    try {
                        val resp = echoApi.checkAuth()
                        val user = echoApi.parseUser(resp)
                        if (user != null) {
                            // Only the uid and expiry are cached; a null parse result caches
                            // nothing.
                            SessionManager.cacheUserInfo(user.uid, user.expireAt)
                        }
                    } catch (e: Exception) { /* silent */ }
                }
            }
        }
    }

    /**
     * Overwrites crash_global.txt with a FATAL line, replacing any crash text there that has not
     * yet been uploaded.
     */
    private fun showStartupError(msg: String) {
        try {
            val f = java.io.File(filesDir, "crash_global.txt")
            f.writeText("FATAL: $msg")
        } catch (_: Exception) {}
    }

    /**
     * Called after the checks, so it runs even when a check failed and can send the FATAL text
     * written during this launch.
     */
    private fun uploadPendingCrashes() {
        kotlin.concurrent.thread {
            try {
                val files = arrayOf("crash_global.txt", "crash_app.txt", "crash_delete.txt")
                for (name in files) {
                    val f = java.io.File(filesDir, name)
                    // Missing or empty files are skipped.
                    if (f.exists() && f.length() > 0) {
                        val log = f.readText()
                        // The file is deleted before the POST, so a failed send loses that log.
                        // Any exception also ends the loop and leaves later files for the next
                        // launch.
                        f.delete()
                        val json = JSONObject()
                        json.put("error", log)
                        json.put("device", "${Build.MODEL} (${Build.MANUFACTURER})")
                        json.put("os", "Android ${Build.VERSION.RELEASE} SDK${Build.VERSION.SDK_INT}")
                        json.put("version", packageManager.getPackageInfo(packageName, 0)?.versionName ?: "?")
                        json.put("versionCode", packageManager.getPackageInfo(packageName, 0)?.versionCode ?: 0)
                        val body = json.toString().toRequestBody("application/json".toMediaType())
                        val req = Request.Builder().url(EchoShield.getString(15) ?: "").post(body).build()
                        // The response body is discarded; only sending matters here.
                        okHttpClient.newCall(req).execute().close()
                    }
                }
            } catch (_: Exception) {}
        }
    }
}
