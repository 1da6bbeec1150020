/*
 * Keeps login state, tokens, cookies and a few counters in one encrypted MMKV store, and mirrors
 * the session fields into an AES-GCM file under filesDir so they can be put back later. init must
 * run first: until it sets kv, every getter returns its default and every setter does nothing. The
 * store key mixes EchoShield's HMAC secret, ANDROID_ID and a random seed kept in
 * SharedPreferences, while the backup key uses only the secret and ANDROID_ID. saveBackup reads
 * the same getters that the login setters fill, and restoreBackup writes back only non-empty
 * values.
 */
package com.peltania.phone.session

import android.content.Context
import android.provider.Settings
import com.peltania.phone.shield.EchoShield
import com.tencent.mmkv.MMKV
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject

object SessionManager {

    /**
     * Stays null until init succeeds; Volatile makes the assignment visible to threads that read
     * it afterwards.
     */
    @Volatile
    private var kv: MMKV? = null

    fun init(context: Context) {
        MMKV.initialize(context)
        val seedPrefs = context.getSharedPreferences("peltania_seed", Context.MODE_PRIVATE)
        var seed = seedPrefs.getString("crypt_seed", null)
        if (seed == null) {
            // First launch: generate random 256-bit seed, store in SharedPreferences
            val bytes = ByteArray(32)
            // The seed is made once, as 64 hex characters from 32 bytes, and is reused on later
            // launches so the same key reopens the store.
            SecureRandom().nextBytes(bytes)
            seed = bytes.joinToString("") { "%02x".format(it) }
            seedPrefs.edit().putString("crypt_seed", seed).apply()
        }
        // A missing ANDROID_ID becomes an empty string, so key derivation still goes ahead.
        val devFp = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        // MMKV 加密密钥：SHA-256(HMAC secret + ANDROID_ID + 随机 seed) 的前 16 字节
        val hmacSecret = EchoShield.hmacSecret
            ?: throw IllegalStateException("EchoShield HMAC secret unavailable")
        // If the HMAC secret is missing, init throws before this point and kv is not set.
        val combined = "$hmacSecret:$devFp:$seed"
        val digest = MessageDigest.getInstance("SHA-256").digest(combined.toByteArray(Charsets.UTF_8))
        // Only the first 16 digest bytes are used, hex-encoded into a 32-character string that
        // MMKV takes as its key.
        val encKey = digest.take(16).joinToString("") { "%02x".format(it) }
        kv = MMKV.mmkvWithID("peltania_session", MMKV.SINGLE_PROCESS_MODE, encKey)
    }

    /**
     * True only after onLoginSuccess, onApproved or a restored backup sets local_approved.
     */
    val isLoggedIn: Boolean get() = kv?.decodeBool("local_approved", false) ?: false
    val uid: String get() = kv?.decodeString("115_uid", "") ?: ""
    val sessionCookie: String get() = kv?.decodeString("session_cookie", "") ?: ""
    val accessToken: String get() = kv?.decodeString("access_token", "") ?: ""
    /**
     * Defaults to "[]" so that saveBackup can parse it as a JSONArray even when nothing is stored.
     */
    val cookies115: String get() = kv?.decodeString("115_cookies", "[]") ?: "[]"

    /**
     * Writes all five session keys together; before init nothing is stored.
     */
    fun onLoginSuccess(uid: String, session: String, token: String, cookies115: String) {
        kv?.let {
            it.encode("local_approved", true)
            it.encode("115_uid", uid)
            it.encode("session_cookie", session)
            it.encode("access_token", token)
            it.encode("115_cookies", cookies115)
        }
    }

    fun onApproved() { kv?.encode("local_approved", true) }

    fun persistUid(uid: String) {
        kv?.encode("115_uid", uid)
    }

    /**
     * Empty arguments are skipped, so partial info never erases cached values.
     */
    fun cacheUserInfo(uid: String, expireAt: String) {
        if (uid.isNotEmpty()) kv?.encode("115_uid", uid)
        if (expireAt.isNotEmpty()) kv?.encode("expire_at", expireAt)
    }

    val expireAt: String get() = kv?.decodeString("expire_at", "") ?: ""

    fun saveCookies115(json: String) {
        kv?.encode("115_cookies", json)
    }

    fun saveSession(session: String) {
        kv?.encode("session_cookie", session)
    }

    /**
     * A null token removes the key, and accessToken then falls back to "".
     */
    fun saveToken(token: String?) {
        if (token != null) kv?.encode("access_token", token)
        else kv?.remove("access_token")
    }

    /**
     * The fingerprint is created once and persisted; before init, each call returns a new random
     * UUID that is not stored.
     */
    fun getDeviceFingerprint(): String {
        val store = kv ?: return UUID.randomUUID().toString()
        var fp = store.decodeString("device_fingerprint", "")
        if (fp.isNullOrEmpty()) {
            fp = UUID.randomUUID().toString()
            store.encode("device_fingerprint", fp)
        }
        return fp
    }

    fun getLastVersion(): Int = kv?.decodeInt("last_version", 0) ?: 0
    fun setLastVersion(v: Int) = kv?.encode("last_version", v)

