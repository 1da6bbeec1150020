package com.peltania.phone.ui.navigation

import androidx.navigation.NavOptionsBuilder

/** NavOptions builder that clears the full back-stack before entering Main. */
internal val MainNavOptions: NavOptionsBuilder.() -> Unit = { popUpTo(0, MainInclusivePopUp) }
