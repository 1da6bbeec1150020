/*
 * A singleton function object that fills any (ResourceDetailItem) -> Unit parameter without doing
 * anything.
 */
package com.peltania.phone.ui.screen

import com.peltania.phone.model.ResourceDetailItem

// 空操作回调，忽略传入的条目
private object DownloadCardIgnore : (ResourceDetailItem) -> Unit {
    override fun invoke(downloadItem: ResourceDetailItem) {
    }
}
