/*
 * Shows one movie's detail page and lets the user send its download links to cloud storage.
 * DetailScreen keeps the movie, its links, a member error text and a load state in remembered
 * state objects. A keyed effect hands those objects to MovieDetailLoader on the IO dispatcher, and
 * the screen draws Loading, Error or Success from the state it then holds. Each link row is drawn
 * by LinkCard, and a tap on it goes to doTransfer, which opens the sponsor page for locked links
 * or otherwise submits the link through NativeBridge with the folder id from FolderSelectorState.
 * Progress and results come back as a message and a success flag that TransferToast displays.
 */
package com.peltania.phone.ui.screen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.peltania.phone.NativeBridge
import com.peltania.phone.model.Movie
import com.peltania.phone.model.MovieLink
import com.peltania.phone.ui.component.AnimatedTransferButton
import com.peltania.phone.ui.component.ErrorState
import com.peltania.phone.ui.component.FolderSelectorBar
import com.peltania.phone.ui.component.FolderSelectorState
import com.peltania.phone.ui.component.LoadingState
import com.peltania.phone.ui.component.TransferToast
import com.peltania.phone.ui.theme.Background
import com.peltania.phone.ui.theme.Card
import com.peltania.phone.ui.theme.Danger
import com.peltania.phone.ui.theme.GreenButton
import com.peltania.phone.ui.theme.Quality4K
import com.peltania.phone.ui.theme.QualityDolby
import com.peltania.phone.ui.theme.TextMuted
import com.peltania.phone.ui.theme.TextPrimary
import com.peltania.phone.ui.theme.TextSecondary

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Needs an Activity context, because NativeBridge and FolderSelectorState are built from it;
 * without one the screen draws nothing. The load is keyed on movieId together with retryKey, so a
 * new id or a retry reloads.
 */
