package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Classe reutilizável para mudar label de novo estado
 */
class NewStatusLabelChange(
    private val newStatusLabelState: MutableState<String>
) : (String) -> Unit {
    /**
     * Stores the raw text untrimmed; trimming happens only when the status is added.
     */
    override fun invoke(it: String) {
        setNewStatusLabel(newStatusLabelState, it)
    }
}
