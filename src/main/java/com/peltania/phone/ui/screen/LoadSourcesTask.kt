/*
 * Suspending block that, when run in a coroutine, just calls loadSources on the supplied resource
 * search API.
 */
package com.peltania.phone.ui.screen

import com.peltania.phone.api.ResourceSearchApi
import kotlinx.coroutines.CoroutineScope

internal class LoadSourcesTask(private val resourceApi: ResourceSearchApi) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        resourceApi.loadSources()
    }
}
