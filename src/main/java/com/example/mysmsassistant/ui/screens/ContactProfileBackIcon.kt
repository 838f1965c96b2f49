/*
 * Provides one stored composable lambda that draws the filled back-arrow icon, with a localized
 * content description for screen readers.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.example.mysmsassistant.R

internal object ContactProfileBackIcon {
  /**
   * It takes no receiver, so it fits plain () -> Unit icon slots.
   */
  val content: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.ArrowBack,
        contentDescription = stringResource(R.string.back))
  }
}
