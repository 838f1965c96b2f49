/*
 * Passes the types without the given one to the change callback; minus drops only its first
 * occurrence.
 */
package com.example.mysmsassistant.ui.screens

internal class ManageTypesRemoveType(
    private val onTypesChanged: (List<String>) -> Unit,
    private val types: List<String>,
    private val type: String
) : () -> Unit {
    override fun invoke() {
        onTypesChanged(types - type)
    }
}
