/*
 * Shows the download links for one resource passed in as a JSON string, and lets the user send
 * each link to cloud storage. The JSON is parsed once into a ResourceItem. A keyed effect then
 * loads the detail rows on the IO dispatcher by handing the MutableState holders to
 * loadDetailInto, which fills the detail list, a member message and the Loading, Error or Success
 * state that the Scaffold switches on. Transfers go through NativeBridge callbacks that only write
 * the toast text and flag, and the toast is drawn over every state. The folder selector is
 * initialised on entry and disposed when the screen leaves composition.
 */
package com.peltania.phone.ui.screen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peltania.phone.App
import com.peltania.phone.NativeBridge
import com.peltania.phone.api.ResourceSearchApi
import com.peltania.phone.model.ResourceDetailItem
import com.peltania.phone.model.ResourceItem
import com.peltania.phone.ui.component.EmptyState
import com.peltania.phone.ui.component.ErrorState
import com.peltania.phone.ui.component.FolderSelectorState
import com.peltania.phone.ui.component.LoadingState
import com.peltania.phone.ui.component.AnimatedTransferButton
import com.peltania.phone.ui.component.TransferToast
import com.peltania.phone.ui.theme.Background
import com.peltania.phone.ui.theme.Card
import com.peltania.phone.ui.theme.Danger
import com.peltania.phone.ui.theme.GreenButton
import com.peltania.phone.ui.theme.TextMuted
import com.peltania.phone.ui.theme.TextPrimary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ResourceDetailScreen(itemJson: String, onBack: () -> Unit) {
    // Parsed once per composition because remember has no key, so a different itemJson passed
    // while the screen stays composed keeps the first item. On any parse error the item falls back
    // to all empty strings and an empty map, and the screen still loads with it.
    val item = remember {
        try {
            val obj = JSONObject(itemJson)
            // Only these four keys are left out of detailParams, so id, link and any unknown key
            // are copied into it as strings; for example {"id":"7","title":"A","x":1} gives
            // detailParams {id=7, x=1}.
            val standardKeys = setOf("title", "size", "source", "sourceLabel")
            val extra = mutableMapOf<String, String>()
            val keys = obj.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                if (key !in standardKeys) extra[key] = obj.optString(key, "")
            }
            ResourceItem(
                id = obj.optString("id", ""),
                title = obj.optString("title", ""),
                size = obj.optString("size", ""),
                source = obj.optString("source", ""),
                sourceLabel = obj.optString("sourceLabel", ""),
                link = obj.optString("link", ""),
                detailParams = extra
            )
        } catch (e: Exception) {
            Log.e("ResourceDetail", "Failed to parse item JSON: ${e.message}")
            ResourceItem("", "", "", "", "", "", emptyMap())
        }
    }

    // The detail list, member message and UI state are kept as MutableState objects so the holders
    // themselves can be passed to loadDetailInto on a background thread, while the delegated vars
    // read them during composition.
    val detailsState = remember { mutableStateOf<List<ResourceDetailItem>>(emptyList()) }
    var details by detailsState
    val memberMsgState = remember { mutableStateOf("") }
    var memberMsg by memberMsgState
    // Incremented by the retry button; because it is a key of the loading effect, each increment
    // cancels and relaunches the detail load.
    var retryKey by remember { mutableIntStateOf(0) }
    val uiStateState = remember { mutableStateOf<ResourceDetailUiState>(ResourceDetailUiState.Loading) }
    var uiState by uiStateState
    var toastMessage by remember { mutableStateOf<String?>(null) }
    var toastSuccess by remember { mutableStateOf(true) }

    // Outside an Activity the screen emits nothing; the state remembered above is still created,
    // but no effect, bridge or UI is set up.
    val activity = LocalContext.current as? Activity ?: return
    val bridge = remember { NativeBridge(activity) }
    val api = remember { ResourceSearchApi(App.instance.echoApi) }

    val folderState = remember { FolderSelectorState(activity) }

    fun openSponsorPage(context: Context) {
        val url = "https://portal.example/user/index.html?panel=sponsor"
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    // Sets a pending toast first and then overwrites it from the bridge callbacks, so the last
    // callback to run decides what the user sees.
    fun doTransfer(item: ResourceDetailItem, cid: String) {
        toastMessage = "提交中..."
        toastSuccess = true

        // Share links go through the share transfer, whose first callback reports progress text
        // and whose second reports the final result; every other type is submitted as an offline
        // task.
        if (item.type == "115_share") {
            bridge.executeShareTransfer(item.link, cid,
                { msg -> toastMessage = msg; toastSuccess = true },
                { success, _, _, msg ->
                    toastMessage = if (success) "转存成功" else "转存失败: $msg"
                    toastSuccess = success
                }
            )
        } else {
            // A failure whose message contains any of the four duplicate-like phrases triggers one
            // cleanup-and-resubmit cycle; if the resubmission also fails, that failure is shown
            // directly and never retried again.
            bridge.executeOffline(item.link, cid) { success, _, msg ->
                if (!success && (msg.contains("已存在") || msg.contains("已经") || msg.contains("已转存") || msg.contains("重复"))) {
                    // Clear the existing offline tasks, then submit the link again
                    bridge.clearOfflineTasks { ok, _ ->
                        if (ok) {
                            // Example: the first submit fails with a message containing 重复,
                            // clearOfflineTasks reports ok, and this second submit succeeds, so
                            // the toast shows the submitted text with toastSuccess true.
                            bridge.executeOffline(item.link, cid) { retried, _, retryMsg ->
                                toastMessage = if (retried) "已提交云端下载" else "提交失败: $retryMsg"
                                toastSuccess = retried
                            }
                        } else {
                            toastMessage = "提交失败: $msg"
                            toastSuccess = false
                        }
                    }
                    // Leaves the callback so the generic result toast below does not overwrite the
                    // pending retry outcome with the first failure.
                    return@executeOffline
                }
                toastMessage = if (success) "已提交云端下载" else "提交失败: $msg"
                toastSuccess = success
            }
        }
    }

    // Both Unit-keyed effects run once when the screen enters composition, and retries do not
    // restart them.
    LaunchedEffect(Unit) {
        folderState.init()
    }

    LaunchedEffect(Unit) {
        // Runs LoadSourcesTask on the IO dispatcher; its result is not used here.
        withContext(Dispatchers.IO, LoadSourcesTask(api))
    }

    // Pairs with init above; dispose runs when the screen leaves composition.
    DisposableEffect(folderState) {
        onDispose { folderState.dispose() }
    }

    // Restarts when retryKey changes; the load runs on IO and publishes its results only through
    // the state holders it is given.
    LaunchedEffect(item, retryKey) {
        withContext(Dispatchers.IO) {
            loadDetailInto(api, item, detailsState, memberMsgState, uiStateState)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(item.title) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = null)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Background)
            )
        }
    ) { padding ->
        when (val state = uiState) {
            is ResourceDetailUiState.Loading -> Box(modifier = Modifier.fillMaxSize().background(Background).padding(padding)) {
                LoadingState()
            }
            is ResourceDetailUiState.Error -> Box(modifier = Modifier.fillMaxSize().background(Background).padding(padding)) {
                // Retry switches back to Loading at once, so the spinner shows before the
                // relaunched load writes its result.
                ErrorState(state.message, { uiState = ResourceDetailUiState.Loading; retryKey++ })
            }
            is ResourceDetailUiState.Success -> {
                // Success with no rows still has two outcomes: a non-empty member message shows
                // the expiry banner and text, and otherwise the plain no-link message appears. The
                // member message text itself is never shown; only whether it is empty matters.
                if (details.isEmpty()) {
                    Column(
                        modifier = Modifier.fillMaxSize().background(Background).padding(padding).padding(16.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        if (memberMsg.isNotEmpty()) {
                            Surface(
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(10.dp),
                                color = Color(0xFF1A0000),
                                border = BorderStroke(1.dp, Danger)
                            ) {
                                Text("您的账号时长已到期，请续费后查看", color = Danger, fontSize = 13.sp, modifier = Modifier.padding(12.dp))
                            }
                            Spacer(modifier = Modifier.height(16.dp))
                        }
                        // weight(1f) lets the empty state take the height left under the optional
                        // banner and centre itself within it.
                        Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                            EmptyState(if (memberMsg.isNotEmpty()) "您的账号时长已到期，请续费后查看" else "未找到下载链接")
                        }
                    }
                } else {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize().background(Background).padding(padding),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        item { SectionHeader("下载链接", details.size) }
                        // Each card's transfer uses the folder selected at click time, falling
                        // back to cid "0" when none is selected.
                        items(details) { detail ->
                            DownloadCard(detail, onTransfer = { doTransfer(detail, folderState.selectedFolder?.cid ?: "0") })
                        }
                    }
                }
            }
        }

        // Placed after the when so the toast draws above every state; dismissing it clears the
        // message to null.
        TransferToast(toastMessage, toastSuccess, { toastMessage = null })
    }
}

