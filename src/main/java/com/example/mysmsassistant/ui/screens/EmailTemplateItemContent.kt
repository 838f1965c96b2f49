/*
 * Builds the per-index content for a lazy list of email templates. Each index shows an
 * EmailTemplateCard: editing stores that template in editTemplate, and deleting starts a coroutine
 * that removes its row and then reloads the list.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.email.EmailTemplate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal fun emailTemplateItemContent(
    items: List<EmailTemplate>,
    editTemplate: MutableState<EmailTemplate?>,
    scope: CoroutineScope,
    db: DatabaseHelper,
    loading: MutableState<Boolean>,
    templates: MutableState<List<EmailTemplate>>,
    dbColumns: MutableState<List<String>>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val tpl = items[index]
    EmailTemplateCard(
        template = tpl,
        onEdit = { editTemplate.value = tpl },
        onDelete = {
            scope.launch {
                // The delete runs on the IO dispatcher and suspends until it finishes, so the
                // reload below starts only after the row is gone.
                withContext(Dispatchers.IO) { db.deleteEmailTemplate(tpl.id) }
                reloadEmailTemplates(scope, loading, db, templates, dbColumns)
            }
        }
    )
}
