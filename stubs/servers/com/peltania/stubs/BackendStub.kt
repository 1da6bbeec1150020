/*
 * Stand-in for the app's own backend (the real one can't be had here): a small HTTP server on
 * 127.0.0.1 that serves every path EchoApi calls from stubs/servers/backend-data.json. It filters,
 * sorts, pages and searches that data for real. Sign-in is a plain stand-in: every request is
 * answered for the one account in the data. Membership is unpaid unless a test grants it.
 */
package com.peltania.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import org.json.JSONArray
import org.json.JSONObject

class BackendStub(dataFile: File = File("stubs/servers/backend-data.json")) {
    private val data = JSONObject(dataFile.readText())
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    /** Account state; a test may change it. */
    var status: String = data.getJSONObject("account").getString("status")
    var member: Boolean = data.getJSONObject("account").getBoolean("member")
    val uid: String = data.getJSONObject("account").getString("uid")
    var logouts = 0
        private set

    val updateFile: ByteArray = ByteArray(data.getJSONObject("update").getInt("size")) { (it * 31 % 251).toByte() }
    var updateSha256: String = MessageDigest.getInstance("SHA-256").digest(updateFile).joinToString("") { "%02x".format(it) }

    /** Whether the update file is served in ranges; a test may make it answer as a server that ignores Range. */
    var acceptsRanges = true

    /** Membership is an expiry check; only a test's own call grants time. */
    fun grantMembership() { member = true }

