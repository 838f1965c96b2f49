/*
 * Passes the statuses without the given one to the change callback; minus drops only its first
 * occurrence.
 */
package com.example.mysmsassistant.ui.screens

internal class ManageTypesRemoveStatus(
    private val onStatusesChanged: (List<String>) -> Unit,
    private val statuses: List<String>,
    private val st: String
) : () -> Unit {
    override fun invoke() {
        onStatusesChanged(statuses - st)
    }
}
