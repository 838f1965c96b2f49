/*
 * Suspending action that removes the status it was created with, matched by its id. It does not
 * switch dispatchers, so the caller decides which thread runs the delete.
 */
package com.example.mysmsassistant.ui.screens

import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.ContactStatus
import kotlinx.coroutines.CoroutineScope

/**
 * Classe reutilizável para deletar estado
 */
class DeleteStatusAction(
    private val db: DatabaseHelper,
    private val status: ContactStatus
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        db.deleteStatus(status.id)
    }
}
