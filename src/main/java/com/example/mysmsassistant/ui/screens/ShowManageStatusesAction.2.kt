/*
 * Opens the manage-statuses view by setting its shared visibility flag to true.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

private class ShowManageStatusesAction(private val showManageStatuses: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { writeShowManageStatuses(showManageStatuses, true) }
}
