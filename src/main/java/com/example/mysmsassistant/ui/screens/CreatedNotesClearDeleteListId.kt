/*
 * Resets the held list id to null when invoked, without touching the database.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

private class CreatedNotesClearDeleteListId(
    private val deleteListId: MutableState<Long?>
) : () -> Unit {
    override fun invoke() {
        deleteListId.value = null
    }
}
