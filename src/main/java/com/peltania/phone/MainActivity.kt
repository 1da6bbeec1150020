/*
 * Hosts the app's Compose screen and the dialogs drawn over it, each driven by observable state on
 * the activity: authState feeds navigation, updateInfo shows the update prompt, downloadPhase
 * shows the download dialog and showReward shows the invite reward. onCreate sets the content
 * first. It then starts the update check and, when an inviter uid is pending, the invite bind,
 * both on the IO dispatcher; their results reach the screen by writing that state on the main
 * thread. Choosing to update clears updateInfo and runs startUpdate. startUpdate sets
 * downloadPhase to downloading, and a shared byte counter feeds the progress bar until helpers on
 * the main thread report verifying, failure or the finished file.
 */
package com.peltania.phone

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.peltania.phone.session.SessionManager
import com.peltania.phone.ui.navigation.AppNavigation
import com.peltania.phone.ui.navigation.AuthState
import com.peltania.phone.ui.theme.Danger
import com.peltania.phone.ui.theme.PeltaNiaTheme
import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The start the host launches: the app's navigation in its theme, plus the update, download and
 * invite-reward dialogs.
 */
class MainActivity : ComponentActivity() {

    /**
     * Filled from the version answer in checkForUpdate, where a missing string field becomes "".
     * An empty sha256 skips the hash check in startUpdate, and an empty fallbackUrl is left out of
     * the size probe.
     */
    data class UpdateInfo(
        val versionCode: Int,
        val versionName: String,
        val apkUrl: String,
        val fallbackUrl: String,
        val sha256: String,
        val changelog: String,
    )

    /**
     * Shown by RewardDialog. A null milestoneHit hides the milestone line, so milestoneRewardDays
     * is only shown when milestoneHit is set.
     */
    data class RewardData(
        val inviterName: String,
        val myRewardDays: Int,
        val inviterRewardDays: Int,
        val milestoneHit: Int?,
        val milestoneRewardDays: Int,
    )

    /**
     * Compose state read inside setContent: every write recomposes the screen, which is why the
     * background work switches to Dispatchers.Main before writing any of these fields.
     */
    var authState by mutableStateOf<AuthState>(AuthState.LoggedOut)
    /**
     * Non-null shows UpdateDialog. Skipping or starting the download sets it back to null.
     */
    var updateInfo by mutableStateOf<UpdateInfo?>(null)
    /**
     * Non-null shows RewardDialog; onInviteBindReward sets it, and dismissing the dialog clears
     * it.
     */
    var showReward by mutableStateOf<RewardData?>(null)
    /**
     * Copied from the UpdateInfo being downloaded, because updateInfo itself is cleared as soon as
     * the download starts but the dialog title still needs the version name.
     */
    private var downloadVersion by mutableStateOf("")
    // "" (no dialog), "downloading", "verifying", "success" or "error"
    var downloadPhase by mutableStateOf("")
    /**
     * Fraction from 0 to 1. The percentage text truncates it, so 0.457 reads as 45%.
     */
    var downloadProgress by mutableFloatStateOf(0f)
    var downloadStatus by mutableStateOf("")

