/*
 * Lambda that makes a popUpTo inclusive, so the target route is also removed.
 */
package com.example.mysmsassistant.ui.screens

import androidx.navigation.PopUpToBuilder

internal val popUpToInclusive: PopUpToBuilder.() -> Unit = { inclusive = true }
