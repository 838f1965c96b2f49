/*
 * Builds the lazy list of email templates: a count row, then one row per template keyed by its id,
 * then a footer. The shared mutable states, coroutine scope and database helper are handed to each
 * row's content.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.email.EmailTemplate
import kotlinx.coroutines.CoroutineScope

class EmailTemplatesLazyContent(
    private val templates: MutableState<List<EmailTemplate>>,
    private val editTemplate: MutableState<EmailTemplate?>,
    private val scope: CoroutineScope,
    private val db: DatabaseHelper,
    private val loading: MutableState<Boolean>,
    private val dbColumns: MutableState<List<String>>
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item(content = templateCountItem(templates))
        // Reads the list once so the row count, the keys and the row content all index the same
        // list, even if templates.value is replaced while the list is being built.
        val list = templates.value
        lazyColumn.items(
            count = list.size,
            key = { TemplateIdKey(list[it]) },
            itemContent = emailTemplateItemContent(list, editTemplate, scope, db, loading, templates, dbColumns)
        )
        lazyColumn.item {
            EmailTemplatesFooter()
        }
    }
}
