package com.peltania.phone.ui.theme

import androidx.compose.ui.graphics.Color

// ── Backgrounds ───────────────────────────────────────────────────────────────
val Background    = Color(0xFFF7F8FA)
val Surface       = Color(0xFFFFFFFF)   // pure white
val Card          = Color(0xFFFFFFFF)   // explicit card alias
val Border        = Color(0xFFE8E8E8)

// ── Primary green ─────────────────────────────────────────────────────────────
val Primary       = Color(0xFF10B981)
val PrimaryDark   = Color(0xFF059669)   // darker green
val Danger        = Color(0xFFDC2626)
val Warning       = Color(0xFFF59E0B)

// ── Typography ────────────────────────────────────────────────────────────────
val TextPrimary   = Color(0xFF1D2129)
val TextSecondary = Color(0xFF4E5969)
val TextMuted     = Color(0xFF86909C)

// ── Quality badges ────────────────────────────────────────────────────────────
val Quality4K     = Color(0xFF007AFF)
val QualityBD     = Color(0xFF6366F1)
val QualityDolby  = Color(0xFF10B981)   // green badge — Dolby Vision

// ── Green gradient palette ───────────────────────────────────────────────────
val GreenGradientStart = Color(0xFF10B981)
val GreenGradientMid   = Color(0xFF059669)
val GreenGradientEnd   = Color(0xFF047857)
/**
 * Same value as Primary but kept as its own constant, so changing Primary does not recolor it.
 */
val GreenButton        = Color(0xFF10B981)   // brand-matched green
val GreenSurface       = Color(0xFF10B981)   // green surface

// ── Dark sheet palette ──────────────────────────────────────────────────────
val DarkSheetBg  = Color(0xFF1A1A1E)         // dark sheet background
/**
 * Alpha 0x0A is 10/255, about 4% white, so this reads as a card only over a dark background such
 * as DarkSheetBg.
 */
val DarkCardBg   = Color(0x0AFFFFFF)         // semi-transparent white card
/**
 * Alpha 0x0D is 13/255, about 5% white, one step above DarkCardBg.
 */
val DarkDivider  = Color(0x0DFFFFFF)         // subtle white divider
