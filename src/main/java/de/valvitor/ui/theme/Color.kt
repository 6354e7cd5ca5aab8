/*
 * Fixed ARGB colors for the theme: two six-step scales plus on-primary, background, surface and
 * error colors.
 */
package de.valvitor.ui.theme

import androidx.compose.ui.graphics.Color

// Primary: the club's red scale.
val primary100 = Color(0xFFFEE2E2)
val primary300 = Color(0xFFFCA5A5)
val primary500 = Color(0xFFEF4444)
val primary600 = Color(0xFFDC2626)
val primary700 = Color(0xFFB91C1C)
val primary900 = Color(0xFF7F1D1D)

// Accent: the zinc scale.
val accent100 = Color(0xFFF4F4F5)
val accent300 = Color(0xFFD4D4D8)
val accent500 = Color(0xFF71717A)
val accent700 = Color(0xFF3F3F46)
val accent800 = Color(0xFF27272A)
val accent900 = Color(0xFF18181B)

val appOnPrimary = Color.White
val appBackground = Color(0xFFFAFAFA)
val appSurface = Color.White
/**
 * Same value as primary700, so errors use the darker end of the red scale.
 */
val appError = Color(0xFFB91C1C)
