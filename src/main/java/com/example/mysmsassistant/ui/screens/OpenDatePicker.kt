/*
 * Builds a private callback that sets showDatePicker to true each time it runs.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

private fun OpenDatePicker(
    showDatePicker: MutableState<Boolean>
): () -> Unit = { showDatePicker.value = true }
