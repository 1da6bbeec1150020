/*
 * Reports an Approved login result to the callback, delivering it on the main dispatcher.
 */
package com.peltania.phone.ui.screen

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun approvedResultRetryAction(onLoginResult: (LoginResultData) -> Unit) {
    withContext(Dispatchers.Main) { onLoginResult(LoginResultData.Approved) }
}
