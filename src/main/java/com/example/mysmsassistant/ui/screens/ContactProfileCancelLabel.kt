/*
 * Keeps a reusable row-scoped lambda that renders the localized cancel text at 12 sp.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.example.mysmsassistant.R

internal object ContactProfileCancelLabel {
  /**
   * As an object val, it is created once, and the same lambda instance is handed to every caller.
   */
  val content: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.cancel), fontSize = 12.sp)
  }
}
