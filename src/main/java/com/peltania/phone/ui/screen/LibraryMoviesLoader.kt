/*
 * Fetches one page of the filtered movie library and merges it into shared Compose state. The
 * filters and page number are read from the passed states; page 1 replaces the list and later
 * pages are appended to it. It then sets hasMore and lastLoadedKey, clears loading, and keeps the
 * list in cachedMovies with the raw response written to a cache file. An exception instead sets
 * the error text and clears loading.
 */
package com.peltania.phone.ui.screen

import androidx.compose.runtime.MutableState
import com.peltania.phone.App
import com.peltania.phone.model.Movie

suspend fun libraryMoviesLoader(
    typeParam: String, currentKey: String,
    region: MutableState<String>, year: MutableState<String>,
    sort: MutableState<String>, order: MutableState<String>,
    genre: MutableState<String>, threed: MutableState<String>,
    page: MutableState<Int>, movies: MutableState<List<Movie>>,
    hasMore: MutableState<Boolean>,
    lastLoadedKey: MutableState<String>,
    isLoading: MutableState<Boolean>,
    error: MutableState<String>,
) {
    try {
        val response = App.instance.echoApi.libraryMovies(
            typeParam,
            libraryRegion(region), libraryYear(year), librarySort(sort),
            libraryOrder(order), libraryGenre(genre),
            libraryThreeD(threed), libraryPage(page),
        )
        val newList = App.instance.echoApi.parseMovies(response)
        val total = response?.optJSONObject("data")?.optInt("total", 0) ?: 0

        if (libraryPage(page) == 1) setLibraryMovies(movies, newList)
        else setLibraryMovies(movies, libraryMovieList(movies) + newList)

        // With a total of 100 and 56 loaded, hasMore stays true; without a total, a page of 28 or
        // more movies counts as not the last.
        if (total > 0) setLibraryHasMore(hasMore, libraryMovieList(movies).size < total)
        else setLibraryHasMore(hasMore, newList.size >= 28)

        setLibraryLastLoadedKey(lastLoadedKey, currentKey)
        setLibraryLoading(isLoading, false)

        // 缓存电影列表与键
        cachedMovies = libraryMovieList(movies); cachedMoviesKey = currentKey
        // 写入文件兜底
        try { App.instance.cacheDir.resolve("lib_cache.json").writeText(response.toString()) } catch (_: Exception) {}
    } catch (e: Exception) { setLibraryError(error, e.message ?: "加载失败"); setLibraryLoading(isLoading, false) }
}
