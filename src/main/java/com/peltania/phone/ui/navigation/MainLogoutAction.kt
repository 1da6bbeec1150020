package com.peltania.phone.ui.navigation

import androidx.navigation.NavHostController

/**
 * Logs out and navigates back to the Login screen, clearing the back stack.
 */
class MainLogoutAction(
    private val onAuthChange: (AuthState) -> Unit,
    private val navController: NavHostController,
) : () -> Unit {
    /**
     * MainBackNavOptions empties the back stack, so Back from Login cannot return to Main.
     */
    override fun invoke() {
        onAuthChange(AuthState.LoggedOut)
        navController.navigate(
            Screen.Login.route,
            MainBackNavOptions,
        )
    }
}
