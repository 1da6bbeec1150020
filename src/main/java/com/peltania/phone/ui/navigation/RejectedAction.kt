package com.peltania.phone.ui.navigation

import androidx.navigation.NavHostController

/**
 * Marks the user as logged out and navigates back to the Login screen, clearing the back stack.
 */
class RejectedAction(
    private val onAuthChange: (AuthState) -> Unit,
    private val navController: NavHostController,
) : () -> Unit {
    /**
     * The state is set to LoggedOut first, then Login opens on a cleared back stack.
     */
    override fun invoke() {
        onAuthChange(AuthState.LoggedOut)
        navController.navigate(
            Screen.Login.route,
            LoginNavOptions,
        )
    }
}
