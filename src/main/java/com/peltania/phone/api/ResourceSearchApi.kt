/*
 * Wraps an EchoApi client in suspend calls that load a server-provided source list, run batch or
 * single-source searches, and fetch download links for one result. loadSources fills allSources,
 * which the search methods read to turn a source key into a display label; before it succeeds they
 * fall back to site_tag, an empty label, or the passed source's label. Every request runs on
 * Dispatchers.IO, treats a null response as a network failure and throws the server's message when
 * code is not 200. Rows missing required fields are skipped, and single-source and detail lists
 * come back sorted by parsed size, largest first.
 */
package com.peltania.phone.api

import android.util.Log
import com.peltania.phone.model.ResourceDetailItem
import com.peltania.phone.model.ResourceItem
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 资源搜索客户端 —— 通过服务器统一搜索服务
 *
 *   - 所有搜索/详情请求走服务器 API
 *   - 数据源列表由服务器下发
 *   - 批量搜索 + 单源搜索 + 资源详情获取
 */
class ResourceSearchApi(private val echoApi: EchoApi) {

    companion object {
        /**
         * Caps kept items, not raw entries: rows skipped for a missing id or title do not count,
         * so up to 50 valid items can come from a longer list.
         */
        private const val MAX_RESULTS = 50
    }

    /**
     * As built by loadSources, weight is the entry's index in the server array, counting skipped
     * entries too, so weights can have gaps, and hasDetail is set to true for every source.
     */
    data class Source(
        val key: String,
        val label: String,
        val weight: Int,
        val hasDetail: Boolean
    )

    /**
     * memberMsg stays empty when the response has no member_msg.
     */
    data class DetailResult(
        val items: List<ResourceDetailItem>,
        val memberMsg: String = ""
    )

    /**
     * searchedSources is the raw searched_sources string, or empty when data is missing.
     */
    data class BatchResult(
        val items: List<ResourceItem>,
        val searchedSources: String   // 已搜源 key
    )

    // ---- 搜索源列表（从服务器获取）----

    @Volatile
    var allSources: List<Source> = emptyList()
        private set

    // 源列表是否已成功加载
    private val sourcesLoaded = AtomicBoolean(false)

    // loadSources 首次加载互斥：多个协程同时调会串行执行，后到的协程直接拿到已加载的缓存。
    private val loadMutex = Mutex()

    /**
     * Returns the current snapshot, which is empty until loadSources succeeds.
     */
    fun getSearchOrder(): List<Source> = allSources

    /**
     * 首次加载源列表。
     *   - Mutex 串行化首次加载：多个调用方同时调用时只有一个会真正打 HTTP。
     *   - 失败时只记录日志，不抛出；下次调用会重试。
     */
    suspend fun loadSources() {
        // Lock-free fast path once a load has succeeded.
        if (sourcesLoaded.get()) return
        loadMutex.withLock {
            // 二次检查：锁内其他协程可能已经加载了
            if (sourcesLoaded.get()) return
            try {
                // A null response or non-200 code leaves sourcesLoaded false, so the next call
                // tries again.
                val json = withContext(Dispatchers.IO) { echoApi.phoneSourceList() }
                if (json != null && json.optInt("code") == 200) {
                    val arr = json.optJSONObject("data")?.optJSONArray("sources")
                    if (arr != null) {
                        val newList = mutableListOf<Source>()
                        for (i in 0 until arr.length()) {
                            // Non-object entries and empty keys are dropped; an empty label is
                            // kept as is.
                            val obj = arr.optJSONObject(i) ?: continue
                            val key = obj.optString("key", "")
                            val label = obj.optString("label", "")
                            if (key.isNotEmpty()) {
                                newList.add(Source(key = key, label = label, weight = i, hasDetail = true))
                            }
                        }
                        // An array with no usable key counts as a failure: the old list stays and
                        // the flag stays false.
                        if (newList.isNotEmpty()) {
                            allSources = newList
                            sourcesLoaded.set(true)
                        }
                    }
                }
            } catch (e: Exception) {
                // Errors from the request or parsing are only logged; callers can tell the load
                // failed when getSearchOrder() is still empty.
                Log.e("ResourceSearchApi", "loadSources failed: ${e.message}")
            }
        }
    }

    // ---- 批量搜索 ----

