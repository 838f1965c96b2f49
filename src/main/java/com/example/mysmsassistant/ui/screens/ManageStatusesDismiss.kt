package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Classe reutilizável para fechar o diálogo de gerenciar estados
 */
class ManageStatusesDismiss(
    private val showManageStatusesState: MutableState<Boolean>
) : () -> Unit {
    /**
     * Only hides the dialog by setting the flag to false; nothing else is reset.
     */
    override fun invoke() {
        setShowManageStatuses(showManageStatusesState, false)
    }
}
