/*
 * Maps a login result to an auth state and a destination: Approved goes to Main and Pending goes
 * to Pending, each reporting the state first and then navigating with inclusive popUpTo(0)
 * options.
 */
package com.peltania.phone.ui.navigation

import androidx.navigation.NavHostController
import com.peltania.phone.ui.screen.LoginResultData

class LoginResultHandler(
    private val onAuthChange: (AuthState) -> Unit,
    private val navController: NavHostController,
) : (LoginResultData) -> Unit {
    override fun invoke(result: LoginResultData) {
        when (result) {
            LoginResultData.Approved -> {
                onAuthChange(AuthState.LoggedIn)
                navController.navigate(Screen.Main.route, MainNavOptions)
            }
            LoginResultData.Pending -> {
                onAuthChange(AuthState.Pending)
                navController.navigate(Screen.Pending.route, PendingNavOptions)
            }
            // Error only reports LoggedOut and leaves the current screen in place.
            LoginResultData.Error -> {
                onAuthChange(AuthState.LoggedOut)
            }
        }
    }
}
