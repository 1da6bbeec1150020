/*
 * Builds the account tab as one column of buttons, each of which either gets a click action built
 * by a helper or flips one of five remembered flags, and each flag shows its own dialog below the
 * column while it is true. The dialogs share no state beyond these flags, with one exception: the
 * invite rules dialog opens the bind dialog on top of itself, and closing the bind dialog clears
 * both flags. The bind dialog keeps its input and status in its own remembered state. Its click
 * work is given the screen's coroutine scope, not one of its own.
 */
package com.peltania.phone.ui.screen

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.peltania.phone.R
import com.peltania.phone.session.SessionManager
import com.peltania.phone.ui.theme.Background
import com.peltania.phone.ui.theme.Card
import com.peltania.phone.ui.theme.GreenButton
import com.peltania.phone.ui.theme.TextMuted
import com.peltania.phone.ui.theme.TextPrimary
import kotlinx.coroutines.CoroutineScope

private const val SPONSOR_URL = "https://www.moviehub.example/user/index.html?panel=sponsor"

/** The third tab: the account, its membership expiry, invitations, support and logout. */
@Composable
fun ProfileScreen(onLogout: () -> Unit) {
    val context = LocalContext.current
    // Any coroutine launched on this scope is cancelled when ProfileScreen leaves composition, not
    // when one of its dialogs closes.
    val scope = rememberCoroutineScope()
    // One uid value feeds the header, the invite copy action, the sponsor copy action and nothing
    // else on this screen.
    val uid = SessionManager.uid
    // Each dialog has one flag, and remember keeps the flags across recompositions. They are not
    // saved state, so recreating the activity closes any open dialog.
    val showSponsorDialog = remember { mutableStateOf(false) }
    val showInviteDetail = remember { mutableStateOf(false) }
    val showBindDialog = remember { mutableStateOf(false) }
    val showWechatQr = remember { mutableStateOf(false) }
    val showLogoutConfirm = remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize().background(Background).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(Modifier.fillMaxWidth().background(Card, RoundedCornerShape(12.dp)).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Canvas(Modifier.size(64.dp), onDraw = ProfileAvatarPainter)
            Column {
                UserIdText(uid, TextPrimary)()
                // An empty expiry string shows 未知 after the colon instead of nothing.
                Text("会员到期：${SessionManager.expireAt.ifEmpty { "未知" }}", color = TextMuted, fontSize = 13.sp,
                    modifier = Modifier.padding(horizontal = 12.dp))
            }
        }
        TextButton({ showSponsorDialog.value = true }) { Text("复制用户ID · 赞助续费", color = GreenButton, fontSize = 13.sp) }
        Row {
            TextButton(copyInviteAction(uid, context)) { InviteFriendsLabel(GreenButton) }
            TextButton(showInviteDetailAction(showInviteDetail)) { RuleDetailsLabel(GreenButton) }
            TextButton(openBindDialogAction(showBindDialog)) { BindLabel(GreenButton) }
        }
        TextButton(showWechatQrAction(showWechatQr)) { Text("联系客服（微信）", color = GreenButton, fontSize = 13.sp) }
        TextButton({ showLogoutConfirm.value = true }) { Text("退出登录", color = TextMuted, fontSize = 13.sp) }
    }

    // The confirm action is given the uid, the sponsor page address and this dialog's flag. The
    // cancel button and an outside tap share one hide action.
    if (showSponsorDialog.value) {
        AlertDialog(
            onDismissRequest = HideSponsorDialogAction(showSponsorDialog),
            text = { Text("复制你的用户ID，并在赞助页面粘贴以续费会员时长。") },
            confirmButton = { TextButton(CopyUidAction(uid, context, SPONSOR_URL, showSponsorDialog)) { Text("复制并前往", color = GreenButton) } },
            dismissButton = { TextButton(HideSponsorDialogAction(showSponsorDialog), content = CancelButtonText(TextMuted).content) },
        )
    }
    // The bind button here gets only showBindDialog, so this flag stays set and the bind dialog
    // opens over the rules.
    if (showInviteDetail.value) {
        AlertDialog(
            onDismissRequest = { showInviteDetail.value = false },
            text = { Text("成功邀请一个朋友，你得一天VIP，他也得一天VIP，最多可以免费4个月。被邀请人可在此绑定邀请人。") },
            confirmButton = { TextButton(openBindDialogFromDialogAction(showBindDialog)) { BindLabel(GreenButton) } },
            dismissButton = { TextButton({ showInviteDetail.value = false }, content = CancelButtonText(TextMuted).content) },
        )
    }
    if (showBindDialog.value) {
        // Clearing showInviteDetail as well closes the rules dialog when the bind dialog was
        // opened from it. When it was opened from the row, that flag is already false and the
        // write changes nothing.
        BindInviterDialog(onDismiss = { showBindDialog.value = false; showInviteDetail.value = false }, scope = scope)
    }
    if (showWechatQr.value) {
        // This is a bare Dialog, not an AlertDialog: it holds only the 220 dp image and closes on
        // back or a tap outside.
        Dialog(onDismissRequest = HideWechatQrAction(showWechatQr)) {
            Image(painterResource(R.drawable.wechat_qr), contentDescription = "微信二维码", modifier = Modifier.size(220.dp))
        }
    }
    // Logout takes two steps. The row button only raises this dialog, and only its confirm button
    // is handed onLogout, along with the scope and the flag.
    if (showLogoutConfirm.value) {
        AlertDialog(
            onDismissRequest = HideLogoutConfirm(showLogoutConfirm),
            text = { Text("确定要退出登录吗？") },
            confirmButton = { TextButton(logoutAction(scope, showLogoutConfirm, onLogout), content = LogoutConfirmButtonText(GreenButton).content) },
            dismissButton = { TextButton(HideLogoutConfirm(showLogoutConfirm), content = CancelButtonText(TextMuted).content) },
        )
    }
}

/**
 * The dialog holds its own input, busy flag, status text and success flag. The dialog leaves
 * composition when it closes, so remember drops these values and every opening starts blank.
 */
@Composable
private fun BindInviterDialog(onDismiss: () -> Unit, scope: CoroutineScope) {
    val inputUid = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    val status = remember { mutableStateOf("") }
    val isOk = remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = BindInviterDismissAction(onDismiss, loading),
        title = { Text("绑定邀请人") },
        text = {
            Column {
                // Every edit passes through BindInviterUidFilter together with the loading flag,
                // so the filter decides what reaches inputUid.
                OutlinedTextField(inputUid.value, BindInviterUidFilter(loading, inputUid), label = { Text("邀请人用户ID") }, singleLine = true)
                // The status line is absent while the text is empty. isOk picks green, and any
                // other status uses the muted color.
                if (status.value.isNotEmpty()) Text(status.value, color = if (isOk.value) GreenButton else TextMuted, fontSize = 13.sp)
            }
        },
        confirmButton = {
            Button(BindInviterClickAction(scope, inputUid, loading, status, onDismiss, isOk),
                colors = ButtonDefaults.buttonColors(containerColor = GreenButton)) { with(BindInviterButtonLabel(loading)) { invoke() } }
        },
        dismissButton = { TextButton(BindInviterDismissAction(onDismiss, loading)) { with(CancelButtonLabel(TextMuted)) { invoke() } } },
    )
}