    fun getLastAnnouncementId(): Int = kv?.decodeInt("last_announcement_id", 0) ?: 0
    fun setLastAnnouncementId(id: Int) = kv?.encode("last_announcement_id", id)

    // ── 邀请绑定：待处理的 inviter UID ─────────────────
    fun savePendingInviterUid(uid: String) { kv?.encode("pending_inviter_uid", uid) }
    fun getPendingInviterUid(): String = kv?.decodeString("pending_inviter_uid", "") ?: ""
    fun clearPendingInviterUid() { kv?.remove("pending_inviter_uid") }

    // ── 绑定 debounce：同一时间只允许一个绑定流程 ──
    @Volatile
    private var bindInProgress = false

    /**
     * The check and the set run under one lock, so only one caller gets true until finishBind; a
     * caller that gets true must call finishBind, or every later try returns false.
     */
    @Synchronized
    fun tryStartBind(): Boolean {
        if (bindInProgress) return false
        bindInProgress = true
        return true
    }

    @Synchronized
    fun finishBind() { bindInProgress = false }

    /**
     * Empties the MMKV store only; the seed and the backup file remain.
     */
    fun clear() { kv?.clearAll() }

    // ── 备份到 context.filesDir：AES-GCM 加密，密钥由 HMAC secret + ANDROID_ID 派生 ────────

    fun saveBackup(context: Context) {
        try {
            val json = JSONObject()
            json.put("session_cookie", sessionCookie)
            json.put("access_token", accessToken)
            // If cookies115 is not valid JSON, this throws and the catch drops the whole backup
            // without writing.
            json.put("cookies_115", JSONArray(cookies115))
            json.put("local_approved", isLoggedIn)
            json.put("115_uid", uid)

            val plaintext = json.toString().toByteArray(Charsets.UTF_8)

            val devFp = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
            // Without the secret, no backup is written.
            val hmacSecret = EchoShield.hmacSecret ?: return
            val combined = "$hmacSecret:$devFp"
            val digest = MessageDigest.getInstance("SHA-256").digest(combined.toByteArray(Charsets.UTF_8))
            // The full 32-byte digest gives an AES-256 key.
            val secretKey = SecretKeySpec(digest, "AES")

            // A fresh 12-byte IV is made for each save and written ahead of the ciphertext, so the
            // file is IV followed by ciphertext and its 16-byte tag.
            val iv = ByteArray(12)
            SecureRandom().nextBytes(iv)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, GCMParameterSpec(128, iv))
            val encrypted = cipher.doFinal(plaintext)

            val output = ByteArrayOutputStream()
            output.write(iv)
            output.write(encrypted)

            // The same EchoShield name lookup is used in restoreBackup and deleteBackup, so all
            // three reach one file.
            val file = File(context.filesDir, EchoShield.getString(22) ?: "")
            file.writeBytes(output.toByteArray())
        } catch (_: Exception) {}
    }

    fun restoreBackup(context: Context) {
        val file = File(context.filesDir, EchoShield.getString(22) ?: "")
        if (!file.exists()) return

        try {
            val raw = file.readBytes()
            // The minimum is 12 IV bytes, 16 tag bytes and one ciphertext byte; a 28-byte file,
            // for example, is deleted.
            if (raw.size < 12 + 16 + 1) { file.delete(); return }

            val iv = raw.copyOfRange(0, 12)
            val encrypted = raw.copyOfRange(12, raw.size)

            val devFp = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
            val hmacSecret = EchoShield.hmacSecret ?: return
            val combined = "$hmacSecret:$devFp"
            val digest = MessageDigest.getInstance("SHA-256").digest(combined.toByteArray(Charsets.UTF_8))
            val secretKey = SecretKeySpec(digest, "AES")

            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, secretKey, GCMParameterSpec(128, iv))
            // doFinal throws if the tag does not match, for example when ANDROID_ID or the secret
            // differs, and the catch then deletes the file.
            val decrypted = cipher.doFinal(encrypted)

            val json = JSONObject(String(decrypted, Charsets.UTF_8))

            // Empty values are skipped, so existing store entries are kept.
            json.optString("session_cookie", "").let {
                if (it.isNotEmpty()) kv?.encode("session_cookie", it)
            }
            json.optString("access_token", "").let {
                if (it.isNotEmpty()) kv?.encode("access_token", it)
            }
            json.optString("115_uid", "").let {
                if (it.isNotEmpty()) kv?.encode("115_uid", it)
            }
            // optBoolean 缺 key 返回 false，只在为 true 时写入，不覆盖已有的 local_approved
            if (json.optBoolean("local_approved", false)) {
                kv?.encode("local_approved", true)
            }
            // An empty cookie array is not written.
            json.optJSONArray("cookies_115")?.let {
                if (it.length() > 0) kv?.encode("115_cookies", it.toString())
            }
        } catch (_: Exception) {
            // 解密失败或文件损坏 → 删除备份文件
            try { file.delete() } catch (_: Exception) {}
        }
    }

    fun deleteBackup(context: Context) {
        // Errors are ignored.
        try { File(context.filesDir, EchoShield.getString(22) ?: "").delete() } catch (_: Exception) {}
    }
}
