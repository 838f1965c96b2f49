/*
 * Wraps content in MaterialTheme with one of two fixed colour schemes, picked by the darkTheme
 * flag, which defaults to the system's dark-mode setting. The five private colours feed both
 * schemes, and only the tertiary colour is the same in both.
 */
package com.example.mysmsassistant.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// The app's colours, as res/values/colors.xml holds them.
private val Purple200 = Color(0xFFBB86FC)
private val Purple500 = Color(0xFF6200EE)
private val Purple700 = Color(0xFF3700B3)
private val Teal200 = Color(0xFF03DAC5)
private val Teal700 = Color(0xFF018786)

/**
 * Both schemes are built once at file level, so recomposition reuses them; roles not passed here
 * keep the defaults of lightColorScheme and darkColorScheme.
 */
private val LightColors = lightColorScheme(primary = Purple500, secondary = Teal700, tertiary = Purple700)
private val DarkColors = darkColorScheme(primary = Purple200, secondary = Teal200, tertiary = Purple700)

@Composable
fun MySMSAssistantTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = if (darkTheme) DarkColors else LightColors, content = content)
}
