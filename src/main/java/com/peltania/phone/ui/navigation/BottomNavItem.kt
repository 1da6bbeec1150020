package com.peltania.phone.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Bottom navigation tab data.
 */
data class BottomNavItem(
    val label: String,
    val icon: ImageVector,
    val route: String,
)

/** The main screen's tabs, in order: library, whole-web search, profile. */
val echoNavigationItems = listOf(
    BottomNavItem("影库", Icons.Filled.Home, Screen.Library.route),
    BottomNavItem("全网搜", Icons.Filled.Search, Screen.Search.route),
    BottomNavItem("我的", Icons.Filled.Person, Screen.Profile.route),
)
