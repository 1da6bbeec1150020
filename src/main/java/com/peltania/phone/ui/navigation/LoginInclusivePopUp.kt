package com.peltania.phone.ui.navigation

import androidx.navigation.PopUpToBuilder

/** Inclusive PopUp builder for Login back-stack clearing. */
internal val LoginInclusivePopUp: PopUpToBuilder.() -> Unit = { inclusive = true }
