/*
 * Opens the status-management view by setting its shared visibility flag to true.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

class ShowManageStatusesAction(
    private val showManageStatuses: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showManageStatuses.value = true
    }
}