/**
 * Green label chip followed by the row count with a 条 suffix, e.g. count 3 shows 3条.
 */
@Composable
private fun SectionHeader(title: String, count: Int) {
    Row(modifier = Modifier.padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Surface(color = GreenButton, shape = RoundedCornerShape(4.dp)) {
            Text(title, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp))
        }
        Spacer(Modifier.width(8.dp))
        Text("${count}条", color = TextMuted, fontSize = 12.sp)
    }
}

/**
 * One row per link; the card reports clicks through onTransfer, which defaults to doing nothing.
 */
@Composable
private fun DownloadCard(
    item: ResourceDetailItem,
    onTransfer: (ResourceDetailItem) -> Unit = {}
) {
    val locked = item.locked
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(6.dp),
        color = Card
    ) {
        Row(
            modifier = Modifier.padding(14.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(item.name, color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Three known link types get fixed labels; any other type string is shown as
                    // it is.
                    val typeLabel = when (item.type) {
                        "magnet" -> "磁力链接"
                        "115_share" -> "115分享"
                        "ed2k" -> "电驴链接"
                        else -> item.type
                    }
                    Text(typeLabel, color = TextMuted, fontSize = 11.sp)
                    // An empty size hides the size text instead of leaving a gap.
                    if (item.size.isNotEmpty()) {
                        Text(item.size, color = GreenButton, fontSize = 11.sp, fontWeight = FontWeight.Medium)
                    }
                }
            }
            AnimatedTransferButton("转存", { onTransfer(item) })
        }
    }
}
