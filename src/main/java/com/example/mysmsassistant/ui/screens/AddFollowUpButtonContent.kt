/*
 * Renders a full-width outlined button as a lazy-list item. Clicking it only sets the shared
 * dialog flag to true. Nothing here resets the flag, so whoever closes the dialog has to set it
 * back to false.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

internal class AddFollowUpButtonContent(private val showAddFollowUpDialogState: MutableState<Boolean>) {
    @Composable
    operator fun LazyItemScope.invoke() {
        OutlinedButton(
            onClick = {
                showAddFollowUpDialogState.value = true
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            // The label comes from followUpButtonLabel, which keeps the text out of this class.
            followUpButtonLabel()
        }
    }
}
