package com.peltania.phone.ui.navigation

import androidx.navigation.NavHostController

/**
 * Marks the user as logged in and navigates to the Main screen, clearing the back stack.
 */
class ApprovedAction(
    private val onAuthChange: (AuthState) -> Unit,
    private val navController: NavHostController,
) : () -> Unit {
    /**
     * The auth state is set first, then ApprovedNavOptions clears the back stack so Main is
     * entered alone.
     */
    override fun invoke() {
        onAuthChange(AuthState.LoggedIn)
        navController.navigate(
            Screen.Main.route,
            ApprovedNavOptions,
        )
    }
}
