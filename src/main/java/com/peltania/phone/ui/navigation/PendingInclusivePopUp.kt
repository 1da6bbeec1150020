package com.peltania.phone.ui.navigation

import androidx.navigation.PopUpToBuilder

/** Inclusive PopUp builder for Pending back-stack clearing. */
internal val PendingInclusivePopUp: PopUpToBuilder.() -> Unit = { inclusive = true }
