/*
 * Small shared Compose pieces for list screens: loading, error-with-retry and empty placeholders,
 * a movie poster card, a self-closing toast and a press-animated button. None of them keeps state
 * beyond what Compose remembers. Callers own the messages and the retry, click and dismiss
 * callbacks, and the card loads posters through the app-wide image loader.
 */
package com.peltania.phone.ui.component

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.peltania.phone.App
import com.peltania.phone.model.Movie
import com.peltania.phone.ui.theme.Border
import com.peltania.phone.ui.theme.Danger
import com.peltania.phone.ui.theme.GreenButton
import com.peltania.phone.ui.theme.TextMuted
import com.peltania.phone.ui.theme.TextPrimary
import kotlinx.coroutines.delay

@Composable
fun LoadingState(modifier: Modifier = Modifier) {
    // The spinner sits at the top of the filled area rather than in the middle.
    Box(modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.TopCenter) {
        CircularProgressIndicator(color = GreenButton)
    }
}

@Composable
fun ErrorState(message: String, onRetry: () -> Unit, modifier: Modifier = Modifier) {
    Column(modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(message, color = TextMuted, fontSize = 14.sp)
        // The button calls onRetry directly; reloading and clearing the message are up to the
        // caller.
        TextButton(onRetry) { Text("重试", color = GreenButton) }
    }
}

@Composable
fun EmptyState(message: String, modifier: Modifier = Modifier) {
    Box(modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.TopCenter) {
        Text(message, color = TextMuted, fontSize = 14.sp)
    }
}

/** Poster, title and score of one movie. */
@Composable
fun MovieCard(movie: Movie, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The whole column, poster and text together, is one click target.
    Column(modifier.clickable(onClick = onClick)) {
        // Keeps the poster at 2:3 whatever the width. The Border color lies behind the image and
        // shows wherever nothing is drawn.
        Box(Modifier.fillMaxWidth().aspectRatio(2f / 3f).clip(RoundedCornerShape(6.dp)).background(Border)) {
            AsyncImage(model = movie.posterThumbUrl, contentDescription = movie.title, imageLoader = App.instance.imageLoader,
                contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
            // Only the first value of qualityTag is used; an empty one hides the corner badge.
            val quality = Movie.qualityTag(movie.labels).first
            if (quality.isNotEmpty()) Text(quality, color = Color.White, fontSize = 9.sp,
                modifier = Modifier.align(Alignment.TopEnd).background(GreenButton, RoundedCornerShape(bottomStart = 6.dp)).padding(horizontal = 4.dp))
        }
        Text(movie.title, color = TextPrimary, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 4.dp))
        if (movie.score.isNotEmpty()) Text(movie.score, color = GreenButton, fontSize = 11.sp)
    }
}

/** A message at the bottom of the screen, gone after a few seconds or on a tap. */
@Composable
fun TransferToast(message: String?, isSuccess: Boolean, onDismiss: () -> Unit) {
    // A null message draws nothing and starts no timer.
    if (message == null) return
    // Keyed on the message, so a new message restarts the 3 s timer while the same text keeps the
    // running one. A tap calls onDismiss at once. The timer can still call it after 3 s unless the
    // caller sets the message to null, which removes the effect from composition and cancels it.
    LaunchedEffect(message) { delay(3000); onDismiss() }
    Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.BottomCenter) {
        Text(message, color = Color.White, fontSize = 14.sp,
            modifier = Modifier.clip(RoundedCornerShape(20.dp)).background(if (isSuccess) GreenButton else Danger)
                .clickable(onClick = onDismiss).padding(horizontal = 16.dp, vertical = 10.dp))
    }
}

/** A small green button that shrinks while pressed. */
@Composable
fun AnimatedTransferButton(label: String, onClick: () -> Unit) {
    // The same interaction source feeds clickable and the pressed state, which scales the label
    // from 1 to 0.9 and back. Indication is null, so the shrink takes the place of a ripple.
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    val scale by animateFloatAsState(if (pressed) 0.9f else 1f, label = "press")
    Text(label, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
        modifier = Modifier.scale(scale).clip(RoundedCornerShape(14.dp)).background(GreenButton)
            .clickable(interaction, null, onClick = onClick).padding(horizontal = 14.dp, vertical = 6.dp))
}
