/*
 * Exercises EchoApi and ResourceSearchApi against a BackendStub server started fresh for every
 * test, pointing the API at it through the peltania.api.base system property. Each test drives
 * calls the way the screens do and checks the parsed results: library paging, filters and the
 * page-one cache file, keyword search, member-locked links, series, the batched whole-web search
 * and its detail, error paths, and account calls. setUp also installs the new EchoApi as
 * App.instance.echoApi, so code that reaches the API through App uses this same instance.
 */
package com.peltania.phone

import com.peltania.phone.api.EchoApi
import com.peltania.phone.api.ResourceSearchApi
import com.peltania.phone.model.ResourceItem
import com.peltania.stubs.BackendStub
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The backend calls through EchoApi and ResourceSearchApi, as the screens call them, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class BackendTest {
    private lateinit var backend: BackendStub
    private lateinit var api: EchoApi

    @Before fun setUp() {
        backend = BackendStub().start()
        // The property is set before the EchoApi below is constructed, which then points at this
        // test's backend.
        System.setProperty("peltania.api.base", backend.baseUrl)
        api = EchoApi(App.instance)
        App.instance.echoApi = api
    }

    @After fun tearDown() = backend.stop()

    @Test fun libraryPagesFiltersSortsAndCachesPageOne() {
        // Page one holds four sci-fi titles sorted by rating, page two holds the fifth and page
        // three is empty, so an empty list marks the end of paging.
        val page1 = api.getMovies("movie", "", "", "rating", "desc", "科幻", "", 1)
        assertEquals(listOf("盗梦空间", "星际穿越", "阿凡达", "流浪地球2"), page1.map { it.title })
        assertEquals(listOf("流浪地球"), api.getMovies("movie", "", "", "rating", "desc", "科幻", "", 2).map { it.title })
        assertTrue(api.getMovies("movie", "", "", "rating", "desc", "科幻", "", 3).isEmpty())
        assertEquals(listOf("无间道", "千与千寻"), api.getMovies("", "", "2000-2008", "year", "desc", "", "", 1).map { it.title })
        // The cache is read after a second page-one query with different filters, and it holds
        // that query's titles, so the file tracks the latest page-one result.
        val cached = App.instance.cacheDir.resolve("lib_cache.json").readText()
        assertEquals(listOf("无间道", "千与千寻"), api.parseMovies(org.json.JSONObject(cached)).map { it.title })
    }

    @Test fun librarySearchFindsByKeyword() {
        // Both titles containing the keyword match and are identified by storageId. A keyword with
        // no match gives an empty list, not an error.
        assertEquals(listOf("m2", "m3"), api.search("流浪地球").map { it.storageId })
        assertTrue(api.search("不存在的片名").isEmpty())
    }

    @Test fun movieLinksAreLockedWithAMemberMessageUntilMembershipIsGranted() {
        val resp = api.movieLinks("m1")
        val (movie, links) = api.parseLinks(resp)
        assertEquals("星际穿越", movie?.title)
        // Before membership the third link is locked with an empty link string and a member
        // message is present. After grantMembership the same call yields no locked link and an
        // empty message.
        assertEquals(listOf(false, false, true), links.map { it.locked })
        assertEquals("", links[2].link)
        assertEquals("56.54G", links[0].size)
        assertTrue(api.parseMemberError(resp).isNotEmpty())
        backend.grantMembership()
        val paid = api.movieLinks("m1")
        assertTrue(api.parseLinks(paid).second.none { it.locked })
        assertEquals("", api.parseMemberError(paid))
    }

    @Test fun seriesListAndDetail() {
        // The raw response is read by key here, while seriesDetail goes through the same
        // parseMovies that the library list uses.
        val list = api.seriesList()!!.getJSONObject("data").getJSONArray("list")
        assertEquals("流浪地球系列", list.getJSONObject(0).getString("series_name"))
        assertEquals(2, list.getJSONObject(0).getInt("movie_count"))
        assertEquals(listOf("流浪地球", "流浪地球2"), api.parseMovies(api.seriesDetail("流浪地球系列")).map { it.title })
    }

    @Test fun wholeWebSearchInBatchesAndResourceDetailSortedBySize() = runBlocking {
        val search = ResourceSearchApi(api)
        // loadSources must run before searching. The first batchSearch covers two of the three
        // sources and returns their ids joined by a comma, and passing that string back continues
        // with the remaining s3.
        search.loadSources()
        assertEquals(3, search.allSources.size)
        val first = search.batchSearch("星际穿越")
        assertEquals("s1,s2", first.searchedSources)
        assertEquals(listOf("片源一", "片源二"), first.items.map { it.sourceLabel })
        val next = search.batchSearch("星际穿越", first.searchedSources)
        assertEquals("s3", next.searchedSources)
        assertEquals(listOf("r3"), next.items.map { it.id })

        val item = first.items.first()
        val detail = search.fetchDetail(search.getSearchOrder().first(), item)
        // The detail items come back ordered from the largest size to the smallest, and only the
        // 80GB item is locked.
        assertEquals(listOf("80GB", "56.5GB", "12GB"), detail.items.map { it.size })
        assertEquals(listOf(true, false, false), detail.items.map { it.locked })
        assertEquals("115_share", detail.items[1].type)
        assertTrue(detail.memberMsg.isNotEmpty())
    }

    @Test fun errorPathsOfTheResourceSearch() = runBlocking {
        val search = ResourceSearchApi(api)
        // An unknown resource id makes fetchDetail throw with the backend's message instead of
        // returning an empty detail.
        val missing = runCatching { search.fetchDetail(ResourceSearchApi.Source("s1", "片源一", 0, true), ResourceItem("nope", "x", "", "s1", "", "")) }
        assertEquals("资源不存在", missing.exceptionOrNull()?.message)
        backend.stop()
        // With the server down, batchSearch throws the network message. loadSources below absorbs
        // the same failure and leaves the source list empty.
        val down = runCatching { search.batchSearch("星际穿越") }
        assertEquals("网络请求失败，请检查网络连接", down.exceptionOrNull()?.message)
        search.loadSources()
        assertTrue(search.allSources.isEmpty())
    }

    @Test fun accountCalls() {
        // checkAuth returns the raw response, whose app_status follows backend.status.
        assertEquals("approved", api.checkAuth()!!.getJSONObject("data").getString("app_status"))
        assertEquals("10001", api.parseUser(api.checkAuth())?.uid)
        backend.status = "115_expired"
        assertEquals("115_expired", api.checkAuth()!!.getJSONObject("data").getString("app_status"))
        assertEquals(200, api.bindInviter("20002")!!.getInt("code"))
        // A refused bind still returns a JSON body with code 400 and the server's msg, not null.
        val refused = api.bindInviter("99999")!!
        assertEquals(400, refused.getInt("code"))
        assertEquals("邀请人不存在", refused.getString("msg"))
        api.logout()
        assertEquals(1, backend.logouts)
        backend.stop()
        // Once the server is gone, checkAuth returns null and parseUser accepts that null.
        // getMovies instead throws with the network message.
        assertNull(api.checkAuth())
        assertNull(api.parseUser(null))
        assertEquals("网络请求失败，请检查网络连接", runCatching { api.getMovies("", "", "", "time", "desc", "", "", 1) }.exceptionOrNull()?.message)
    }
}