@Composable
fun DetailScreen(
    movieId: String,
    onBack: () -> Unit,
) {
    // Each value is kept both as a MutableState object and as a delegated var. The var is read and
    // written in the layout, while the object itself is passed to MovieDetailLoader so the loader
    // can update it from outside this function.
    val movieState = remember { mutableStateOf<Movie?>(null) }
    var movie by movieState
    val linksState = remember { mutableStateOf(emptyList<MovieLink>()) }
    var links by linksState
    val memberErrorState = remember { mutableStateOf("") }
    var memberError by memberErrorState

    // Only the retry buttons change this. It carries no data; it exists to change the key of the
    // load effect so the effect runs again.
    var retryKey by remember { mutableIntStateOf(0) }
    val uiStateState = remember { mutableStateOf<DetailUiState>(DetailUiState.Loading) }
    var uiState by uiStateState
    // A null toastMessage means no toast. toastSuccess picks success or failure styling, and
    // doTransfer sets it alongside every message it shows.
    var toastMessage by remember { mutableStateOf<String?>(null) }
    var toastSuccess by remember { mutableStateOf(true) }
    // Local to this screen: the description stays at three lines until the toggle below is tapped.
    var descExpanded by remember { mutableStateOf(false) }

    val ctx = LocalContext.current
    val scrollState = rememberScrollState()

    // Returns early when the context is not an Activity. Nothing is laid out and none of the
    // effects below start, though the states above are already remembered.
    val activity = (ctx as? Activity)
        ?: return
    // Created once for the life of this composition because it has no key, so it keeps the first
    // Activity it saw.
    val folderState = remember { FolderSelectorState(activity) }

    // Runs once when the screen enters composition. The dispose below stops the folder sync
    // polling when the screen leaves, so the poll does not outlive the page.
    LaunchedEffect(Unit) { folderState.init() }
    DisposableEffect(folderState) {
        onDispose { folderState.stopSyncPoll() }
    }

    // Restarts whenever movieId or retryKey changes, which cancels any load still running for the
    // old key. withContext runs MovieDetailLoader as its block on the IO dispatcher. The loader
    // gets the state objects rather than values, so its results land in this screen's state.
    LaunchedEffect(movieId, retryKey) {
        withContext(Dispatchers.IO, MovieDetailLoader(movieId, movieState, linksState, memberErrorState, uiStateState))
    }

    // ── 主布局 ──
    Box(
        modifier = Modifier.fillMaxSize().background(Background),
        contentAlignment = Alignment.TopStart,
    ) {
        // Scrollable column that holds everything except the toast. The toast sits in the outer
        // Box, so it stays in place while the content scrolls.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Spacer(Modifier.height(16.dp))
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                IconButton(onClick = onBack) {
                    // The suppression covers the deprecated non-mirrored arrow icon.
                    @Suppress("DEPRECATION") Icon(
                        Icons.Filled.ArrowBack, "返回",
                        tint = Color.White,
                    )
                }
            }

            // s is a stable snapshot of uiState, which lets the Error branch smart-cast and read
            // s.message.
            when (val s = uiState) {
                is DetailUiState.Loading -> Box(
                    modifier = Modifier.fillMaxWidth().height(400.dp),
                    contentAlignment = Alignment.Center,
                ) { LoadingState() }

                is DetailUiState.Error -> Box(
                    modifier = Modifier.fillMaxWidth().height(400.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    ErrorState(s.message, {
                        // Both steps matter. Incrementing the key restarts the load effect, and
                        // setting Loading shows the spinner at once instead of leaving the old
                        // error up until the loader writes a new state.
                        retryKey++
                        uiState = DetailUiState.Loading
                    })
                }

                is DetailUiState.Success -> {
                    // Success alone does not guarantee a movie. A null movie gets the same retry
                    // error as a failed load.
                    val movieVal = movie
                    if (movieVal == null) {
                        Box(
                            modifier = Modifier.fillMaxWidth().height(400.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            ErrorState("电影详情加载失败", {
                                retryKey++
                                uiState = DetailUiState.Loading
                            })
                        }
                    } else {

                        // Prefers the thumbnail and falls back to the full image when the
                        // thumbnail is empty. If both are empty, the box shows an emoji
                        // placeholder and loads no image.
                        val posterUrl = movieVal.posterThumbUrl.ifEmpty { movieVal.posterImageUrl }
                        val posterShape = RoundedCornerShape(14.dp)
                        // 海报
                        Spacer(Modifier.height(24.dp))
                        // The 130.dp side padding makes the poster width the screen width minus
                        // 260.dp, and the 2:3 ratio sets its height. On a 400.dp-wide screen that
                        // gives 140.dp by 210.dp.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 130.dp)
                                .aspectRatio(0.6666667f)
                                .shadow(16.dp, posterShape)
                                .clip(posterShape)
                                .background(Card),
                            contentAlignment = Alignment.Center,
                        ) {
                            if (posterUrl.isNotEmpty()) {
                                AsyncImage(
                                    model = posterUrl, contentDescription = movieVal.title,
                                    modifier = Modifier.fillMaxSize(),
                                    contentScale = ContentScale.Crop,
                                )
                            } else {
                                Text("🎬", fontSize = 48.sp)
                            }
                        }

                        Spacer(Modifier.height(20.dp))
                        // 标题
                        Text(
                            movieVal.title,
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
                            color = TextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                            maxLines = 2, overflow = TextOverflow.Ellipsis,
                        )
                        Spacer(Modifier.height(6.dp))
                        // ── 品质信息（4K/杜比） ──
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                            // qualityTag splits the labels into a quality text and a Dolby text.
                            // The quality text is always drawn; the separator and the Dolby text
                            // appear only when the second part is non-empty.
                            val (quality, dolby) = Movie.qualityTag(movieVal.labels)
                            Text(quality, color = Quality4K, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                            if (dolby.isNotEmpty()) {
                                Text(" · ", color = TextMuted, fontSize = 12.sp)
                                Text(dolby, color = QualityDolby, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                            }
                        }
                        Spacer(Modifier.height(6.dp))
                        // 副标题
                        val subtitleParts = mutableListOf<String>()
                        // Empty fields are skipped, so no stray separators appear. Year "2019",
                        // type "剧情 / 爱情", empty region and empty director give "2019 · 剧情".
                        if (movieVal.year.isNotEmpty()) subtitleParts.add(movieVal.year)
                        // Splits only on " / " with spaces around it. A type without that
                        // separator is kept whole and trimmed.
                        val typeStr = movieVal.type.split(" / ").firstOrNull()?.trim() ?: ""
                        if (typeStr.isNotEmpty()) subtitleParts.add(typeStr)
                        if (movieVal.region.isNotEmpty()) subtitleParts.add(movieVal.region)
                        if (movieVal.director.isNotEmpty()) subtitleParts.add(movieVal.director)
                        val subtitle = subtitleParts.joinToString(" · ")
                        Text(subtitle, modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp), color = TextMuted, fontSize = 13.sp, textAlign = TextAlign.Center)

                        Spacer(Modifier.height(12.dp))
                        // 豆瓣评分
                        val douban = movieVal.score
                        // The badge is hidden for an empty score and for the exact strings "暂无"
                        // and "0". Any other text, such as "8.5", is shown as given after the
                        // label.
                        if (douban.isNotEmpty() && douban != "暂无" && douban != "0") {
                            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
                                Surface(shape = RoundedCornerShape(10.dp), color = GreenButton) {
                                    Text("豆瓣 $douban", modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                                }
                            }
                        }

                        Spacer(Modifier.height(28.dp))

                        // 错误提示
                        if (memberError.isNotEmpty()) {
                            // Shown only when memberError is non-empty. The banner shows a fixed
                            // prompt, not the error text itself.
                            Surface(
                                modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
                                shape = RoundedCornerShape(10.dp), color = Color(0xFF1A0000),
                                border = BorderStroke(1.dp, Danger),
                            ) {
                                Row(
                                    modifier = Modifier
                                        .padding(horizontal = 12.dp, vertical = 8.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Text("前往激活", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                                }
                            }
                            Spacer(Modifier.height(16.dp))
                        }

                        // 底部面板
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp),
                            color = Card, tonalElevation = 0.dp, shadowElevation = 4.dp,
                        ) {
                            // The bottom panel holds the description, the folder selector and both
                            // link sections in one column.
                            Column(modifier = Modifier.padding(top = 20.dp)) {
                                // 简介
                                val desc = movieVal.description
                                // The description and its toggle are drawn only for a non-empty
                                // description. The toggle flips descExpanded, which switches
                                // maxLines between 3 and unlimited.
                                if (desc.isNotEmpty()) {
                                    Text(
                                        text = desc,
                                        modifier = Modifier.padding(horizontal = 24.dp),
                                        color = TextSecondary, fontSize = 14.sp, lineHeight = 23.sp,
                                        maxLines = if (descExpanded) Int.MAX_VALUE else 3,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                                    Text(
                                        if (descExpanded) "收起" else "展开全文",
                                        modifier = Modifier.fillMaxWidth().clickable { descExpanded = !descExpanded }.padding(top = 4.dp, bottom = 8.dp),
                                        color = GreenButton, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center,
                                    )
                                    // Divider that draws a 1-pixel line across the box's full
                                    // width at its vertical middle.
                                    Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).drawBehind { drawLine(Color(0xFF353540), Offset(0f, size.height / 2), Offset(size.width, size.height / 2), 1f) })
                                }

                                // 分类
                                val share = links.filter { it.type == "115_share" }
                                // Links are grouped by their type string: "115_share" goes to the
                                // share section, and "magnet" and "ed2k" go to the magnet section.
                                // A link of any other type appears in neither list but still makes
                                // links non-empty, so the folder bar can show with no section
                                // under it.
                                val magnet = links.filter { it.type == "magnet" || it.type == "ed2k" }

                                // The folder selector appears once, above both sections, whenever
                                // there is at least one link. Its chosen folder is what every
                                // transfer below uses.
                                if (links.isEmpty()) {
                                    Text("暂无下载资源", modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp), color = TextMuted, fontSize = 14.sp)
                                } else {
                                    Spacer(Modifier.height(8.dp))
                                    FolderSelectorBar(folderState)
                                    Spacer(Modifier.height(12.dp))

                                }

                                // 115网盘
                                if (share.isNotEmpty()) {
                                    Spacer(Modifier.height(8.dp))
                                    Text("115网盘", modifier = Modifier.padding(horizontal = 20.dp, vertical = 6.dp), color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                                    // Each row after the first gets a thin divider above it, so n
                                    // links produce n−1 dividers.
                                    share.forEachIndexed { idx, link ->
                                        if (idx > 0) Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).drawBehind { drawLine(Color(0xFF32323A), Offset(0f, size.height / 2), Offset(size.width, size.height / 2), 1f) })
                                        // getEffectiveCid is called inside the click lambda, so
                                        // the folder in effect at tap time is used, not the one at
                                        // composition. The toast setters are passed as lambdas so
                                        // doTransfer can report back into this screen's state.
                                        LinkCard(link.label, link.size, if (link.locked) "赞助解锁" else "转存") { doTransfer(activity, ctx, { toastMessage = it }, { toastSuccess = it }, link, folderState.getEffectiveCid()) }
                                    }
                                }

                                // 磁力链接
                                if (magnet.isNotEmpty()) {
                                    Spacer(Modifier.height(8.dp))
                                    // A thicker 2-pixel divider separates the magnet section from
                                    // the share section above it.
                                    Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).drawBehind { drawLine(Color(0xFF32323A), Offset(0f, size.height / 2), Offset(size.width, size.height / 2), 2f) })
                                    Spacer(Modifier.height(8.dp))
                                    Text("磁力链接", modifier = Modifier.padding(horizontal = 20.dp, vertical = 6.dp), color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                                    magnet.forEachIndexed { idx, link ->
                                        if (idx > 0) Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).drawBehind { drawLine(Color(0xFF32323A), Offset(0f, size.height / 2), Offset(size.width, size.height / 2), 1f) })
                                        // Uses the same handler as the share rows. doTransfer
                                        // takes the offline path because the type is not
                                        // "115_share".
                                        LinkCard(link.label, link.size, if (link.locked) "赞助解锁" else "转存") { doTransfer(activity, ctx, { toastMessage = it }, { toastSuccess = it }, link, folderState.getEffectiveCid()) }
                                    }
                                }

                                Spacer(Modifier.height(40.dp))
                            }
                        }
                    }
                }
            }
        }

        // Toast 提示（放在外层 Box）
        TransferToast(
            message = toastMessage,
            isSuccess = toastSuccess,
            onDismiss = { toastMessage = null },
        )
    }
}

