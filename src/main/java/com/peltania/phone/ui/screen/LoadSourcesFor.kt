/*
 * Suspends until searchApi.loadSources returns; any exception it throws reaches the caller
 * uncaught.
 */
package com.peltania.phone.ui.screen

import com.peltania.phone.api.ResourceSearchApi

// 加载搜索源列表
private suspend fun loadSourcesFor(searchApi: ResourceSearchApi) {
    searchApi.loadSources()
}
