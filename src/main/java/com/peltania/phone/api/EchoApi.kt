/*
 * Builds every backend request from one base address and sends it through the app's shared OkHttp
 * client, adding the stored session cookie when there is one. GET helpers put their pairs in the
 * query string and POST helpers in a form body. Both go through call, which turns the body into a
 * JSONObject and any failure into null. Raw methods return that object unchanged, while getMovies,
 * search and parseLinks pass it through checked. checked turns null or a code other than 200 into
 * an exception carrying the server's msg.
 */
package com.peltania.phone.api

import android.content.Context
import com.peltania.phone.App
import com.peltania.phone.model.Movie
import com.peltania.phone.model.MovieLink
import com.peltania.phone.model.UserInfo
import com.peltania.phone.session.SessionManager
import com.peltania.phone.shield.EchoShield
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import org.json.JSONObject

/**
 * Client of the app's own backend. Raw calls return the server's `{code, msg, data}` object, or
 * null when the request fails or the answer is not JSON; the list helpers parse them.
 */
class EchoApi(private val context: Context) {

    // The shield holds the real address; where it is hidden, the JVM setting names one.
    private val base: String = (EchoShield.apiBase ?: "").ifEmpty { System.getProperty("peltania.api.base") ?: "" }.trimEnd('/')

    /**
     * Each pair is added through HttpUrl's builder, so keywords with spaces or Chinese text are
     * percent-encoded.
     */
    private fun get(path: String, vararg params: Pair<String, String>): JSONObject? {
        val url = "$base$path".toHttpUrl().newBuilder()
        for ((k, v) in params) url.addQueryParameter(k, v)
        return call(Request.Builder().url(url.build()))
    }

    /**
     * Pairs become a URL-encoded form body; logout sends an empty one.
     */
    private fun post(path: String, vararg params: Pair<String, String>): JSONObject? {
        val body = FormBody.Builder()
        for ((k, v) in params) body.add(k, v)
        return call(Request.Builder().url("$base$path").post(body.build()))
    }

    /**
     * The cookie is added only when a session is stored. A missing body becomes "", which
     * JSONObject rejects, so an empty or non-JSON answer yields null just like a network error.
     * use closes the response either way.
     */
    private fun call(builder: Request.Builder): JSONObject? = try {
        val session = SessionManager.sessionCookie
        if (session.isNotEmpty()) builder.header("Cookie", "ECHO4KAPPSESSID=$session")
        App.instance.okHttpClient.newCall(builder.build()).execute().use { JSONObject(it.body?.string() ?: "") }
    } catch (_: Exception) { null }

    // ── Account ──
    fun checkAuth(): JSONObject? = get("/api/auth/check", "device" to SessionManager.getDeviceFingerprint())

    /** The user object of a checkAuth answer, or null when there is none. */
    fun parseUser(resp: JSONObject?): UserInfo? {
        // A null response also returns here, because null?.optInt is null, which is not 200.
        if (resp?.optInt("code") != 200) return null
        return resp.optJSONObject("data")?.optJSONObject("user")?.let { UserInfo.fromJson(it) }
    }

    fun bindInviter(inviterUid: String): JSONObject? = post("/api/invite/bind", "inviter_uid" to inviterUid)

    fun logout(): JSONObject? = post("/api/auth/logout")

    /** The newest published version: version_code, version_name, apk_url, fallback_url, sha256, changelog. */
    fun checkUpdate(): JSONObject? = get("/api/app/version")

    // ── Library ──
    fun libraryMovies(type: String, region: String, year: String, sort: String, order: String, genre: String, threed: String, page: Int): JSONObject? =
        get("/api/movies", "type" to type, "region" to region, "year" to year, "sort" to sort, "order" to order,
            "genre" to genre, "threed" to threed, "page" to page.toString())

    /** One library page; page 1 is also kept in lib_cache.json for the next start. Throws on failure. */
    fun getMovies(type: String, region: String, year: String, sort: String, order: String, genre: String, threed: String, page: Int): List<Movie> {
        val resp = checked(libraryMovies(type, region, year, sort, order, genre, threed, page))
        // Only page 1 is cached, and a failed write is ignored, so caching never stops the list
        // from loading.
        if (page == 1) try { context.cacheDir.resolve("lib_cache.json").writeText(resp.toString()) } catch (_: Exception) {}
        return parseMovies(resp)
    }

    fun searchMovies(keyword: String): JSONObject? = get("/api/movies/search", "keyword" to keyword)

    /** Library search by keyword. Throws on failure. */
    fun search(keyword: String): List<Movie> = parseMovies(checked(searchMovies(keyword)))

    /**
     * A missing data object or list gives an empty list; entries that are not objects are skipped.
     */
    fun parseMovies(resp: JSONObject?): List<Movie> {
        val list = resp?.optJSONObject("data")?.optJSONArray("list") ?: return emptyList()
        return (0 until list.length()).mapNotNull { i -> list.optJSONObject(i)?.let { Movie.fromJson(it) } }
    }

    // ── Series ──
    fun seriesList(): JSONObject? = get("/api/series")

    fun seriesDetail(name: String): JSONObject? = get("/api/series/detail", "name" to name)

    // ── Movie detail ──
    fun movieLinks(movieId: String): JSONObject? = get("/api/movies/links", "id" to movieId)

    /** The movie and its links. Throws when the answer is missing or not code 200. */
    fun parseLinks(resp: JSONObject?): Pair<Movie?, List<MovieLink>> {
        // data, movie and links may each be absent; then movie is null and links is empty.
        val data = checked(resp).optJSONObject("data")
        val movie = data?.optJSONObject("movie")?.let { Movie.fromJson(it) }
        val arr = data?.optJSONArray("links")
        val links = if (arr == null) emptyList() else (0 until arr.length()).mapNotNull { i -> arr.optJSONObject(i)?.let { MovieLink.fromJson(it) } }
        return movie to links
    }

    /** The membership notice that comes with locked links, or "". */
    fun parseMemberError(resp: JSONObject?): String = resp?.optString("member_error", "") ?: ""

    // ── Whole-web search ──
    fun phoneSourceList(): JSONObject? = get("/api/phone/sources")

    /**
     * skipSources is sent as the single "skip" query value.
     */
    fun phoneBatchSearch(keyword: String, skipSources: String): JSONObject? =
        get("/api/phone/batch_search", "keyword" to keyword, "skip" to skipSources)

    fun phoneSourceSearch(source: String, keyword: String): JSONObject? =
        get("/api/phone/search", "source" to source, "keyword" to keyword)

    fun phoneSourceDetail(movieId: String): JSONObject? = get("/api/phone/detail", "movie_id" to movieId)

    /**
     * Null means the request itself failed and gets the network message. A non-200 code throws the
     * server's msg, or, when msg is empty, a generic text with the code, such as code=500.
     */
    private fun checked(resp: JSONObject?): JSONObject {
        if (resp == null) throw Exception("网络请求失败，请检查网络连接")
        if (resp.optInt("code") != 200) throw Exception(resp.optString("msg", "").ifEmpty { "服务器返回错误 (code=${resp.optInt("code")})" })
        return resp
    }
}
