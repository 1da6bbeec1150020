/*
 * Renders the Pending screen as a destination and wires its two outcomes: approval reports
 * LoggedIn and moves to Main, and rejection reports LoggedOut and moves to Login, each with the
 * back stack cleared.
 */
package com.peltania.phone.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.peltania.phone.ui.screen.PendingScreen

class PendingRoute(
    private val onAuthChange: (AuthState) -> Unit,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        PendingScreen(
            onApproved = ApprovedAction(onAuthChange, navController),
            onRejected = RejectedAction(onAuthChange, navController),
        )
    }
}
