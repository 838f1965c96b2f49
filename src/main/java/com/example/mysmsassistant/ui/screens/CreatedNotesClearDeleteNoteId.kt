/*
 * Resets the held note id to null when invoked, without touching the database.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

private class CreatedNotesClearDeleteNoteId(
    private val deleteNoteId: MutableState<Long?>
) : () -> Unit {
    override fun invoke() { deleteNoteId.value = null }
}
