package com.peltania.phone.ui.navigation

import androidx.navigation.PopUpToBuilder

/** Inclusive PopUp builder for Main back-stack clearing. */
internal val MainInclusivePopUp: PopUpToBuilder.() -> Unit = { inclusive = true }
