/*
 * Suspending action that returns the list from getAllStatuses. It does not switch dispatchers, so
 * the caller's coroutine context decides which thread runs the query.
 */
package com.example.mysmsassistant.ui.screens

import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.ContactStatus
import kotlinx.coroutines.CoroutineScope

/**
 * Classe reutilizável para carregar estados
 */
class LoadStatusesAction(
    private val db: DatabaseHelper
) : suspend (CoroutineScope) -> List<ContactStatus> {
    override suspend fun invoke(scope: CoroutineScope): List<ContactStatus> {
        return db.getAllStatuses()
    }
}