    /**
     * Looked up through the provider on every access instead of being stored on the activity.
     */
    internal val downloadClient: OkHttpClient get() = OkHttpClientProvider.downloadClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initial state comes from the stored session; AppNavigation's callback replaces it
        // afterwards.
        authState = if (SessionManager.isLoggedIn) AuthState.LoggedIn else AuthState.LoggedOut
        setContent {
            PeltaNiaTheme {
                AppNavigation(authState) { authState = it }
                updateInfo?.let { info ->
                    UpdateDialog(info, onUpdate = { startUpdate(info) }, onSkip = {
                        SessionManager.setLastVersion(info.versionCode)
                        updateInfo = null
                    })
                }
                // An empty phase means no download dialog. DownloadDialog only calls the dismiss
                // callback once the phase is error or success.
                if (downloadPhase.isNotEmpty()) {
                    DownloadDialog(downloadVersion, downloadPhase, downloadProgress, downloadStatus) { clearPhaseFirst() }
                }
                showReward?.let { RewardDialog(it) { showReward = null } }
            }
        }
        // Without the backend client (a failed startup check) both calls below fail quietly.
        lifecycleScope.launch(Dispatchers.IO) { checkForUpdate() }
        // tryStartBind is checked last, so it is only asked when the user is logged in and an
        // inviter uid is pending.
        val pending = SessionManager.getPendingInviterUid()
        if (SessionManager.isLoggedIn && pending.isNotEmpty() && SessionManager.tryStartBind()) {
            lifecycleScope.launch(Dispatchers.IO) { runAutoBind(pending) }
        }
    }

    /**
     * Any exception, a null answer, a code other than 200 or a missing data object ends the check
     * silently. The prompt is shown only when there is an apk_url, the server version is above the
     * installed BuildConfig.VERSION_CODE, and it is not the version skipped earlier. For example,
     * with 41 installed, 42 is offered unless 42 was skipped, and 41 or lower is never offered.
     */
    private suspend fun checkForUpdate() {
        val data = try { App.instance.echoApi.checkUpdate() } catch (_: Exception) { null }
            ?.takeIf { it.optInt("code") == 200 }?.optJSONObject("data") ?: return
        val info = UpdateInfo(
            versionCode = data.optInt("version_code"),
            versionName = data.optString("version_name", ""),
            apkUrl = data.optString("apk_url", ""),
            fallbackUrl = data.optString("fallback_url", ""),
            sha256 = data.optString("sha256", ""),
            changelog = data.optString("changelog", ""),
        )
        if (info.apkUrl.isEmpty() || info.versionCode <= BuildConfig.VERSION_CODE) return
        // Skipping stores this versionCode, so the same version is not offered again, but a later
        // one is.
        if (info.versionCode == SessionManager.getLastVersion()) return
        withContext(Dispatchers.Main) { updateInfo = info }
    }

    /**
     * Setting showReward opens RewardDialog on the next composition.
     */
    fun onInviteBindReward(reward: RewardData) { showReward = reward }

    /** Downloads the update in four ranged chunks, checks its SHA-256 and hands it to the installer. */
    private fun startUpdate(info: UpdateInfo) {
        // Closes the prompt and opens the download dialog at 0 before any network work starts.
        updateInfo = null
        downloadVersion = info.versionName
        downloadProgress = 0f
        downloadStatus = "准备下载..."
        downloadPhase = "downloading"
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Sends a HEAD request to the main URL, then to the fallback, skipping empty ones.
                // It keeps the first that answers successfully with a positive Content-Length, and
                // that URL serves all four chunks. If neither does, "no size" is thrown and the
                // outer catch shows the download error.
                val (url, totalSize) = listOf(info.apkUrl, info.fallbackUrl).filter { it.isNotEmpty() }.firstNotNullOfOrNull { u ->
                    try {
                        downloadClient.newCall(Request.Builder().url(u).head().build()).execute().use { r ->
                            r.header("Content-Length")?.toLongOrNull()?.takeIf { r.isSuccessful && it > 0 }?.let { u to it }
                        }
                    } catch (_: Exception) { null }
                } ?: throw Exception("no size")
                // Named by version code in the app's filesDir, so a retry of the same version
                // writes to the same file.
                val file = File(filesDir, "update_v${info.versionCode}.apk")
                // Rounds up so that four chunks reach at least totalSize. For example, 10 bytes
                // gives chunkSize 3: 4 × 3 = 12 ≥ 10, leaving 1 byte for the fourth chunk.
                val chunkSize = (totalSize + 3) / 4
                // One flag per chunk, all starting true. Each downloadChunk call gets the array
                // and its own index, and any false left after all chunks counts as failure.
                val results = BooleanArray(4) { true }
                // Bytes written so far across all chunks, read by the progress loop. It is atomic
                // because the four chunks run at the same time.
                val downloaded = AtomicLong(0)
                // All chunks write into this one file. setLength sizes it to totalSize first, so
                // each chunk can write at its own offset.
                RandomAccessFile(file, "rw").use { raf ->
                    raf.setLength(totalSize)
                    // coroutineScope waits for every child, so the file is only closed after all
                    // chunks have returned.
                    coroutineScope {
                        val progress = launch {
                            // The loop gets the start time and the size in MB; for example,
                            // 52,428,800 bytes gives 50.0.
                            runDownloadProgressLoop(this@MainActivity, downloaded, totalSize, System.currentTimeMillis(), totalSize / 1_048_576.0)
                        }
                        (0 until 4).map { i -> async { downloadChunk(i, chunkSize, totalSize, url, results, raf, downloaded) } }.awaitAll()
                        // Stops the progress loop once the chunks are done; coroutineScope would
                        // otherwise not return until that loop ended.
                        progress.cancel()
                    }
                }
                // A failed chunk shows the download error without hashing the file.
                if (!results.all { it }) { withContext(Dispatchers.Main) { showDownloadFailure() }; return@launch }
                // With no hash from the server there is no check. A mismatch, compared ignoring
                // case, deletes the file and shows the verification error.
                if (info.sha256.isNotEmpty()) {
                    withContext(Dispatchers.Main) { markVerifying() }
                    if (!sha256Hex(file).equals(info.sha256, ignoreCase = true)) {
                        file.delete()
                        withContext(Dispatchers.Main) { showVerificationFailure() }
                        return@launch
                    }
                }
                // Reached only when all chunks succeeded and the hash matched or was absent.
                withContext(Dispatchers.Main) { finishDownload(file) }
            } catch (_: Exception) {
                // Any exception, including the "no size" one above, ends in the download error.
                withContext(Dispatchers.Main) { showDownloadFailure() }
            }
        }
    }

    /**
     * Passes the file to the package installer through a content URI from the FileProvider with
     * authority packageName + ".fileprovider". The read grant lets the installer open the file,
     * and NEW_TASK starts the installer in its own task.
     */
    fun installApk(file: File) {
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        startActivity(Intent(Intent.ACTION_INSTALL_PACKAGE).apply {
            data = uri
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }
}

val Accent = Color(0xFF10B981)
private val DialogBg = Color.White
val DialogText = Color(0xFF1D2129)
val DialogMuted = Color(0xFF86909C)
val DialogCard = Color(0xFFF8FAFC)
val AccentDim = Color(0xFF059669)

/**
 * Shows the update prompt on a white rounded card; what updating and skipping do is left to the
 * caller.
 */
@Composable
fun UpdateDialog(
    info: MainActivity.UpdateInfo,
    onUpdate: () -> Unit,
    onSkip: () -> Unit,
) {
    // Back presses and outside taps are ignored, so leaving this dialog depends on onUpdate or
    // onSkip.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
        ),
    ) {
        Surface(
            shape = RoundedCornerShape(20.dp),
            color = DialogBg,
            shadowElevation = 0.dp,
            tonalElevation = 4.dp,
        ) {
            UpdateDialogContent(info, onUpdate, onSkip)
        }
    }
}