    fun start(): BackendStub { server.createContext("/", ::handle); server.start(); return this }
    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val query = parse(ex.requestURI.rawQuery) + if (ex.requestMethod == "POST") parse(ex.requestBody.readBytes().decodeToString()) else emptyMap()
        try {
            if (ex.requestURI.path == "/files/update.apk") return sendFile(ex)
            send(ex, route(ex.requestURI.path, query))
        } catch (e: Exception) {
            send(ex, JSONObject().put("code", 500).put("msg", e.toString()))
        }
    }

    private fun route(path: String, q: Map<String, String>): JSONObject = when (path) {
        "/api/auth/check" -> ok(JSONObject().put("app_status", status).put("expire_at", expireAt())
            .put("user", JSONObject().put("uid", uid).put("expire_at", expireAt()).put("status", status)))
        "/api/auth/logout" -> { logouts++; ok(null) }
        "/api/invite/bind" -> {
            val inviter = q["inviter_uid"] ?: ""
            val name = data.getJSONObject("inviters").optString(inviter, "")
            if (name.isEmpty() || inviter == uid) JSONObject().put("code", 400).put("msg", "邀请人不存在")
            else ok(JSONObject().put("inviter_name", name).put("my_reward_days", 1).put("inviter_reward_days", 1)
                .put("milestone_hit", JSONObject.NULL).put("milestone_reward_days", 0))
        }
        "/api/app/version" -> data.getJSONObject("update").let { u ->
            ok(JSONObject().put("version_code", u.getInt("version_code")).put("version_name", u.getString("version_name"))
                .put("changelog", u.getString("changelog")).put("apk_url", "$baseUrl/files/update.apk").put("sha256", updateSha256))
        }
        "/api/movies" -> library(q)
        "/api/movies/search" -> list(movies().filter { it.getString("title").contains(q["keyword"] ?: "\u0000") })
        "/api/movies/links" -> links(q["id"] ?: "")
        "/api/series" -> ok(JSONObject().put("list", JSONArray(movies().map { it.getString("collection_name") }.filter { it.isNotEmpty() }
            .groupingBy { it }.eachCount().map { (name, n) -> JSONObject().put("series_name", name).put("poster_url", "").put("movie_count", n) })))
        "/api/series/detail" -> list(movies().filter { it.getString("collection_name") == q["name"] })
        "/api/phone/sources" -> ok(JSONObject().put("sources", data.getJSONArray("sources")))
        "/api/phone/batch_search" -> batch(q["keyword"] ?: "", (q["skip"] ?: "").split(",").filter { it.isNotEmpty() })
        "/api/phone/search" -> ok(JSONObject().put("list", JSONArray(found(q["keyword"] ?: "", setOf(q["source"] ?: "")))))
        "/api/phone/detail" -> resourceDetail(q["movie_id"] ?: "")
        else -> JSONObject().put("code", 404).put("msg", "no such path: $path")
    }

    private fun expireAt() = if (member) "2099-12-31" else "2026-01-01"

    private fun movies() = data.getJSONArray("movies").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    private fun library(q: Map<String, String>): JSONObject {
        val year = q["year"] ?: ""
        var list = movies().filter { m ->
            (q["type"].isNullOrEmpty() || m.getString("type") == q["type"]) &&
                (q["region"].isNullOrEmpty() || m.getString("region") == q["region"]) &&
                (q["genre"].isNullOrEmpty() || m.getString("genre") == q["genre"]) &&
                (q["threed"].isNullOrEmpty() || m.getString("cached_labels").contains("3D")) &&
                (year.isEmpty() || yearMatches(m.getString("year").toInt(), year))
        }
        list = when (q["sort"]) {
            "rating" -> list.sortedBy { it.getString("score").toDouble() }
            "year" -> list.sortedBy { it.getString("year").toInt() }
            else -> list.sortedBy { it.getInt("added") }
        }
        if (q["order"] != "asc") list = list.reversed()
        val page = (q["page"] ?: "1").toInt()
        return ok(JSONObject().put("list", JSONArray(list.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE))).put("total", list.size))
    }

    private fun yearMatches(y: Int, filter: String): Boolean = when {
        filter == "更早" -> y < 1990
        filter.contains("-") -> filter.split("-").let { y in it[0].toInt()..it[1].toInt() }
        else -> y.toString() == filter
    }

    private fun links(id: String): JSONObject {
        val movie = movies().firstOrNull { it.getString("storage_id") == id } ?: return JSONObject().put("code", 404).put("msg", "影片不存在")
        val arr = data.getJSONObject("links").optJSONArray(id) ?: JSONArray()
        val out = (0 until arr.length()).map { arr.getJSONObject(it) }.map { l ->
            val locked = l.getBoolean("vip") && !member
            JSONObject(l.toString()).put("locked", locked).put("link", if (locked) "" else l.getString("link"))
        }
        val resp = ok(JSONObject().put("movie", movie).put("links", JSONArray(out)))
        if (out.any { it.getBoolean("locked") }) resp.put("member_error", "会员已到期，赞助后解锁全部资源")
        return resp
    }

    private fun found(keyword: String, sources: Set<String>): List<JSONObject> =
        data.getJSONArray("resources").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
            .filter { it.getString("source") in sources && it.getString("title").contains(keyword) }
            .map { JSONObject().put("id", it.getString("id")).put("title", it.getString("title")).put("size", it.getString("size"))
                .put("year", it.getString("year")).put("source", it.getString("source")) }

    private fun batch(keyword: String, skip: List<String>): JSONObject {
        val all = data.getJSONArray("sources").let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("key") } }
        val batch = all.filter { it !in skip }.take(BATCH_SOURCES)
        return ok(JSONObject().put("list", JSONArray(found(keyword, batch.toSet()))).put("searched_sources", batch.joinToString(",")))
    }

    private fun resourceDetail(id: String): JSONObject {
        val a = data.getJSONArray("resources")
        val r = (0 until a.length()).map { a.getJSONObject(it) }.firstOrNull { it.getString("id") == id }
            ?: return JSONObject().put("code", 404).put("msg", "资源不存在")
        val d = r.getJSONArray("downloads")
        val out = (0 until d.length()).map { d.getJSONObject(it) }.map { l ->
            val locked = l.getBoolean("vip") && !member
            JSONObject().put("label", l.getString("label")).put("size", l.getString("size")).put("locked", locked)
                .put("link", if (locked) "" else l.getString("link"))
        }
        val resp = ok(JSONObject().put("downloads", JSONArray(out)))
        if (out.any { it.getBoolean("locked") }) resp.put("member_msg", "账号时长已到期，赞助后解锁")
        return resp
    }

    private fun list(items: List<JSONObject>) = ok(JSONObject().put("list", JSONArray(items)).put("total", items.size))
    private fun ok(d: JSONObject?) = JSONObject().put("code", 200).put("msg", "ok").apply { if (d != null) put("data", d) }

    private fun sendFile(ex: HttpExchange) {
        // Only the form bytes=from-to is read, though HTTP also allows open-ended (bytes=500-) and
        // suffix (bytes=-500) ranges; with acceptsRanges false the header is ignored and the whole
        // file goes back with 200, as from a server without range support.
        val range = ex.requestHeaders.getFirst("Range")?.takeIf { acceptsRanges }?.removePrefix("bytes=")?.split("-")
        val from = range?.get(0)?.toInt() ?: 0
        val to = range?.get(1)?.toInt() ?: (updateFile.size - 1)
        val body = updateFile.copyOfRange(from, to + 1)
        if (range != null) ex.responseHeaders.add("Content-Range", "bytes $from-$to/${updateFile.size}")
        if (ex.requestMethod == "HEAD") {
            ex.responseHeaders.add("Content-Length", updateFile.size.toString())
            ex.sendResponseHeaders(200, -1)
        } else {
            ex.sendResponseHeaders(if (range != null) 206 else 200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        ex.close()
    }

    private fun send(ex: HttpExchange, json: JSONObject) {
        val bytes = json.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun parse(s: String?): Map<String, String> = (s ?: "").split("&").filter { it.contains("=") }
        .associate { p -> p.substringBefore("=").let { URLDecoder.decode(it, "UTF-8") } to URLDecoder.decode(p.substringAfter("="), "UTF-8") }

    companion object {
        const val PAGE_SIZE = 4
        const val BATCH_SOURCES = 2
    }
}
