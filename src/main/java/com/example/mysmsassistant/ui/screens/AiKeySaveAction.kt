/*
 * Renders a full-width save button that writes the current key text to the given SharedPreferences
 * under "anthropic_api_key", sets the saved flag and shows a short confirmation toast. The button
 * is disabled while the text is empty or only whitespace, so this button never stores a blank key.
 */
package com.example.mysmsassistant.ui.screens

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.mysmsassistant.R

/** AI section — save action (persist key, status, Toast). */
@Composable
internal fun AiKeySaveAction(
    prefs: SharedPreferences,
    context: Context,
    anthropicKey: MutableState<String>,
    aiKeySaved: MutableState<Boolean>
) {
    // apply() updates the in-memory preferences at once and writes to disk in the background, so
    // the flag and the toast follow without waiting for the disk write.
    Button(
        onClick = {
            prefs.edit().putString("anthropic_api_key", anthropicKey.value).apply()
            aiKeySaved.value = true
            Toast.makeText(context, context.getString(R.string.settings_api_key_saved), Toast.LENGTH_SHORT).show()
        },
        modifier = Modifier.fillMaxWidth(),
        enabled = anthropicKey.value.isNotBlank(),
        shape = RoundedCornerShape(12.dp)
    ) {
        Text(stringResource(R.string.settings_save_key))
    }
}