/**
 * Turns the phase string into three flags and passes both progress values on: the bar draws the
 * animated one, and the percentage text shows the raw one.
 */
@Composable
fun DownloadDialog(
    versionName: String,
    phase: String,
    progress: Float,
    status: String,
    onDismiss: () -> Unit,
) {
    // Eases the bar toward each new progress value over 400 ms; the raw progress is passed on
    // alongside it.
    val animProgress by animateFloatAsState(
        targetValue = progress,
        animationSpec = tween(400),
        label = "progress",
    )
    // Phase is matched against exact strings; any other value leaves all three flags false and
    // reads as still downloading.
    val isError = phase == "error"
    val isDone = phase == "success"
    val isVerifying = phase == "verifying"

    // The dialog can only be dismissed once the download has finished or failed.
    val dismissAction = remember(isError, isDone, onDismiss) { { if (isError || isDone) onDismiss() } }
    Dialog(
        onDismissRequest = dismissAction,
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
        ),
    ) {
        Surface(
            shape = RoundedCornerShape(20.dp),
            color = DialogBg,
            shadowElevation = 0.dp,
            tonalElevation = 4.dp,
        ) {
            DownloadDialogContent(
                isError, isDone, isVerifying, versionName,
                status, progress, onDismiss, animProgress,
            )
        }
    }
}

