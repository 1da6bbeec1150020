package com.peltania.phone.ui.screen

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

// Copy invite text
internal fun copyInviteAction(uid: String, context: Context): () -> Unit = {
    val inviteText = "https://www.invite-host.example/app/phone/invite.html?inviter=$uid" +
        " 用DNZ看蓝光原盘，聚合全网付费站点资源，注册赠送十天体验时长。把此链接分享给你的朋友，成功邀请一个朋友，你得一天VIP，他也得一天VIP，最多可以免费4个月，还有更多邀请奖励等你喔 复制此链接，用浏览器打开下载APP"
    val clip = ClipData.newPlainText("dnz_invite", inviteText)
    (context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.setPrimaryClip(clip)
    Toast.makeText(context, "邀请文案已复制", Toast.LENGTH_SHORT).show()
}
