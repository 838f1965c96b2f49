/*
 * Shows a client row's name, or empty text when the row has no name.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun ClienteNameText(row: Map<String, String>) {
    Text(row["name"].orEmpty())
}
