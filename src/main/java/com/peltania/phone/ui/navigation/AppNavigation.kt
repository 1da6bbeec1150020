/*
 * Two composables drive the app's screens. AppNavigation turns the auth state into a NavHost start
 * route, registers the login, pending, main and series routes, and reports LoggedOut through
 * onAuthChange whenever a session-expiry event arrives. MainScreen stacks three tab boxes and
 * shows one of them through zIndex and alpha. It lays movie-detail and resource-detail overlays on
 * top of the tabs, driven by saveable nullable strings. While an overlay is set, the bottom bar is
 * hidden and disabled, and tab clicks, system back and each overlay's onBack clear that overlay
 * state.
 */
package com.peltania.phone.ui.navigation

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.peltania.phone.events.AppEvents
import com.peltania.phone.ui.screen.DetailScreen
import com.peltania.phone.ui.screen.LibraryScreen
import com.peltania.phone.ui.screen.ProfileScreen
import com.peltania.phone.ui.screen.ResourceDetailScreen
import com.peltania.phone.ui.screen.SearchScreen
import com.peltania.phone.ui.screen.SeriesDetailScreen
import com.peltania.phone.ui.screen.SeriesScreen

@Composable
fun AppNavigation(
    authState: AuthState,
    onAuthChange: (AuthState) -> Unit
) {
    // The controller is remembered across recompositions and shared by every route lambda below,
    // so navigate and popBackStack act on one back stack.
    val navController = rememberNavController()

    // When the session expires, switch back to the login screen.
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so a single collector runs for as long as AppNavigation
        // stays composed and is not restarted when authState changes; each emission reports
        // LoggedOut.
        AppEvents.sessionExpired.collect {
            onAuthChange(AuthState.LoggedOut)
        }
    }

    // The when covers all three AuthState cases; for example Pending selects Screen.Pending.route
    // as the first destination.
    val startDestination = when (authState) {
        is AuthState.LoggedIn -> Screen.Main.route
        is AuthState.Pending -> Screen.Pending.route
        is AuthState.LoggedOut -> Screen.Login.route
    }

    NavHost(navController = navController, startDestination = startDestination) {
        // LoginRoute returns a function that is then called with this composable's scope and its
        // back stack entry; the next two routes follow the same pattern.
        composable(Screen.Login.route) { LoginRoute(onAuthChange, navController)(this, it) }
        composable(Screen.Pending.route) { PendingRoute(onAuthChange, navController)(this, it) }
        composable(Screen.Main.route) { MainRoute(onAuthChange, navController)(this, it) }
        composable(Screen.Series.route) {
            // A series click pushes the detail route built from the series name by
            // Screen.SeriesDetail.create, so back pops to this list.
            SeriesScreen(onSeriesClick = { seriesName ->
                navController.navigate(Screen.SeriesDetail.create(seriesName))
            })
        }
        // The route declares seriesName as a string argument; if it is absent, the screen receives
        // an empty name.
        composable(
            route = Screen.SeriesDetail.route,
            arguments = listOf(
                navArgument("seriesName") {
                    type = NavType.StringType
                }
            )
        ) { entry ->
            SeriesDetailScreen(
                seriesName = entry.arguments?.getString("seriesName") ?: "",
                onBack = { navController.popBackStack() },
                onMovieClick = { movieId ->
                    navController.navigate(Screen.Main.route)
                }
            )
        }
    }
}

/**
 * All tab and overlay state is held in rememberSaveable, so the selected tab and any open overlay
 * are restored after recreation.
 */
