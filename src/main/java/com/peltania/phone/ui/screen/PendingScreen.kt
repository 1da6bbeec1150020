/*
 * Shows a waiting screen while the account is under review and polls the server once a minute for
 * the result. A loop sleeps 60 seconds, then calls checkAuth off the main thread and reads
 * data.app_status. On "approved" it updates and backs up the session, then calls onApproved; on
 * "rejected" or "banned" it clears the session, then calls onRejected. Any other status, or an
 * exception, leaves the loop running for another minute.
 */
package com.peltania.phone.ui.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.peltania.phone.App
import com.peltania.phone.R
import com.peltania.phone.session.SessionManager
import com.peltania.phone.ui.theme.Background
import com.peltania.phone.ui.theme.Primary
import com.peltania.phone.ui.theme.TextMuted
import com.peltania.phone.ui.theme.TextSecondary

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

@Composable
fun PendingScreen(
    onApproved: () -> Unit,
    onRejected: () -> Unit
) {
    var status by remember { mutableStateOf("账号审核中，请耐心等待...") }
    // Set to false only when a final status arrives, which ends the loop.
    var polling by remember { mutableStateOf(true) }

    // 每分钟轮询一次
    LaunchedEffect(Unit) {
        while (polling) {
            delay(60_000)
            // Checked again after the minute-long sleep so no request is sent once a final status
            // has been handled.
            if (!polling) break
            withContext(Dispatchers.IO) {
                try {
                    val resp = App.instance.echoApi.checkAuth()
                    // A null response or missing data object gives null or "", which matches no
                    // branch, so polling simply continues.
                    val appStatus = resp?.optJSONObject("data")?.optString("app_status", "")
                    when (appStatus) {
                        "approved" -> {
                            // The session is updated and saved before navigating, so the next
                            // screen sees an approved session.
                            SessionManager.onApproved()
                            SessionManager.saveBackup(App.instance)
                            // Compose state and the navigation callback must be touched on the
                            // main thread.
                            withContext(Dispatchers.Main) {
                                polling = false
                                onApproved()
                            }
                        }
                        "rejected", "banned" -> {
                            // The session is cleared before leaving, so a rejected or banned
                            // account keeps no stored session.
                            SessionManager.clear()
                            withContext(Dispatchers.Main) {
                                polling = false
                                onRejected()
                            }
                        }
                    }
                } catch (e: Exception) {
                    // 网络错误，继续轮询
                }
            }
        }
    }

    Box(
        modifier = Modifier.fillMaxSize().background(Background),
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Image(
                painter = painterResource(id = R.drawable.dnz_horizontal),
                contentDescription = "DNZ",
                modifier = Modifier.width(140.dp).height(37.dp),
                contentScale = ContentScale.Fit
            )
            Spacer(modifier = Modifier.height(2.dp))
            Image(
                painter = painterResource(id = R.drawable.title_text),
                contentDescription = "阿明的电影院",
                modifier = Modifier.width(180.dp).height(14.dp),
                contentScale = ContentScale.Fit
            )
            Spacer(modifier = Modifier.height(28.dp))
            // The spinner runs without stopping, since the screen shows no progress value.
            CircularProgressIndicator(color = Primary)
            Spacer(modifier = Modifier.height(24.dp))
            Text(text = status, color = TextSecondary, fontSize = 16.sp)
            Spacer(modifier = Modifier.height(12.dp))
            Text(text = "预计1-24小时内完成审核", color = TextMuted, fontSize = 13.sp)
        }
    }
}
