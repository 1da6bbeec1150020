/*
 * Copies the user's UID to the clipboard and shows a toast. It then hides the sponsor dialog and
 * opens sponsorUrl with an ACTION_VIEW intent.
 */
package com.peltania.phone.ui.screen

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal class CopyUidAction(
    private val uid: String,
    private val context: Context,
    private val sponsorUrl: String,
    private val showSponsorDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // If the clipboard service is not a ClipboardManager, the copy is skipped, but the toast
        // and navigation still happen.
        val clip = ClipData.newPlainText("dnz_uid", uid)
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)
            ?.setPrimaryClip(clip)
        Toast.makeText(context, "用户ID已复制", Toast.LENGTH_SHORT).show()
        // The dialog flag is cleared before the activity starts, so the dialog is gone when the
        // user returns.
        showSponsorDialog.value = false
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(sponsorUrl)))
    }
}
