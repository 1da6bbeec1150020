package com.peltania.phone.ui.navigation

import androidx.navigation.PopUpToBuilder

/** Inclusive PopUp builder for back-stack clearing when returning to Login. */
internal val MainBackInclusivePopUp: PopUpToBuilder.() -> Unit = { inclusive = true }
