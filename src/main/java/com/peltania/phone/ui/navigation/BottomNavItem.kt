package com.peltania.phone.ui.navigation

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Bottom navigation tab data.
 */
data class BottomNavItem(
    val label: String,
    val icon: ImageVector,
    val route: String,
)
