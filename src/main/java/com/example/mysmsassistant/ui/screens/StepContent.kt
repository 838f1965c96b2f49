/*
 * Renders the first step of a stepped form. It shows a header that reopens step 1 and, while step
 * 1 is current, a card with the event name field, a date picker and a button to step 2. The step,
 * name and date live in MutableState objects passed in by the caller, so edits made here are seen
 * by anything else reading them.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class StepContent(
    private val currentStep: MutableState<Int>,
    private val rsvpName: MutableState<String>,
    private val eventDate: MutableState<String>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Clicking the header sets the step back to 1, which reopens the form after the user has
        // moved on.
        StepHeader(
            number = 1,
            title = "Event details",
            currentStep = currentStep.value,
            onClick = { currentStep.value = 1 }
        )
        // The card is shown only while step 1 is current; in any other step only the header
        // remains.
        if (currentStep.value == 1) {
            CardBlock {
                OutlinedTextField(
                    value = rsvpName.value,
                    onValueChange = { rsvpName.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Event name") },
                    singleLine = true
                )
                Spacer(Modifier.height(10.dp))
                DatePickerButtonField(
                    value = eventDate.value,
                    onValueChange = { eventDate.value = it }
                )
                Spacer(Modifier.height(12.dp))
                // Advancing needs a name that is not blank, so a name of only spaces keeps the
                // button disabled, while the date may still be empty.
                Button(
                    onClick = { currentStep.value = 2 },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = rsvpName.value.isNotBlank()
                ) {
                    Text("Choose recipients")
                }
            }
        }
    }
}