@Composable
fun MainScreen(onLogout: () -> Unit) {
    // Index of the selected bottom-bar tab.
    var selectedTab by rememberSaveable { mutableIntStateOf(0) }

    // An overlay is open while a movie id or a resource source is set.
    var overlayMovieId by rememberSaveable { mutableStateOf<String?>(null) }
    // The source and the JSON are set together by the search tab; only the source decides
    // visibility, while the JSON is what ResourceDetailScreen renders.
    var overlayResourceSource by rememberSaveable { mutableStateOf<String?>(null) }
    var overlayResourceJson by rememberSaveable { mutableStateOf<String?>(null) }
    // Setting either the movie id or the resource source counts as an open overlay; this flag
    // hides the bar, lowers every tab and enables the back handler.
    val inOverlay = overlayMovieId != null || overlayResourceSource != null

    // Navigation passes for Library
    var libraryInitialSort by rememberSaveable { mutableStateOf<String?>(null) }
    var libraryInitialOrder by rememberSaveable { mutableStateOf<String?>(null) }
    // A counter passed to LibraryScreen as key; its value has no meaning beyond changing.
    var libraryKey by rememberSaveable { mutableStateOf(0) }

    // Clears all three overlay fields so that neither AnimatedVisibility stays visible and
    // inOverlay becomes false.
    fun closeOverlay() {
        overlayMovieId = null
        overlayResourceSource = null
        overlayResourceJson = null
    }

    // Switches to the Library tab with the given sort and order; bumping
    // libraryKey makes LibraryScreen pick them up again.
    fun navigateToLibrary(sort: String?, order: String?) {
        // A null sort or order later falls back to "time" or "desc" at the LibraryScreen call.
        libraryInitialSort = sort
        libraryInitialOrder = order
        libraryKey++
        selectedTab = 0
    }

    Scaffold(
        bottomBar = {
            NavigationBar(modifier = Modifier.height(56.dp).then(if (inOverlay) Modifier.alpha(0f) else Modifier)) {
                // The item index is the selectedTab value, which matches the tab boxes 0, 1 and 2
                // below.
                echoNavigationItems.forEachIndexed { index, item ->
                    val selected = selectedTab == index
                    NavigationBarItem(
                        icon = {
                            Icon(
                                imageVector = item.icon,
                                contentDescription = item.label
                            )
                        },
                        label = { Text(item.label, maxLines = 1, fontSize = 10.sp) },
                        selected = selected,
                        onClick = {
                            selectedTab = index
                            // Close overlay when switching tabs
                            overlayMovieId = null
                            overlayResourceSource = null
                            overlayResourceJson = null
                        },
                        enabled = !inOverlay,
                        alwaysShowLabel = true
                    )
                }
            }
        }
    ) { scaffoldPadding ->

        Box(modifier = Modifier.padding(scaffoldPadding)) {

            // Tab content: every tab stays composed, only the selected one is visible
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .zIndex(if (selectedTab == 0 && !inOverlay) 1f else 0f)
                    .alpha(if (selectedTab == 0 && !inOverlay) 1f else 0f)
            ) {
                // remember without keys keeps one lambda instance across recompositions, and its
                // writes go to the same saveable overlay state.
                val libOpenOverlay = remember {
                    { id: String ->
                        overlayMovieId = id
                    }
                }
                LibraryScreen(
                    onMovieClick = libOpenOverlay,
                    initialSort = libraryInitialSort ?: "time",
                    initialOrder = libraryInitialOrder ?: "desc",
                    key = libraryKey
                )
            }

            // Same rule as the Library box: for example, selectedTab 1 with no overlay gives
            // zIndex 1 and alpha 1, while opening any overlay sets every tab to 0.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .zIndex(if (selectedTab == 1 && !inOverlay) 1f else 0f)
                    .alpha(if (selectedTab == 1 && !inOverlay) 1f else 0f)
            ) {
                val searchOpenMovie = remember {
                    { id: String ->
                        overlayMovieId = id
                    }
                }
                // Setting the source makes inOverlay true, which opens the resource overlay.
                val searchOpenResource = remember {
                    { source: String, json: String ->
                        overlayResourceSource = source
                        overlayResourceJson = json
                    }
                }
                SearchScreen(
                    onMovieClick = searchOpenMovie,
                    onResourceDetail = searchOpenResource
                )
            }

            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .zIndex(if (selectedTab == 2 && !inOverlay) 1f else 0f)
                    .alpha(if (selectedTab == 2 && !inOverlay) 1f else 0f)
            ) {
                // Logout is passed straight to the caller; MainScreen keeps no auth state.
                ProfileScreen(onLogout = onLogout)
            }

            // While an overlay is open, system back closes it.
            if (inOverlay) {
                // The handler is registered only while an overlay is open; otherwise back goes to
                // handlers further out.
                BackHandler {
                    closeOverlay()
                }
            }

            AnimatedVisibility(
                visible = overlayMovieId != null,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // Copied to a local so the null check can smart-cast it; once the id is cleared,
                // nothing is rendered while the fade-out runs.
                val movieId = overlayMovieId
                if (movieId != null) {
                    DetailScreen(
                        movieId = movieId,
                        onBack = { closeOverlay() }
                    )
                }
            }

            // This overlay is declared after the movie overlay, so it draws above it if both are
            // set.
            AnimatedVisibility(
                visible = overlayResourceSource != null,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                val source = overlayResourceSource
                if (source != null) {
                    // A missing JSON falls back to "{}"; the source is not passed to the screen
                    // and only gates whether it shows.
                    ResourceDetailScreen(
                        itemJson = overlayResourceJson ?: "{}",
                        onBack = { closeOverlay() }
                    )
                }
            }
        }
    }
}
