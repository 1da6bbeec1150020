/*
 * Fetches a resource's detail items through searchApi and writes either the results or an error
 * message into Compose state on the main dispatcher.
 */
package com.peltania.phone.ui.screen

import androidx.compose.runtime.MutableState

import com.peltania.phone.api.ResourceSearchApi
import com.peltania.phone.model.ResourceDetailItem
import com.peltania.phone.model.ResourceItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadDetailInto(
    searchApi: ResourceSearchApi,
    item: ResourceItem,
    details: MutableState<List<ResourceDetailItem>>,
    memberMsg: MutableState<String>,
    uiState: MutableState<ResourceDetailUiState>
) {
    try {
        // 找不到匹配的搜索源时，用条目自身的来源构造一个
        val source = searchApi.getSearchOrder().find { it.key == item.source }
            ?: ResourceSearchApi.Source(item.source, item.sourceLabel, 99, true)
        val result = searchApi.fetchDetail(source, item)
        // State is written on Main, and details and memberMsg are set before Success, so the UI
        // already has the data when the state switches.
        withContext(Dispatchers.Main) {
            details.value = result.items
            memberMsg.value = result.memberMsg
            uiState.value = ResourceDetailUiState.Success
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            uiState.value = ResourceDetailUiState.Error(e.message ?: "加载失败")
        }
    }
}
