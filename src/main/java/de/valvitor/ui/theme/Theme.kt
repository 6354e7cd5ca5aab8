/*
 * Wraps content in a Material 3 theme, choosing one of two fixed color schemes from a flag and
 * pairing it with the app typography.
 */
package de.valvitor.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

private val LightColors = lightColorScheme(
    primary = primary500,
    onPrimary = appOnPrimary,
    primaryContainer = primary100,
    secondary = accent500,
    background = appBackground,
    surface = appSurface,
    error = appError
)

/**
 * Color roles not listed here keep the darkColorScheme defaults.
 */
private val DarkColors = darkColorScheme(
    primary = primary300,
    onPrimary = appOnPrimary,
    primaryContainer = primary700,
    secondary = accent300,
    background = accent900,
    surface = accent800,
    error = appError
)

@Composable
fun HarheimerTheme(
    darkTheme: Boolean = false,
    content: @Composable () -> Unit
) {
    // darkTheme defaults to false, so callers get light colors unless they pass true; the system
    // setting is not read here.
    val colors = if (darkTheme) DarkColors else LightColors
    // MaterialTheme.shapes reads the enclosing theme's shapes, which are the Material defaults
    // when there is no outer theme.
    MaterialTheme(
        colorScheme = colors,
        shapes = MaterialTheme.shapes,
        typography = appTypography,
        content = content
    )
}
