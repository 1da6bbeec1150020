package com.peltania.phone.ui.navigation

import androidx.navigation.NavOptionsBuilder

/** NavOptions builder that clears the full back-stack before entering Pending. */
internal val PendingNavOptions: NavOptionsBuilder.() -> Unit =
    { popUpTo(0, PendingInclusivePopUp) }
