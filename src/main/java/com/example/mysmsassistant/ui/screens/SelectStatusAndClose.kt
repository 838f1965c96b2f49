/*
 * Click handler for one status entry: it reports that status through onStatusChange first, then
 * hides the picker, so the choice is delivered before the picker closes.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

private class SelectStatusAndClose(
    private val onStatusChange: (String) -> Unit,
    private val s: String,
    private val showStatusPicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        onStatusChange(s)
        showStatusPicker.value = false
    }
}
