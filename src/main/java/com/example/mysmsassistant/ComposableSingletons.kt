/*
 * Holds the app's shared composable lambdas. One creates the navigation graph with a remembered
 * controller, and another draws that graph inside the app theme. The last two supply an 18 dp
 * settings icon for a row and a 32 dp vertical spacer for a list item.
 */
package com.example.mysmsassistant

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.rememberNavController
import com.example.mysmsassistant.ui.theme.MySMSAssistantTheme

/**
 * rememberNavController keeps the same controller across recompositions, so the back stack
 * survives redraws.
 */
internal val `lambda-1`: @Composable () -> Unit = { AppNavigation(rememberNavController()) }

/**
 * Calls the navigation lambda inside MySMSAssistantTheme, so its content is drawn with that theme.
 */
internal val `lambda-2`: @Composable () -> Unit = { MySMSAssistantTheme { `lambda-1`() } }

internal val `lambda-3`: @Composable RowScope.() -> Unit = { Icon(Icons.Default.Settings, null, Modifier.size(18.dp)) }

internal val `lambda-4`: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(32.dp)) }
