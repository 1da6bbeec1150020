/*
 * Searches for the current keyword and hands the parsed movies back through the shared reference
 * instead of writing them into state. Any other exception sets the error text and clears loading,
 * while cancellation is rethrown. On success the loading flag is left for the caller to change.
 */
package com.peltania.phone.ui.screen

import androidx.compose.runtime.MutableState
import com.peltania.phone.App
import com.peltania.phone.model.Movie
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref

suspend fun librarySearchLoader(
    newList: Ref.ObjectRef<List<Movie>>,
    searchKeyword: MutableState<String>,
    error: MutableState<String>,
    isLoading: MutableState<Boolean>,
) {
    try {
        val doc = App.instance.echoApi.searchMovies(librarySearchKeyword(searchKeyword))
        newList.element = App.instance.echoApi.parseMovies(doc)
    } catch (e: CancellationException) {
        // A cancelled search is no failure: it shows no error and ends its caller too.
        throw e
    } catch (e: Exception) { setLibraryError(error, e.message ?: "搜索失败"); setLibraryLoading(isLoading, false) }
}
