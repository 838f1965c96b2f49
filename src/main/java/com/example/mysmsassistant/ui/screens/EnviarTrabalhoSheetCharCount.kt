/*
 * Shows the SMS body's length through a formatted string resource. The count is String.length,
 * which counts UTF-16 units and not SMS segments.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.example.mysmsassistant.R

// ── SMS ───────────────────────────────────────────────────────────────────────

@Composable
internal fun EnviarTrabalhoSheetCharCount(smsCorpo: MutableState<String>) {
    Text(stringResource(R.string.od_characters_count, smsCorpo.value.length))
}
