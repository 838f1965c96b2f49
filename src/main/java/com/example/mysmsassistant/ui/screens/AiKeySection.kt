/*
 * Lays out the API key part of settings inside a Column: a description, a key field that is masked
 * by default, a green confirmation banner and the save button. All state lives in MutableState
 * holders passed in by the caller. Editing the field writes anthropicKey and clears aiKeySaved,
 * the save button sets aiKeySaved back to true, and the visibility toggle flips showAnthropicKey,
 * which chooses between masked and plain text. So the banner shows only from a save until the next
 * edit, unless the caller starts aiKeySaved as true.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Key
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.example.mysmsassistant.R

/** AI Assistant section — description, TextField, status, save button. */
@Composable
internal fun ColumnScope.AiKeySection(
    anthropicKey: MutableState<String>,
    aiKeySaved: MutableState<Boolean>,
    showAnthropicKey: MutableState<Boolean>,
    prefs: SharedPreferences,
    context: Context
) {
    Text(
        stringResource(R.string.settings_ai_assistant_description),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.outline
    )
    // Every keystroke clears aiKeySaved, even one that brings the text back to the saved value, so
    // the banner hides as soon as the field is touched.
    OutlinedTextField(
        value = anthropicKey.value,
        onValueChange = { anthropicKey.value = it; aiKeySaved.value = false },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.settings_anthropic_api_key)) },
        placeholder = { Text(stringResource(R.string.settings_anthropic_api_key_placeholder)) },
        leadingIcon = { Icon(Icons.Default.Key, contentDescription = null) },
        singleLine = true,
        visualTransformation = if (showAnthropicKey.value) VisualTransformation.None else PasswordVisualTransformation(),
        trailingIcon = {
            AiKeyVisibilityToggle(showAnthropicKey)
        },
        shape = RoundedCornerShape(12.dp)
    )
    // Reads aiKeySaved on each recomposition. AiKeySaveAction sets it and onValueChange above
    // clears it.
    if (aiKeySaved.value) {
        // The fixed light-green fill and dark-green text are literal colors, not theme colors, so
        // they stay the same in any color scheme.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            color = Color(0xFFE8F5E9)
        ) {
            Text(
                text = stringResource(R.string.settings_api_key_saved),
                modifier = Modifier.padding(12.dp),
                style = MaterialTheme.typography.bodySmall,
                color = Color(0xFF2E7D32)
            )
        }
    }
    // Gets the same state objects as the field, so a save here recomposes the banner above in the
    // same pass.
    AiKeySaveAction(prefs, context, anthropicKey, aiKeySaved)
}