// ═══════════════════════════════════════════════════════════════
//  资源条目卡片
// ═══════════════════════════════════════════════════════════════

@Composable
private fun LinkCard(label: String, size: String, buttonLabel: String, onClick: () -> Unit) {
    // The whole row and the button both call the same onClick, so a tap anywhere on the row starts
    // the action.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 13.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // weight(1f) gives the text column all the width left after the button, so long labels
        // wrap instead of pushing the button off the row.
        Column(
            modifier = Modifier.weight(1f).padding(end = 12.dp),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
        ) {
            Text(label, color = TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
            // The size line and its spacer appear only for a non-empty size.
            if (size.isNotEmpty()) { Spacer(Modifier.height(4.dp)); Text(size, color = GreenButton, fontSize = 11.sp, fontWeight = FontWeight.Medium) }
        }
        AnimatedTransferButton(buttonLabel, onClick)
    }
}

// ═══════════════════════════════════════════════════════════════
//  转存触发器
// ═══════════════════════════════════════════════════════════════

private fun doTransfer(
    activity: Activity, ctx: Context,
    showToast: (String?) -> Unit,
    setSuccess: (Boolean) -> Unit,
    link: MovieLink,
    cid: String,
) {
    // 赞助链接：弹出赞助页面
    if (link.locked) {
        // Locked links never reach the bridge: no toast is shown and nothing is submitted.
        openSponsorPage(ctx)
        return
    }

    Log.e("DNZ", "doTransfer type=${link.type} link=[${link.link}] cid=$cid")
    // A new NativeBridge is built for each tap. The callbacks below capture it, so the
    // duplicate-retry path reuses this same instance.
    val bridge = NativeBridge(activity)

    // The in-progress toast shows with success styling before the request starts. Later progress
    // and result callbacks replace it.
    showToast("提交中...")
    setSuccess(true)
    // Only the exact type "115_share" uses the share transfer; every other type, including magnet
    // and ed2k, goes to offline download. Share progress messages replace the toast and keep
    // success styling. The result shows a success text, or the failure text followed by the
    // bridge's message.
    if (link.type == "115_share") {
        // 115分享链接：执行真正转存
        bridge.executeShareTransfer(link.link, cid,
            onProgress = { showToast(it); setSuccess(true) },
            onResult = { ok, _, _, msg -> showToast(if (ok) "转存成功" else "转存失败: $msg"); setSuccess(ok) },
        )
    } else {
        // 磁力链接/ed2k：云端离线下载
        bridge.executeOffline(link.link, cid) { ok, _, msg ->
            if (!ok && (msg.contains("已存在") || msg.contains("已经") || msg.contains("已转存") || msg.contains("重复"))) {
                // A failure whose message looks like a duplicate or existing task clears the
                // offline task list and resubmits exactly once. The result of the clear is
                // ignored, and the resubmit runs either way. If the retry fails, the toast shows
                // the retry's message.
                bridge.clearOfflineTasks { _, _ ->
                    bridge.executeOffline(link.link, cid) { r, _, retryMsg ->
                        showToast(if (r) "已提交云端下载" else "提交失败: $retryMsg")
                        setSuccess(r)
                    }
                }
            } else {
                // Anything other than a duplicate-looking failure is reported directly. A failure
                // shows "提交失败: " followed by the bridge's message, and the flag follows ok.
                showToast(if (ok) "已提交云端下载" else "提交失败: $msg")
                setSuccess(ok)
            }
        }
    }
}

/**
 * Opens the sponsor web page in whichever app handles a view intent for that address. It is
 * reached only for locked links, where ctx is the screen's Activity.
 */
private fun openSponsorPage(ctx: Context) {
    val url = "https://www.moviehub.example/user/index.html?panel=sponsor"
    ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}
