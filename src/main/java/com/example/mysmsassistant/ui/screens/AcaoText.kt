/*
 * Shows an action label as a Text at a fixed 11sp font size.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

@Composable
private fun AcaoText(acao: String) {
    Text(acao, fontSize = 11.sp)
}
