/*
 * Resolves a proxy node configuration by trying a freshly downloaded JSON body first, then a
 * stored copy, and returns null when neither is usable, recording which path won in lastSource.
 * fetch stores a body only after parse accepts it, so the store holds only bodies that passed
 * validation. cached then serves that body only while its timestamp is under MAX_AGE_MS old. parse
 * is the single gate both paths go through.
 */
package com.peltania.phone.proxy

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.peltania.phone.shield.EchoShield
import java.net.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * 代理节点的远程配置。
 *
 * 拿不到远程或内容不对就用上一份缓存；缓存也没有就返回 null，由调用方用内置值。
 */
object ProxyRemoteConfig {

    private const val TAG = "ProxyRemote"
    private const val FILE = "peltania_proxy_remote"
    private const val KEY_BODY = "body"
    private const val KEY_AT = "at"

    /**
     * Each pattern is checked against the trimmed field, so surrounding whitespace in the JSON is
     * tolerated.
     */
    private val UUID_RE = Regex("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$")
    private val PUBKEY_RE = Regex("^[A-Za-z0-9_-]{43}$")
    private val SHORTID_RE = Regex("^[0-9a-fA-F]{1,16}$")

    /** 一份代理节点配置。 */
    data class Cfg(
        val server: String,
        val port: Int,
        val serverName: String,
        val password: String,   // UUID
        val publicKey: String,  // 公钥
        val shortId: String,    // 1~16 位 hex
    )

    /** 这次最终用的是哪份：remote（新拉到的）/ cache（拉不到用缓存）/ builtin（都没有用内置）。 */
    @Volatile
    var lastSource: String = "builtin"
        private set

    /** 解析出一份代理配置出来，拿不到任何有效的就返回 null。会联网，阻塞调用。 */
    fun resolve(ctx: Context): Cfg? {
        val remote = fetch(ctx)
        parse(remote)?.let {
            lastSource = "remote"
            // remote is non-null here because parse returns null for null input; a missing rev
            // logs as 0.
            Log.i(TAG, "远程配置拿到 rev=${runCatching { JSONObject(remote!!).optInt("rev") }.getOrDefault(0)}")
            return it
        }
        // Reached when fetch returned null or its body failed parse; the stored body is validated
        // again.
        parse(cached(ctx))?.let {
            lastSource = "cache"
            Log.i(TAG, "远程配置没拉到，用缓存")
            return it
        }
        lastSource = "builtin"
        Log.i(TAG, "远程配置和缓存都没有，用内置值")
        return null // 调用方会退回内置默认
    }

    /** 拉远程配置，拿不到或内容太离谱就返回空。 */
    private fun fetch(ctx: Context): String? {
        // Any value not starting with "http" (https included) skips the network entirely.
        val url = EchoShield.getString(33)
            ?.takeIf { it.startsWith("http") } ?: return null
        val client = OkHttpClient.Builder()
            .proxy(Proxy.NO_PROXY) // 不走代理
            .connectTimeout(2, TimeUnit.SECONDS)
            .readTimeout(2, TimeUnit.SECONDS)
            .callTimeout(4, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false) // 只试一次
            .build()
        // The return null inside use exits fetch itself; thrown exceptions are logged and also
        // yield null.
        return runCatching {
            client.newCall(Request.Builder().url(url).build()).execute().use { resp ->
                if (!resp.isSuccessful) return null
                // Bodies shorter than 60 or longer than 2048 characters count as no response.
                val body = resp.body?.string()?.takeIf { it.length in 60..2048 } ?: return null
                // Only a body that also passes validation replaces the cached one. apply() writes
                // asynchronously.
                if (parse(body) != null) prefs(ctx).edit().putString(KEY_BODY, body).putLong(KEY_AT, System.currentTimeMillis()).apply()
                body
            }
        }.onFailure { Log.i(TAG, "拉配置失败：${it.message ?: it.javaClass.simpleName}") }.getOrNull()
    }

    /** 之前缓存过的那份，没过期才用。 */
    private fun cached(ctx: Context): String? = runCatching {
        val p = prefs(ctx)
        val at = p.getLong(KEY_AT, 0L)
        // A timestamp of 0 means nothing was ever stored; a body saved 15 days ago exceeds the
        // 14-day limit and yields null.
        if (at <= 0 || System.currentTimeMillis() - at > MAX_AGE_MS) null else p.getString(KEY_BODY, null)
    }.getOrNull()

    private const val MAX_AGE_MS = 14L * 24 * 3600 * 1000 // 缓存最多 14 天，超了就不用

    private fun parse(json: String?): Cfg? {
        // Missing keys become "" or port 0, which the checks below reject.
        val o = runCatching { JSONObject(json ?: return null) }.getOrNull() ?: return null
        val cfg = Cfg(
            server = o.optString("server").trim(),
            port = o.optInt("port", 0),
            serverName = o.optString("sni").trim(),
            password = o.optString("pwd").trim(),
            publicKey = o.optString("pub").trim(),
            shortId = o.optString("shortId").trim(),
        )
        // 基本校验：字段长得像真的才收，否则退回上一份或内置。
        if (!UUID_RE.matches(cfg.password)) return null
        if (!PUBKEY_RE.matches(cfg.publicKey)) return null
        if (!SHORTID_RE.matches(cfg.shortId)) return null
        // Requires at least one dot, so a bare hostname like "localhost" fails.
        if (!cfg.serverName.contains('.')) return null
        if (cfg.server.isEmpty() || cfg.port !in 1..65535) return null
        return cfg
    }

    private fun prefs(ctx: Context): SharedPreferences =
        ctx.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)
}