@Composable
fun RewardDialog(reward: MainActivity.RewardData, onDismiss: () -> Unit) {
    // Unlike the update and download dialogs, this one closes on a back press or an outside tap
    // through onDismiss.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(dismissOnBackPress = true, dismissOnClickOutside = true),
    ) {
        Surface(
            shape = RoundedCornerShape(24.dp),
            color = Color(0xFF1C1F2A),
            shadowElevation = 24.dp,
            tonalElevation = 12.dp,
        ) {
            RewardDialogContent(reward, onDismiss)
        }
    }
}

/**
 * The changelog is left out when it is empty; the two buttons call onUpdate and onSkip directly.
 */
@Composable
fun UpdateDialogContent(info: MainActivity.UpdateInfo, onUpdate: () -> Unit, onSkip: () -> Unit) {
    Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("发现新版本 v${info.versionName}", color = DialogText, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        if (info.changelog.isNotEmpty()) Text(info.changelog, color = DialogMuted, fontSize = 14.sp)
        Button(onUpdate, Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = Accent),
            content = ComposableSingletons.MainActivityKt.updateNowLabel)
        TextButton(onSkip, Modifier.fillMaxWidth(), content = ComposableSingletons.MainActivityKt.laterLabel)
    }
}

@Composable
fun DownloadDialogContent(
    isError: Boolean, isDone: Boolean, isVerifying: Boolean, versionName: String,
    status: String, progress: Float, onDismiss: () -> Unit, animProgress: Float,
) {
    Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Error is checked first, so it wins over the other states; the version name appears only
        // when no flag is set.
        val title = when {
            isError -> "更新失败"
            isDone -> "下载完成"
            isVerifying -> "正在校验"
            else -> "正在下载 v$versionName"
        }
        Text(title, color = DialogText, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        // The bar switches to the Danger color on error.
        LinearProgressIndicator(progress = { animProgress }, Modifier.fillMaxWidth(), color = if (isError) Danger else Accent, trackColor = DialogCard)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(status, color = DialogMuted, fontSize = 12.sp, modifier = Modifier.weight(1f))
            Text("${(progress * 100).toInt()}%", color = AccentDim, fontSize = 12.sp)
        }
        // The close button appears only on error or success, the same states in which
        // DownloadDialog accepts a dismiss; isDone picks the label.
        if (isError || isDone) TextButton(onDismiss, Modifier.fillMaxWidth()) { DownloadButtonLabel(isDone) }
    }
}

/**
 * The inviter line appears only for a non-empty name. The milestone line appears only when
 * milestoneHit is non-null, showing that count and milestoneRewardDays.
 */
@Composable
fun RewardDialogContent(reward: MainActivity.RewardData, onDismiss: () -> Unit) {
    Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("邀请绑定成功", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        if (reward.inviterName.isNotEmpty()) Text("邀请人：${reward.inviterName}", color = Color(0xFFCBD5E1), fontSize = 14.sp)
        Text("你获得 ${reward.myRewardDays} 天会员时长", color = Accent, fontSize = 16.sp)
        Text("邀请人获得 ${reward.inviterRewardDays} 天会员时长", color = Color(0xFFCBD5E1), fontSize = 14.sp)
        reward.milestoneHit?.let {
            Text("邀请人达成 $it 人里程碑，额外获得 ${reward.milestoneRewardDays} 天", color = Color(0xFFFBBF24), fontSize = 14.sp)
        }
        Button(onDismiss, Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = Accent),
            content = ComposableSingletons.MainActivityKt.gotItLabel)
    }
}
