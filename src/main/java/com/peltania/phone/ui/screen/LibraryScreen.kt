/*
 * Shows a three-column grid of movies that is either browsed by filters and sort or replaced by
 * keyword search results, with every fetch going through App.instance.echoApi. Several
 * LaunchedEffects cooperate through shared state. One resets page to 1 when the filters, key or
 * retryTrigger change, a second loads the current page and appends it, a third runs searches, and
 * a snapshotFlow over the grid layout raises page near the end of the list. File-level variables
 * keep the last browse list, its load key and the grid position for the life of the process, and
 * lib_cache.json in the cache directory is read for a first display when that memory is empty.
 */
package com.peltania.phone.ui.screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.peltania.phone.App
import com.peltania.phone.R
import com.peltania.phone.model.Movie
import com.peltania.phone.ui.component.ErrorState
import com.peltania.phone.ui.component.LoadingState
import com.peltania.phone.ui.theme.Background
import com.peltania.phone.ui.theme.GreenButton
import com.peltania.phone.ui.theme.Primary
import com.peltania.phone.ui.theme.TextPrimary
import com.peltania.phone.ui.theme.TextSecondary

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Process-wide copy of the latest browse result that outlives the composable, so a new
 * LibraryScreen starts from it instead of a spinner; only the browse load writes it, never the
 * search.
 */
private var cachedMovies: List<Movie> = emptyList()
/**
 * Load key of the list in cachedMovies, in the form type|genre|region|year|sort|order|threed|page;
 * seeding lastLoadedKey with it lets the load effect skip a refetch when the same filters and page
 * come back.
 */
private var cachedMoviesKey = ""
/**
 * Grid position copied here by the scroll-tracking effect on every movement once restoration has
 * finished.
 */
private var cachedScrollIndex = 0
private var cachedScrollOffset = 0

/**
 * A change of key resets sort and order to initialSort and initialOrder and forces a fresh page 1
 * load; onMovieClick is handed to MovieClickAction for each tapped grid item.
 */
