/*
 * Builds a click handler that first closes the logout confirmation, then in the given scope calls
 * the server logout on the IO dispatcher, clears the local session and its backup, and finally
 * calls onLogout.
 */
package com.peltania.phone.ui.screen

import androidx.compose.runtime.MutableState
import com.peltania.phone.App
import com.peltania.phone.session.SessionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Logout action
internal fun logoutAction(
    profileScope: CoroutineScope,
    showLogoutConfirm: MutableState<Boolean>,
    onLogout: () -> Unit
): () -> Unit = {
    showLogoutConfirm.value = false
    profileScope.launch {
        withContext(Dispatchers.IO) {
            try {
                App.instance.echoApi.logout()
            } catch (e: Exception) {
                // Server-side logout failure is ignored; the local session is cleared anyway
            }
        }
        // This runs only after withContext returns, so the session is cleared once the server call
        // has finished or thrown.
        SessionManager.clear()
        SessionManager.deleteBackup(App.instance)
        onLogout()
    }
}
