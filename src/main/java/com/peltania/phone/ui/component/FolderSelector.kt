/*
 * Keeps the chosen 115 transfer folder and lets the user pick one in a dialog that walks the
 * drive's folder tree a level at a time. FolderSelectorState copies two preference keys into
 * Compose state and, after init, listens for changes to them so that every holder follows the
 * latest choice; dispose removes that listener. The picker lists a level through loadFolders,
 * which calls the 115 web API through NativeBridge on the IO dispatcher and writes into state the
 * dialog reads. Confirming goes through FolderPickerConfirm with the preferences, and its callback
 * sets selectedFolder and closes the dialog.
 */
package com.peltania.phone.ui.component

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.peltania.phone.NativeBridge
import com.peltania.phone.events.AppEvents
import com.peltania.phone.ui.theme.Background
import com.peltania.phone.ui.theme.Card
import com.peltania.phone.ui.theme.GreenButton
import com.peltania.phone.ui.theme.TextMuted
import com.peltania.phone.ui.theme.TextPrimary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The 115 folder that transfers go to, kept in preferences (echo_phone_folder_cid / _name) and
 * shared by every screen that holds one: a choice confirmed on one screen reaches the others.
 */
class FolderSelectorState(val activity: Activity) {
    /**
     * Every instance opens the same "echo_phone" file, so the listener of each one sees writes
     * made through any other.
     */
    internal val prefs: SharedPreferences = activity.getSharedPreferences("echo_phone", Context.MODE_PRIVATE)
    /**
     * Null means no folder is chosen and transfers go to the root.
     */
    var selectedFolder by mutableStateOf<FolderItem?>(null)

    val selectedCid: String get() = selectedFolder?.cid ?: "0"

    /**
     * Reacts only to the two folder keys; a change to either re-reads both.
     */
    private val syncListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == "echo_phone_folder_cid" || key == "echo_phone_folder_name") readPrefs()
    }

    /**
     * Reads the preferences before registering, so the state is filled even if no change ever
     * arrives. Each init is meant to be paired with dispose.
     */
    fun init() {
        readPrefs()
        prefs.registerOnSharedPreferenceChangeListener(syncListener)
    }

    /**
     * A missing or empty cid clears the choice whatever the name is; a missing name becomes "".
     */
    private fun readPrefs() {
        val cid = prefs.getString("echo_phone_folder_cid", null)
        selectedFolder = if (cid.isNullOrEmpty()) null else FolderItem(cid, prefs.getString("echo_phone_folder_name", "") ?: "")
    }

    /** The chosen folder, or the root ("0") when none is chosen. */
    fun getEffectiveCid(): String = selectedCid

    /**
     * After this, the state no longer follows choices made elsewhere.
     */
    fun stopSyncPoll() { prefs.unregisterOnSharedPreferenceChangeListener(syncListener) }

    fun dispose() = stopSyncPoll()
}

/** Lists the sub-folders of parentCid from the 115 drive into folders. */
internal fun loadFolders(
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    errorMsg: MutableState<String>,
    bridge: NativeBridge,
    folders: MutableState<List<FolderItem>>,
    parentCid: String,
) {
    // Sets loading and clears the previous error before the request, so the dialog shows the
    // loading text instead of an old message.
    isLoading.value = true
    errorMsg.value = ""
    scope.launch {
        try {
            val resp = withContext(Dispatchers.IO) {
                // Asks for up to 200 entries under parentCid, sorted by file name with directories
                // shown. The blocking bridge call runs on IO.
                bridge.apiGet("https://webapi.115.com/files?aid=1&cid=$parentCid&o=file_name&asc=1&offset=0&show_dir=1&limit=200&format=json")
            }
            // An empty answer, or one starting with "<" (markup rather than JSON), is treated as
            // an expired session: the app-wide event fires and the dialog shows the session
            // message.
            if (resp.isEmpty() || resp.trimStart().startsWith("<")) {
                AppEvents.sessionExpired()
                showSessionExpired(errorMsg, isLoading)
                return@launch
            }
            val json = JSONObject(resp)
            // When state is false, errNo and error go into the message and the folder list is left
            // as it was.
            if (!json.optBoolean("state")) {
                showLoadError(json.optString("errNo", ""), json.optString("error", ""), errorMsg, isLoading)
                return@launch
            }
            val data = json.optJSONArray("data")
            // Entries with fc equal to "1" are dropped; each kept entry supplies its cid and its
            // name from n.
            val list = (0 until (data?.length() ?: 0)).mapNotNull { i ->
                val o = data!!.getJSONObject(i)
                if (o.optString("fc", "0") == "1") null else FolderItem(o.optString("cid"), o.optString("n"))
            }
            showFolders(list, folders, isLoading)
        } catch (e: Exception) {
            // Parse errors and exceptions from the bridge all end here.
            showException(e, errorMsg, isLoading)
        }
    }
}

