package com.peltania.phone.ui.navigation

import androidx.navigation.NavOptionsBuilder

/** NavOptions builder that clears the full back-stack before entering Login. */
internal val LoginNavOptions: NavOptionsBuilder.() -> Unit = { popUpTo(0, LoginInclusivePopUp) }
