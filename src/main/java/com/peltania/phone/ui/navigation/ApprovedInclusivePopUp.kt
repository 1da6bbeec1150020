package com.peltania.phone.ui.navigation

import androidx.navigation.PopUpToBuilder

/** Inclusive PopUp builder for Approved back-stack clearing. */
internal val ApprovedInclusivePopUp: PopUpToBuilder.() -> Unit = { inclusive = true }
