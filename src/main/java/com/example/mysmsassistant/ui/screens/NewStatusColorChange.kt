package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Classe reutilizável para mudar cor de novo estado
 */
class NewStatusColorChange(
    private val newStatusColorState: MutableState<String>
) : (String) -> Unit {
    /**
     * Stores the text as given, with no format check; a blank value is replaced on add.
     */
    override fun invoke(it: String) {
        setNewStatusColor(newStatusColorState, it)
    }
}
