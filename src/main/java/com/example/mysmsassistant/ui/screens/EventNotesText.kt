/*
 * Shows event.notes as bodySmall text with 10dp padding. It is exposed as an operator invoke, so
 * an instance is called like a composable function. The notes are shown exactly as stored.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.mysmsassistant.models.AgendaEvent

@Suppress("KotlinFunctionalInterface")
internal class EventNotesText(
    private val event: AgendaEvent
) {

    @Composable
    operator fun invoke() {
        Text(
            text = event.notes,
            modifier = Modifier.padding(10.dp),
            style = MaterialTheme.typography.bodySmall
        )
    }
}
