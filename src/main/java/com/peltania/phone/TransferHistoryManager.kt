/*
 * Keeps the transfer history as an in-memory list published through a StateFlow and mirrored into
 * an MMKV store under the single key "entries" as a JSON array. init derives an encryption key
 * from a device-specific string, opens the store and loads the list. add and delete copy the
 * current list, change it, publish it and then rewrite the whole array. Both write through kv, so
 * init must have completed first.
 */
package com.peltania.phone

import android.content.Context
import android.provider.Settings
import android.util.Log
import com.peltania.phone.model.TransferHistoryEntry
import com.peltania.phone.shield.EchoShield
import com.tencent.mmkv.MMKV
import java.security.MessageDigest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray

/**
 * 传输记录持久化管理器
 * 使用 MMKV 存储传输历史，用提取码作为唯一标识去重
 * 最多保留 100 条记录
 *
 * MMKV 实例使用基于设备指纹的 cryptKey 加密，使用独立的 mmapID。
 * cryptKey 由 EchoShield.hmacSecret + android_id + crypt_seed 构造。
 */
object TransferHistoryManager {
    private lateinit var kv: MMKV
    private val _entries = MutableStateFlow<List<TransferHistoryEntry>>(emptyList())
    val entries: StateFlow<List<TransferHistoryEntry>> = _entries.asStateFlow()

    fun init(context: Context) {
        try {
            // 构建基于设备指纹的加密密钥（SHA-256 取前 16 字节）
            val androidId = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            ) ?: ""
            val hmacSecret = EchoShield.hmacSecret ?: ""
            val keyMaterial = "$hmacSecret:$androidId:${
                context.getSharedPreferences("peltania_seed", Context.MODE_PRIVATE)
                    .getString("crypt_seed", "") ?: ""
            }"
            val cryptKey = if (keyMaterial.isNotEmpty()) {
                val digest = MessageDigest.getInstance("SHA-256")
                    .digest(keyMaterial.toByteArray(Charsets.UTF_8))
                // Hex-encodes the first 16 digest bytes, two lowercase digits each, so the key is
                // always 32 characters long; for example, byte 0x0a becomes "0a".
                digest.take(16).joinToString("") { "%02x".format(it) }
            } else ""

            // 使用独立的 MMKV 实例
            kv = if (cryptKey.isNotEmpty()) {
                MMKV.mmkvWithID(
                    "peltania_transfer_history",
                    MMKV.SINGLE_PROCESS_MODE,
                    cryptKey
                )
            } else {
                MMKV.mmkvWithID("peltania_transfer_history")
            }
            // Runs only after kv is assigned, because loading reads from it.
            loadFromDisk()
        } catch (e: Exception) {
            // Failures are only logged, so kv can stay uninitialized and entries stays empty.
            Log.e("TransferHistory", "init failed: ${e.message}")
        }
    }

    /**
     * Lazy init: if MMKV was never initialized, init with App.instance.
     */
    private fun ensureInit() {
        if (!::kv.isInitialized) {
            init(App.instance)
        }
    }

    private fun loadFromDisk() {
        // A missing key yields "[]", which loads as an empty list.
        val json = kv.decodeString("entries", "[]") ?: "[]"
        val list = try {
            val arr = JSONArray(json)
            (0 until arr.length()).mapNotNull { i ->
                try {
                    // Each element is stored as a string produced by toJson, so it is parsed one
                    // at a time and a bad element is dropped without losing the rest.
                    val obj = arr.getString(i)
                    TransferHistoryEntry.fromJson(obj)
                } catch (_: Exception) { null }
            }.sortedByDescending { it.timestamp }
        } catch (_: Exception) {
            // If the outer array cannot be parsed, the whole history loads as empty.
            emptyList()
        }
        _entries.value = list
    }

    //添加或更新一条传输记录
     // 用 pickCode 去重：相同 pickCode 会更新而非新增

    @Synchronized
    fun add(entry: TransferHistoryEntry) {
        val current = _entries.value.toMutableList()
        // An empty pickCode never matches, so such entries are always inserted as new.
        val existingIndex = current.indexOfFirst { it.pickCode == entry.pickCode && entry.pickCode.isNotEmpty() }

        // A match is replaced in place, keeping its position in the list, and is not moved to the
        // front.
        if (existingIndex >= 0) {
            // 更新已有记录
            current[existingIndex] = entry
        } else {
            // 新增到开头
            current.add(0, entry)
        }

        // 最多保留 100 条
        val trimmed = current.take(100)
        // New entries go in at index 0, so trimming cuts from the tail; for example, 100 entries
        // plus one new entry gives 101, and the one at index 100 is dropped.
        _entries.value = trimmed
        persistToDisk(trimmed)
    }

    /**
     * Shares the object's lock with add, so their copy-modify-write steps do not interleave.
     */
    @Synchronized
    fun delete(id: String) {
        // Removes every entry with that id; an unknown id leaves the list as it was, but it is
        // still rewritten.
        val list = _entries.value.filter { it.id != id }
        _entries.value = list
        persistToDisk(list)
    }

    private fun persistToDisk(list: List<TransferHistoryEntry>) {
        val arr = JSONArray()
        list.forEach { entry ->
            arr.put(TransferHistoryEntry.toJson(entry))
        }
        kv.encode("entries", arr.toString())
    }
}
