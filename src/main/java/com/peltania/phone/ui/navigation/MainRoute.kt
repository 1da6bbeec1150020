/*
 * Renders MainScreen as a navigation destination whose logout callback is a MainLogoutAction,
 * which reports LoggedOut and navigates to Login after popping the back stack.
 */
package com.peltania.phone.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class MainRoute(
    private val onAuthChange: (AuthState) -> Unit,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        MainScreen(
            onLogout = MainLogoutAction(onAuthChange, navController),
        )
    }
}
