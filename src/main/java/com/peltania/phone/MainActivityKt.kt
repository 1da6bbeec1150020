package com.peltania.phone

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

val Accent = Color(0xFF10B981)
private val DialogBg = Color.White
val DialogText = Color(0xFF1D2129)
val DialogMuted = Color(0xFF86909C)
val DialogCard = Color(0xFFF8FAFC)
val AccentDim = Color(0xFF059669)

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
