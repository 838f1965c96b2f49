/*
 * Holds one reusable row-scoped composable lambda that renders the localized short add-quote label
 * at a fixed 13 sp font size.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.example.mysmsassistant.R

internal object AddQuoteShortLabel {
  /**
   * The RowScope receiver lets this be passed straight into slots typed RowScope.() -> Unit, such
   * as Material 3 button content.
   */
  val content: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.ec_add_quote_short), fontSize = 13.sp)
  }
}
