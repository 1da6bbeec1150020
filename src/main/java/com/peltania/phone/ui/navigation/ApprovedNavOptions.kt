package com.peltania.phone.ui.navigation

import androidx.navigation.NavOptionsBuilder

/** NavOptions builder that clears the full back-stack before entering Main. */
internal val ApprovedNavOptions: NavOptionsBuilder.() -> Unit =
    { popUpTo(0, ApprovedInclusivePopUp) }
