/*
 * Three sign-in states as singleton objects: logged out, pending, logged in.
 */
package com.peltania.phone.ui.navigation

/**
 * Authentication state machine.
 */
sealed class AuthState {
    object LoggedOut : AuthState()
    object Pending : AuthState()
    object LoggedIn : AuthState()
}
