/*
 * Turns each Unit emitted by a collected flow into an AuthState.LoggedOut callback.
 */
package com.peltania.phone.ui.navigation

import kotlinx.coroutines.flow.FlowCollector

internal class LoggedOutCollector(private val onAuthChange: (AuthState) -> Unit) :
    FlowCollector<Unit> {
    override suspend fun emit(value: Unit) = onAuthChange(AuthState.LoggedOut)
}