@Composable
fun LibraryScreen(
    onMovieClick: (String) -> Unit,
    initialSort: String = "time",
    initialOrder: String = "desc",
    key: Int = 0
) {
    // Held as a MutableState object rather than a delegated var so the same holder can be passed
    // to libraryScreenSearchResults.
    val movies = remember { mutableStateOf<List<Movie>>(cachedMovies) }
    // Starts true only when nothing is cached, so a revisit with cached movies shows the grid at
    // once rather than LoadingState.
    var isLoading by remember { mutableStateOf(cachedMovies.isEmpty()) }
    var error by remember { mutableStateOf<String?>(null) }
    // page and hasMore survive recreation; the filter effect decides whether a restored page is
    // still valid for the memory cache.
    var page by rememberSaveable { mutableStateOf(1) }
    var hasMore by rememberSaveable { mutableStateOf(true) }
    // Filters hold the chosen option text, with empty meaning the all option; type is mapped to an
    // API code at load time, while genre, region and year are sent as they are.
    var type by rememberSaveable { mutableStateOf("") }
    var genre by rememberSaveable { mutableStateOf("") }
    var region by rememberSaveable { mutableStateOf("") }
    var year by rememberSaveable { mutableStateOf("") }
    var sort by rememberSaveable { mutableStateOf(initialSort) }
    var order by rememberSaveable { mutableStateOf(initialOrder) }
    var threed by rememberSaveable { mutableStateOf("") }
    // Bumped by the error retry and on leaving search; it keys the filter, load and search
    // effects, so one increment reruns all three.
    var retryTrigger by remember { mutableStateOf(0) }
    val gridState = rememberLazyGridState()
    // Saveable grid position used to restore scrolling after recreation; scrollRestored gates both
    // the restore and the saving.
    var savedScrollIndex by rememberSaveable { mutableIntStateOf(0) }
    var savedScrollOffset by rememberSaveable { mutableIntStateOf(0) }
    var scrollRestored by remember { mutableStateOf(false) }

    // Search
    var searchText by rememberSaveable { mutableStateOf("") }
    // searchText is what the field shows, while searchKeyword is the committed query that drives
    // the search effect and stops browse loads; emptying the field clears both.
    var searchKeyword by rememberSaveable { mutableStateOf("") }

    // Track what was last loaded to skip redundant API calls on revisit
    var lastLoadedKey by remember { mutableStateOf(cachedMoviesKey) }
    // Keyword whose results are on screen, so a relaunch of the search effect with the same
    // keyword and a non-empty list does not search again.
    var lastSearchKey by rememberSaveable { mutableStateOf("") }

    // The first entry of each list is the all option; choosing it stores an empty filter, and the
    // labels below map empty back to it so that chip shows as selected.
    val typeOptions = listOf("全部", "电影", "剧集", "动漫", "纪录", "演唱会")
    val genreOptions = listOf("全部", "动作", "剧情", "悬疑", "科幻", "喜剧", "爱情", "动画", "冒险", "恐怖", "家庭", "惊悚", "犯罪", "战争", "武侠", "奇幻", "灾难", "同性", "歌舞", "历史", "音乐", "传记", "纪录", "古装", "运动", "西部", "儿童", "短片")
    val regionOptions = listOf("全部", "大陆", "香港", "台湾", "美国", "法国", "英国", "日本", "韩国", "德国", "泰国", "印度", "意大利", "加拿大", "澳大利亚", "俄罗斯", "苏联", "其他")
    val yearOptions = listOf("全部", "2026", "2025", "2024", "2023", "2022", "2021", "2020", "2019", "2018", "2017", "2016", "2015", "2014", "2013", "2012", "2011", "2010", "2000-2008", "1990-1999", "更早")

    val typeLabel = if (type.isEmpty()) "全部" else type
    val genreLabel = if (genre.isEmpty()) "全部" else genre
    val regionLabel = if (region.isEmpty()) "全部" else region
    val yearLabel = if (year.isEmpty()) "全部" else year

    // Skip reset on first composition
    var lastProcessedKey by rememberSaveable { mutableIntStateOf(-1) }
    // Records that a search was active, so an empty keyword can tell a real exit from search apart
    // from the initial empty state.
    var wasSearching by rememberSaveable { mutableStateOf(false) }

    // Reset sort/order when the key changes
    LaunchedEffect(key) {
        // Example: the first run with key 0 stores 0 and keeps sort; a later key of 1 differs and
        // is not -1, so sort and order return to initialSort and initialOrder.
        if (key != lastProcessedKey && lastProcessedKey != -1) {
            // Key changed after the first run — reset to the initial values
            sort = initialSort
            order = initialOrder
        }
        lastProcessedKey = key
    }

    // Keyed on both index and offset, so it relaunches on every scroll step and copies the
    // position into saveable and file-level storage.
    LaunchedEffect(gridState.firstVisibleItemIndex, gridState.firstVisibleItemScrollOffset) {
        // Skipped until restoration succeeds; otherwise the grid's initial 0,0 would overwrite the
        // saved position before scrollToItem runs.
        if (scrollRestored && movies.value.isNotEmpty()) {
            savedScrollIndex = gridState.firstVisibleItemIndex
            savedScrollOffset = gridState.firstVisibleItemScrollOffset
            cachedScrollIndex = savedScrollIndex
            cachedScrollOffset = savedScrollOffset
        }
    }

    LaunchedEffect(movies.value) {
        // Restores only when the saved index lies inside the list; for example, a saved index of
        // 40 with 30 items waits, and the effect reruns when a later page makes the list longer.
        if (!scrollRestored && movies.value.isNotEmpty() && savedScrollIndex < movies.value.size) {
            delay(100) // wait for layout
            try {
                gridState.scrollToItem(savedScrollIndex, savedScrollOffset)
                // Set only after scrollToItem returns, so a thrown failure lets the next list
                // change try again.
                scrollRestored = true
            } catch (_: Exception) {}
        }
    }

    // On first load, check disk cache for instant display
    LaunchedEffect(Unit) {
        // The disk file is read only when both the remembered list and the process cache are
        // empty.
        if (movies.value.isNotEmpty()) return@LaunchedEffect
        if (cachedMovies.isNotEmpty()) { movies.value = cachedMovies; return@LaunchedEffect }
        try {
            val cacheFile = App.instance.cacheDir.resolve("lib_cache.json")
            if (cacheFile.exists()) {
                // Parsed with the same parseMovies used on API data, and any read or parse failure
                // is ignored; the page 1 load still runs because lastLoadedKey is empty, and its
                // result replaces this list.
                val cached = App.instance.echoApi.parseMovies(JSONObject(cacheFile.readText()))
                if (cached.isNotEmpty()) movies.value = cached
            }
        } catch (_: Exception) {}
    }

    val scope = rememberCoroutineScope()
    // Plain remember, so it is empty again after recreation or re-entry, and the filter effect
    // treats that as its first run.
    var lastFilterKey by remember { mutableStateOf("") }

    // When filters/sort change, reset page first so exactly one API call with new filters
    LaunchedEffect(type, genre, region, year, sort, order, threed, key, retryTrigger) {
        if (searchKeyword.isNotEmpty()) return@LaunchedEffect
        // An empty lastFilterKey marks the first run, so the saved page survives recreation while
        // the process keeps the pages before it. key and retryTrigger are included so a retry or
        // a new key also resets to page 1.
        val filterKey = "$type|$genre|$region|$year|$sort|$order|$threed|$key|$retryTrigger"
        // Example: choosing a genre changes filterKey while lastFilterKey is set, so page drops to
        // 1 and lastLoadedKey is cleared, which lets the load effect fetch even when page was
        // already 1.
        if (filterKey != lastFilterKey && lastFilterKey.isNotEmpty()) {
            // Filters actually changed (not first run) — reset for a single fresh load
            page = 1
            lastLoadedKey = ""
        } else if (lastFilterKey.isEmpty() && cachedMovies.isEmpty()) {
            // The process died since the page was saved, and its earlier pages with it.
            page = 1
        }
        lastFilterKey = filterKey
    }

    // Unified load — runs after page=1 (from reset), or on pagination
    LaunchedEffect(page, type, genre, region, year, sort, order, threed, key, retryTrigger) {
        if (searchKeyword.isNotEmpty()) return@LaunchedEffect
        // Unlike filterKey, this includes page but not key or retryTrigger, matching
        // cachedMoviesKey; a retry loads again only because the filter effect clears
        // lastLoadedKey.
        val currentKey = "$type|$genre|$region|$year|$sort|$order|$threed|$page"
        // Skips a fetch when exactly this page is already shown, for example on a revisit whose
        // cachedMoviesKey equals the current filters and page.
        if (currentKey == lastLoadedKey && movies.value.isNotEmpty()) return@LaunchedEffect

        isLoading = true
        error = null
        // Any other label, including the empty all value, maps to an empty type.
        val apiType = when (type) {
            "电影" -> "movie"
            "剧集" -> "tv"
            "动漫" -> "anime"
            "纪录" -> "doc"
            "演唱会" -> "concert"
            else -> ""
        }
        withContext(Dispatchers.IO) {
            try {
                val result = App.instance.echoApi.getMovies(apiType, region, year, sort, order, genre, threed, page)
                // A load cancelled by a newer one (filter change, next page) writes nothing.
                ensureActive()
                // A search started while this page was loading owns the list (and isLoading) now;
                // leaving the search reloads from page 1.
                if (searchKeyword.isNotEmpty()) return@withContext
                // Page 1 replaces the list and later pages append; with 24 movies shown and a page
                // 2 of 24, the list becomes 48.
                val newMovies = if (page == 1) result else movies.value + result
                movies.value = newMovies
                // An empty page turns infinite scroll off until a later page 1 load returns
                // movies.
                hasMore = result.isNotEmpty()
                lastLoadedKey = currentKey
                cachedMovies = newMovies
                cachedMoviesKey = currentKey
            } catch (e: Exception) {
                // Nor does it set an error: for a cancelled load (whose ensureActive above may be
                // what was caught) this throws the cancellation again.
                ensureActive()
                error = e.message ?: e.toString()
            }
            // Reached after a stored result or a recorded error; a cancelled load rethrows before
            // it, and the search return skips it.
            isLoading = false
        }
    }

    // Search results replace the browse list. hasMore and page are left alone, and infinite scroll
    // is off while searching.
    // retryTrigger is a key too, so that the error state's retry repeats a failed search.
    LaunchedEffect(searchKeyword, retryTrigger) {
        if (searchKeyword.isEmpty()) {
            if (wasSearching) {
                wasSearching = false
                // Clearing the list and page before bumping retryTrigger makes the browse effects
                // fetch page 1 afresh instead of appending to the search results or skipping the
                // load.
                page = 1; movies.value = emptyList(); hasMore = true
                lastLoadedKey = ""
                // The results are gone, so the same keyword searches again.
                lastSearchKey = ""
                // Reruns the filter and load effects although no filter changed; it also
                // relaunches this effect, which now finds wasSearching false and returns.
                retryTrigger++
            }
            return@LaunchedEffect
        }
        wasSearching = true
        if (searchKeyword == lastSearchKey && movies.value.isNotEmpty()) return@LaunchedEffect
        isLoading = true
        error = null
        // Stays null on failure: the previous list is cleared, so the error shows in its place.
        var searched: List<Movie>? = null
        withContext(Dispatchers.IO) {
            try {
                searched = App.instance.echoApi.search(searchKeyword)
            } catch (e: Exception) {
                error = e.message ?: e.toString()
                movies.value = emptyList()
                isLoading = false
            }
        }
        // On success the list, lastSearchKey and the loading flag are written together after the
        // IO block.
        searched?.let { movies.value = it; lastSearchKey = searchKeyword; isLoading = false }
    }

    // Infinite scroll (only when browsing, not searching)
    LaunchedEffect(gridState) {
        // snapshotFlow emits only when this pair differs from the previous one, so collect runs
        // once per change in the visible range or item count.
        snapshotFlow {
            val layoutInfo = gridState.layoutInfo
            val lastVisible = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            lastVisible to layoutInfo.totalItemsCount
        }
            .collect { (last, total) ->
                if (!isLoading && hasMore && searchKeyword.isEmpty() && last >= total - 6 && total > 0) {
                    // total also counts the two full-width header items; for example, with 26
                    // items the next page is requested once index 20 or later is visible. The
                    // isLoading check keeps page from rising again while a load is running.
                    page++
                }
            }
    }

    // derivedStateOf recomposes only when the threshold is crossed, not on every scroll step; the
    // button shows once the first visible index passes 8.
    val showBackToTop by remember { derivedStateOf { gridState.firstVisibleItemIndex > 8 } }
    var filtersExpanded by rememberSaveable { mutableStateOf(false) }

    // Trims the field before committing it, so an all-blank query becomes empty and ends any
    // search instead of starting one.
    fun doSearch() {
        val q = searchText.trim()
        searchKeyword = q
    }

    // Draws one labelled row of chips that scrolls sideways; each option is compared with selected
    // by text, so passing the all label highlights that chip. A thin line is drawn along the
    // bottom edge of every group except the last.
    @Composable
    fun FilterGroup(
        label: String, options: List<String>, selected: String,
        isLast: Boolean = false, onSelect: (String) -> Unit
    ) {
        Row(
            modifier = Modifier.fillMaxWidth()
                .then(if (!isLast) Modifier.drawBehind { drawLine(TextSecondary.copy(alpha = 0.2f), Offset(0f, size.height), Offset(size.width, size.height), strokeWidth = 0.5.dp.toPx()) } else Modifier)
                .padding(vertical = 8.dp),
            verticalAlignment = Alignment.Top
        ) {
            Text(
                label,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                color = TextPrimary,
                modifier = Modifier.width(64.dp).padding(top = 3.dp)
            )
            // Each group gets its own horizontal scroll state, remembered at its own call
            // position.
            val scrollState = rememberScrollState()
            Row(
                Modifier.weight(1f).horizontalScroll(scrollState),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                for (option in options) {
                    val isSelected = option == selected
                    Text(
                        option,
                        fontSize = 12.sp,
                        color = if (isSelected) Color.White else TextSecondary,
                        fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                        modifier = Modifier
                            .clip(RoundedCornerShape(5.dp))
                            .background(if (isSelected) GreenButton else Color.Transparent)
                            .clickable { onSelect(option) }
                            .padding(horizontal = 8.dp, vertical = 4.dp)
                    )
                }
            }
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(Background), contentAlignment = Alignment.TopStart) {
        Column(Modifier.fillMaxSize()) {
            // Header
            Column(Modifier.fillMaxWidth().padding(top = 24.dp, bottom = 4.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("阿明的电影院", fontSize = 22.sp, fontFamily = FontFamily(Font(R.font.qingtian)),
                    color = GreenButton, fontWeight = FontWeight.W900,
                    letterSpacing = 1.sp)
            }

            // weight(1f) gives the content area all the height left below the header.
            Box(Modifier.weight(1f).fillMaxWidth()) {
                when {
                    // Full-area loading and error views appear only over an empty list; with
                    // movies present, loading shows as the footer and the list stays on screen.
                    isLoading && movies.value.isEmpty() -> LoadingState()
                    // Bumping retryTrigger reruns the filter effect, which resets to page 1 and
                    // clears lastLoadedKey, or the search effect while searching.
                    error != null && movies.value.isEmpty() -> ErrorState(error!!, { retryTrigger++ })
                    else -> {
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(3),
                            state = gridState,
                            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
                            verticalArrangement = Arrangement.spacedBy(16.dp),
                            horizontalArrangement = Arrangement.spacedBy(16.dp)
                        ) {
                            // The search row is the first grid item, so it scrolls away with the
                            // movies and counts in the grid's item indices.
                            item(span = LibraryScreenFullRowSpan) {
                                Row(
                                    Modifier.fillMaxWidth().padding(bottom = 4.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    BasicTextField(
                                        value = searchText,
                                        onValueChange = {
                                            searchText = it
                                            if (it.isEmpty()) searchKeyword = ""
                                        },
                                        modifier = Modifier.weight(1f),
                                        textStyle = TextStyle(color = TextPrimary, fontSize = 14.sp),
                                        singleLine = true,
                                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                                        keyboardActions = KeyboardActions(onSearch = { doSearch() })
                                    )
                                    Text(
                                        "搜索",
                                        fontSize = 14.sp,
                                        color = GreenButton,
                                        modifier = Modifier.clickable { doSearch() }.padding(start = 8.dp)
                                    )
                                }
                            }

                            // The second item is the result count while searching and otherwise
                            // the filter summary, which toggles the chip groups.
                            if (searchKeyword.isNotEmpty()) {
                                item(span = LibraryScreenFullRowSpan) { libraryScreenSearchResults(searchKeyword, movies) }
                            } else item(span = LibraryScreenFullRowSpan) {
                                Column(Modifier.fillMaxWidth()) {
                                    Text(
                                        "$typeLabel · $genreLabel · $regionLabel · $yearLabel",
                                        fontSize = 12.sp,
                                        color = TextSecondary,
                                        modifier = Modifier.fillMaxWidth().clickable { filtersExpanded = !filtersExpanded }.padding(vertical = 8.dp)
                                    )
                                    if (filtersExpanded) {
                                        // Each callback writes its filter var, which relaunches
                                        // the filter and load effects.
                                        FilterGroup("类型", typeOptions, typeLabel) { type = if (it == "全部") "" else it }
                                        FilterGroup("题材", genreOptions, genreLabel) { genre = if (it == "全部") "" else it }
                                        FilterGroup("地区", regionOptions, regionLabel) { region = if (it == "全部") "" else it }
                                        FilterGroup("年份", yearOptions, yearLabel, isLast = true) { year = if (it == "全部") "" else it }
                                    }
                                }
                            }

                            // Items are keyed through MovieStorageIdKey, so when a page is
                            // appended, the cells already shown keep their identity.
                            items(
                                count = movies.value.size,
                                key = { index -> MovieStorageIdKey(movies.value[index]) }
                            ) { index ->
                                LibraryGridItemContent(movies.value) { MovieClickAction(onMovieClick, it)() }(this, index)
                            }

                            // The footer appears during any load onto a non-empty list, including
                            // a page 1 reload of an existing list.
                            if (isLoading && movies.value.isNotEmpty()) {
                                item { libraryScreenLoadingFooter() }
                            }
                        }
                    }
                }
            }
        }

        // Aligned to the bottom-right of the outer Box, over the grid; a tap hands scope and
        // gridState to ScrollToFirstItemAction.
        AnimatedVisibility(visible = showBackToTop, modifier = Modifier.align(Alignment.BottomEnd).padding(end = 16.dp, bottom = 16.dp), enter = fadeIn() + scaleIn(), exit = fadeOut() + scaleOut()) {
            Box(Modifier.size(44.dp).clip(RoundedCornerShape(50)).background(Primary)
                .clickable { ScrollToFirstItemAction(scope, gridState)() },
                contentAlignment = Alignment.Center) {
                Text("↑", fontSize = 20.sp, fontWeight = FontWeight.Bold, color = Color.White)
            }
        }
    }
}

/**
 * Search-mode header that shows the keyword and how many movies the list holds; it reads
 * movies.value, so it updates when the results arrive.
 */
@Composable
private fun libraryScreenSearchResults(searchKeyword: String, movies: MutableState<List<Movie>>) {
    Text("“$searchKeyword” 的搜索结果：${movies.value.size} 部", fontSize = 12.sp, color = TextSecondary,
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp))
}

/**
 * Full-width text shown as the last grid item while movies are loading onto a list that already
 * has items.
 */
@Composable
private fun libraryScreenLoadingFooter() {
    Text("加载中...", fontSize = 12.sp, color = TextSecondary, modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp))
}
