/*
 * Wraps Compose content in Material 3 theming, always with one fixed light color scheme built from
 * the shared palette constants and with AppTypography.
 */
package com.peltania.phone.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Slots not set here keep lightColorScheme defaults; surfaceVariant reuses the white Card color,
 * so variant surfaces look like plain surfaces.
 */
private val LightColorScheme = lightColorScheme(
    primary            = Primary,
    onPrimary          = Color.White,
    primaryContainer   = PrimaryDark,
    secondary          = QualityBD,
    background         = Background,
    onBackground       = TextPrimary,
    surface            = Surface,
    onSurface          = TextPrimary,
    surfaceVariant     = Card,
    onSurfaceVariant   = TextSecondary,
    outline            = Border,
    error              = Danger,
    onError            = Color.White
)

@Composable
fun PeltaNiaTheme(content: @Composable () -> Unit) {
    // System dark mode is never checked, so colors stay light.
    MaterialTheme(
        colorScheme = LightColorScheme,
        typography  = AppTypography,
        content     = content
    )
}
