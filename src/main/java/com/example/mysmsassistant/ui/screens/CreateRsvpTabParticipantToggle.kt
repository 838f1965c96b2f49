/*
 * Checkbox callback that sets one participant's selected flag by writing a changed copy of the
 * whole list back into the shared state.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class CreateRsvpTabParticipantToggle(
    private val filteredParticipantsState: MutableState<List<ParticipantPreview>>,
    private val index: Int
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        val copy = com.example.mysmsassistant.ui.screens.filteredParticipants(filteredParticipantsState).toMutableList()
        // The index must still be valid for the current list, or this throws.
        copy[index] = copy[index].copy(selected = checked)
        setFilteredParticipants(filteredParticipantsState, copy)
    }
}
