/*
 * Switches to the main dispatcher and reports an Approved login result through the given callback.
 */
package com.peltania.phone.ui.screen

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun approvedResultAction(
    onLoginResult: (LoginResultData) -> Unit
) {
    withContext(Dispatchers.Main) { onLoginResult(LoginResultData.Approved) }
}