    /**
     * 批量搜索所有源，最多返回 MAX_RESULTS 条结果。
     * skipSources 为要跳过的源。
     */
    suspend fun batchSearch(keyword: String, skipSources: String = ""): BatchResult {
        // A null response from EchoApi is turned into the network-failure exception.
        val root = withContext(Dispatchers.IO) { echoApi.phoneBatchSearch(keyword, skipSources) }
            ?: throw Exception("网络请求失败，请检查网络连接")

        val code = root.optInt("code")
        if (code != 200) {
            // Prefers message, then msg, then a default; a message that is present but empty falls
            // through to the code text, e.g. {"code":500,"message":""} throws "服务器返回错误
            // (code=500)".
            val msg = root.optString("message", root.optString("msg", "未知错误"))
            throw Exception(if (msg.isNotEmpty()) msg else "服务器返回错误 (code=$code)")
        }

        // Missing data gives an empty result; a missing list still passes searched_sources back.
        val data = root.optJSONObject("data") ?: return BatchResult(emptyList(), "")
        val searchedSources = data.optString("searched_sources", "")
        val list = data.optJSONArray("list") ?: return BatchResult(emptyList(), searchedSources)

        val items = mutableListOf<ResourceItem>()
        for (i in 0 until list.length()) {
            if (items.size >= MAX_RESULTS) break
            val obj = list.optJSONObject(i) ?: continue
            val movieId = obj.optString("id", "")
            val title = obj.optString("title", "")
            if (movieId.isEmpty() || title.isEmpty()) continue

            val source = obj.optString("source", "")
            // site_tag wins when present; otherwise the matching loaded source's label, else
            // empty.
            val siteTag = obj.optString("site_tag", allSources.find { it.key == source }?.label ?: "")
            // Each field tries its primary key first: size before file_size, year before
            // release_year.
            val fileSize = obj.optString("size", obj.optString("file_size", ""))
            val year = obj.optString("year", obj.optString("release_year", ""))

            // link is left empty here; detailParams carries movie_id so fetchDetail can request
            // the links later.
            items.add(
                ResourceItem(
                    id = movieId,
                    title = title,
                    size = fileSize,
                    source = source,
                    sourceLabel = siteTag,
                    link = "",
                    detailParams = mapOf("movie_id" to movieId),
                    year = year,
                )
            )
        }

        return BatchResult(items, searchedSources)
    }

    // ---- 单源搜索 ----

    /**
     * 对单个源搜索，返回按文件大小降序的结果列表。
     */
    suspend fun search(source: Source, keyword: String): List<ResourceItem> {
        val root = withContext(Dispatchers.IO) {
            echoApi.phoneSourceSearch(source.key, keyword)
        } ?: throw Exception("网络请求失败，请检查网络连接")

        val code = root.optInt("code")
        if (code != 200) {
            val msg = root.optString("message", root.optString("msg", "未知错误"))
            throw Exception(if (msg.isNotEmpty()) msg else "服务器返回错误 (code=$code)")
        }

        val data = root.optJSONObject("data") ?: return emptyList()
        val list = data.optJSONArray("list") ?: return emptyList()

        val items = mutableListOf<ResourceItem>()
        for (i in 0 until list.length()) {
            if (items.size >= MAX_RESULTS) break
            val obj = list.optJSONObject(i) ?: continue
            val movieId = obj.optString("id", "")
            val title = obj.optString("title", "")
            if (movieId.isEmpty() || title.isEmpty()) continue

            val fileSize = obj.optString("size", obj.optString("file_size", ""))
            // siteTag 从 allSources 取，找不到时用当前源的 label
            val itemSource = obj.optString("source", source.key)
            // Unlike batchSearch, site_tag is not read here; the label comes from allSources or
            // falls back to the searched source's label.
            val siteTag = allSources.find { it.key == itemSource }?.label ?: source.label
            val year = obj.optString("year", obj.optString("release_year", ""))

            items.add(
                ResourceItem(
                    id = movieId,
                    title = title,
                    size = fileSize,
                    source = itemSource,
                    sourceLabel = siteTag,
                    link = "",
                    detailParams = mapOf("movie_id" to movieId),
                    year = year,
                )
            )
        }

        // 按文件大小降序排序
        if (items.size > 1) {
            // Unparseable sizes become 0 and sink to the end; the sort is stable, so equal sizes
            // keep server order.
            items.sortByDescending { it.size.parseSizeBytes() }
        }
        return items
    }

