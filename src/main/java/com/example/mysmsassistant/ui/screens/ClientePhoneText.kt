/*
 * Shows a client row's phone number in small 12sp text, or empty text when it is missing.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

@Composable
private fun ClientePhoneText(row: Map<String, String>) {
    Text(row["phone_number"].orEmpty(), fontSize = 12.sp)
}