/** The bar that shows the chosen folder; a tap opens the folder picker. */
@Composable
fun FolderSelectorBar(folderState: FolderSelectorState) {
    // Picker visibility is local to this bar, so each bar opens its own dialog.
    var showPicker by remember { mutableStateOf(false) }
    Row(
        Modifier.fillMaxWidth().background(Card, RoundedCornerShape(10.dp)).clickable { showPicker = true }.padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("转存到", color = TextMuted, fontSize = 13.sp)
        Spacer(Modifier.width(8.dp))
        // An empty stored name shows the root label, the same as having no folder.
        Text(folderState.selectedFolder?.name?.ifEmpty { null } ?: "根目录", color = TextPrimary, fontSize = 14.sp, modifier = Modifier.weight(1f))
        Text("更改", color = GreenButton, fontSize = 13.sp)
    }
    if (showPicker) {
        FolderPickerDialog(folderState, onDismiss = { showPicker = false })
    }
}

@Composable
private fun FolderPickerDialog(folderState: FolderSelectorState, onDismiss: () -> Unit) {
    // All of this state lives only while the dialog is open, so each opening starts again at the
    // root.
    val scope = rememberCoroutineScope()
    val bridge = remember { NativeBridge(folderState.activity) }
    val folders = remember { mutableStateOf<List<FolderItem>>(emptyList()) }
    // Holds (cid, name) pairs for the folders above the current one; the up button appears only
    // when it is not empty.
    val navStack = remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
    val currentCid = remember { mutableStateOf("0") }
    val currentName = remember { mutableStateOf("根目录") }
    val isLoading = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf("") }
    // remember runs loadFolders once, when the dialog enters composition, to list the root. Deeper
    // levels are loaded by the list and by the up button.
    remember { loadFolders(scope, isLoading, errorMsg, bridge, folders, "0") }
    // The callback sets selectedFolder directly, so this screen updates at once without waiting
    // for the preference listener.
    val confirm = FolderPickerConfirm(folderState.prefs, { cid, name ->
        folderState.selectedFolder = FolderItem(cid, name)
        onDismiss()
    }, currentCid, currentName)
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(16.dp), color = Background) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("选择文件夹：${currentName.value}", color = TextPrimary, fontSize = 16.sp)
                // At most one status line appears: loading wins over an error, and the empty
                // notice shows only when neither applies.
                when {
                    isLoading.value -> Text("加载中...", color = TextMuted, fontSize = 13.sp)
                    errorMsg.value.isNotEmpty() -> Text(errorMsg.value, color = TextMuted, fontSize = 13.sp)
                    folders.value.isEmpty() -> Text("没有子文件夹", color = TextMuted, fontSize = 13.sp)
                }
                // Height is capped at 320 dp, so long folder lists scroll inside the dialog.
                LazyColumn(Modifier.heightIn(max = 320.dp), verticalArrangement = Arrangement.spacedBy(6.dp),
                    content = FolderListContent(folders, navStack, currentCid, currentName, scope, isLoading, errorMsg, bridge))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    if (navStack.value.isNotEmpty()) {
                        TextButton(FolderPickerNavigateUp(navStack, currentCid, currentName, scope, isLoading, errorMsg, bridge, folders)) { Text("上一级", color = TextMuted) }
                    }
                    TextButton(onDismiss) { Text("取消", color = TextMuted) }
                    TextButton(confirm) { Text("确定", color = GreenButton) }
                }
            }
        }
    }
}
