/*
 * Stand-in for the 115 cloud drive (can't be had here): an in-memory drive served over HTTPS on
 * 127.0.0.1:443, reached through the JVM settings that map the 115 hosts to this machine
 * (stubs/servers/hosts) and trust the certificate made at build time (target/stub115). It keeps
 * real state: folders and files, shares that can be received, the offline task list. Without the
 * UID cookie the login page would have left, it answers with an HTML page, as an expired session does.
 */
package com.peltania.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.json.JSONArray
import org.json.JSONObject

class Drive115Stub(keyStore: File = File("target/stub115/server.jks")) {
    data class Folder(val cid: String, var name: String, var pid: String)
    data class Item(val fid: String, val name: String, var cid: String, val pc: String)
    data class Share(val receiveCode: String, val fileName: String)
    /** An offline task; status 1 downloads, 2 is done, -1 failed (a test may set it). */
    data class Task(val infoHash: String, val url: String, val name: String, @Volatile var status: Int = 1)

    val folders = mutableMapOf("0" to Folder("0", "根目录", ""))
    val files = mutableListOf<Item>()
    val shares = mutableMapOf<String, Share>()
    val tasks = mutableListOf<Task>()
    /** Set by a test, every move fails with this message, as on a network fault. */
    @Volatile var moveFault: String? = null
    private var nextId = 1000
    private val server: HttpsServer

    init {
        val ks = KeyStore.getInstance("JKS").apply { keyStore.inputStream().use { load(it, PASS) } }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(ks, PASS) }
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)
        server.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) })
        server.createContext("/", ::handle)
    }

    fun start(): Drive115Stub { server.start(); return this }
    fun stop() = server.stop(0)

    fun addFolder(name: String, pid: String = "0"): String = (nextId++).toString().also { folders[it] = Folder(it, name, pid) }
    fun filesIn(cid: String) = files.filter { it.cid == cid }

    @Synchronized private fun handle(ex: HttpExchange) {
        val q = parse(ex.requestURI.rawQuery) + if (ex.requestMethod == "POST") parse(ex.requestBody.readBytes().decodeToString()) else emptyMap()
        val cookies = ex.requestHeaders["Cookie"].orEmpty().joinToString("; ")
        // Any cookie named UID passes whatever its value, while the real service accepts only a
        // session it issued.
        val body = if (!Regex("(^|; )UID=").containsMatchIn(cookies)) "<html><body>请先登录</body></html>"
            else route(ex.requestURI.path, q).toString()
        val bytes = body.toByteArray()
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(path: String, q: Map<String, String>): JSONObject = when {
        path == "/share/snap" -> shares[q["share_code"]].let { s ->
            if (s == null || s.receiveCode != (q["receive_code"] ?: "")) fail("分享已取消或提取码错误")
            else ok().put("data", JSONObject().put("list", JSONArray().put(JSONObject().put("file_name", s.fileName))))
        }
        path == "/share/receive" -> shares[q["share_code"]].let { s ->
            val cid = q["cid"] ?: "0"
            when {
                s == null || s.receiveCode != q["receive_code"] -> fail("提取码错误")
                folders[cid] == null -> fail("目标文件夹不存在")
                filesIn(cid).any { it.name == s.fileName } -> fail("文件已存在，请勿重复转存")
                else -> { files += Item((nextId++).toString(), s.fileName, cid, "pc${nextId++}"); ok() }
            }
        }
        path == "/files" -> {
            val cid = q["cid"] ?: "0"
            val data = JSONArray()
            folders.values.filter { it.pid == cid && it.cid != "0" }.forEach { data.put(JSONObject().put("cid", it.cid).put("pid", it.pid).put("n", it.name).put("fc", "0")) }
            filesIn(cid).forEach { data.put(JSONObject().put("fid", it.fid).put("cid", it.cid).put("n", it.name).put("pc", it.pc).put("fc", "1")) }
            ok().put("count", data.length()).put("data", data)
        }
        path == "/files/add" -> ok().put("cid", addFolder(q["cname"] ?: "", q["pid"] ?: "0"))
        path == "/files/move" -> {
            val id = q["fid[0]"] ?: ""
            val target = q["pid"] ?: "0"
            moveFault?.let { fail(it) } ?: files.firstOrNull { it.fid == id }?.let { it.cid = target; ok() } ?: folders[id]?.let { it.pid = target; ok() } ?: fail("文件不存在")
        }
        path == "/rb/delete" -> {
            val id = q["fid[0]"] ?: ""
            if (files.removeIf { it.fid == id } || delete(id)) ok() else fail("文件不存在")
        }
        path == "/web/lixian/" -> when (q["ac"]) {
            "add_task_urls" -> {
                val url = q["url"] ?: ""
                if (tasks.any { it.url == url }) fail("任务已存在")
                else {
                    val hash = Regex("btih:([A-Fa-f0-9]+)", RegexOption.IGNORE_CASE).find(url)?.groupValues?.get(1)?.lowercase() ?: "h${nextId++}"
                    tasks += Task(hash, url, url.substringAfter("dn=", "task$hash"))
                    ok().put("info_hash", hash).put("task_id", "t$hash")
                }
            }
            "task_lists" -> ok().put("tasks", JSONArray(tasks.map { JSONObject().put("info_hash", it.infoHash).put("url", it.url).put("name", it.name).put("status", it.status).put("percent", 0) }))
            "task_clear" -> { tasks.clear(); ok() }
            else -> fail("unknown ac")
        }
        else -> fail("no such path: $path")
    }

    private fun delete(cid: String): Boolean {
        if (folders.remove(cid) == null) return false
        files.removeIf { it.cid == cid }
        folders.values.filter { it.pid == cid }.map { it.cid }.forEach(::delete)
        return true
    }

    private fun ok() = JSONObject().put("state", true)
    private fun fail(msg: String) = JSONObject().put("state", false).put("error", msg).put("error_msg", msg)

    private fun parse(s: String?): Map<String, String> = (s ?: "").split("&").filter { it.contains("=") }
        .associate { p -> URLDecoder.decode(p.substringBefore("="), "UTF-8") to URLDecoder.decode(p.substringAfter("="), "UTF-8") }

    companion object { private val PASS = "changeit".toCharArray() }
}