    /**
     * 解析文件大小字符串为字节数（降序排序用）。
     * 支持："15GB"、"1.5TB"、"700MB"、"15 GB" 等格式。
     */
    private fun String.parseSizeBytes(): Long {
        val s = trim().uppercase()
        if (s.isEmpty()) return 0
        // Captures a number and a unit; a bare T/G/M/K only matches when not followed by B, and
        // the first match in the string wins. Units are base 1024: "700 MB" gives 734003200,
        // "1.5TB" gives 1649267441664.
        val regex = Regex("""([\d.]+)\s*(TB|GB|MB|KB|B|[TGMK](?!B))""")
        val m = regex.find(s) ?: return 0
        // A malformed number such as "1.2.3" yields 0 instead of throwing.
        val num = m.groupValues[1].toDoubleOrNull() ?: return 0
        val unit = m.groupValues[2]
        val multiplier = when {
            unit.startsWith("B") -> 1L
            unit.startsWith("K") -> 1024L
            unit.startsWith("M") -> 1024L * 1024
            unit.startsWith("G") -> 1024L * 1024 * 1024
            unit.startsWith("T") -> 1024L * 1024 * 1024 * 1024
            else -> 1L
        }
        // Fractional bytes are truncated toward zero.
        return (num * multiplier).toLong()
    }

    // ---- 资源详情 ----

    /**
     * 获取资源下载链接。
     */
    suspend fun fetchDetail(
        source: Source,
        item: ResourceItem
    ): DetailResult {
        // Falls back to item.id when detailParams has no movie_id.
        val movieId = item.detailParams["movie_id"] ?: item.id
        val root = withContext(Dispatchers.IO) {
            echoApi.phoneSourceDetail(movieId)
        } ?: throw Exception("网络请求失败，请检查网络连接")

        val code = root.optInt("code")
        if (code != 200) {
            val msg = root.optString("message", root.optString("msg", "未知错误"))
            throw Exception(if (msg.isNotEmpty()) msg else "服务器返回错误 (code=$code)")
        }

        // member_msg：服务器返回的会员提示文本
        val memberMsg = root.optString("member_msg", "")
        val data = root.optJSONObject("data") ?: return DetailResult(emptyList(), memberMsg)
        val downloads = data.optJSONArray("downloads") ?: return DetailResult(emptyList(), memberMsg)

        val items = mutableListOf<ResourceDetailItem>()
        for (i in 0 until downloads.length()) {
            val dl = downloads.optJSONObject(i) ?: continue
            val url = dl.optString("link", "").trim()
            // A locked row may have an empty link; it then classifies as "other" and takes its
            // name from label or name.
            val locked = dl.optBoolean("locked", false)
            // locked 条目即使 link 为空也保留
            if (url.isEmpty() && !locked) continue

            // Tries label, then name, then the url; ifEmpty below also covers a label that is
            // present but empty.
            val label = dl.optString("label", dl.optString("name", url))
            // thunder: links are classified as "magnet" and so get the magnet type label.
            val type = classifyLink(url)
            val typeLabel = when (type) {
                "magnet" -> "磁力链接"
                "ed2k" -> "电驴链接"
                "115_share" -> "115网盘"
                else -> "下载链接"
            }
            // sizeText 优先，size 作回退
            val size = dl.optString("sizeText", dl.optString("size", "")).trim()
            items.add(ResourceDetailItem(
                name = label.ifEmpty { url },
                link = url,
                type = type,
                size = size,
                description = typeLabel,
                locked = locked,
            ))
        }

        // 按文件大小降序排列
        if (items.size > 1) {
            // Same size ordering as search, applied to the sizeText or size value.
            items.sortByDescending { it.size.parseSizeBytes() }
        }
        return DetailResult(items, memberMsg)
    }

    // ---- 辅助 ----

    private fun classifyLink(url: String): String {
        // Lowercasing makes every check case-insensitive; the magnet and ed2k prefix checks run
        // before the 115 substring test, which matches anywhere in the url.
        val l = url.lowercase()
        return when {
            l.startsWith("magnet:") -> "magnet"
            l.startsWith("ed2k:") -> "ed2k"
            l.contains("115.com") || l.contains("115cdn.com") || l.contains("anxia") -> "115_share"
            l.startsWith("thunder:") -> "magnet"
            else -> "other"
        }
    }
}
