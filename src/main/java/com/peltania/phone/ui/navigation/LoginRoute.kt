/*
 * Renders the Login screen as a navigation destination, handing it a LoginResultHandler built from
 * the shared auth callback and controller so that login outcomes drive both state and navigation.
 */
package com.peltania.phone.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.peltania.phone.ui.screen.LoginScreen

class LoginRoute(
    private val onAuthChange: (AuthState) -> Unit,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        LoginScreen(
            onLoginResult = LoginResultHandler(onAuthChange, navController),
        )
    }
}
