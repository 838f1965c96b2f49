/*
 * Wraps the entity picker in a SectionCard titled Entity so it can sit as a single item in a lazy
 * list. It passes every state holder through unchanged and holds no state of its own, so
 * EntitySectionContent reads and writes the caller's holders directly.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.example.mysmsassistant.basededados.DatabaseHelper

@Composable
internal fun LazyItemScope.EntitySectionItem(
    entityType: MutableState<String>,
    selectedEntity: MutableState<EntityChoice?>,
    entityQuery: MutableState<String>,
    entityResults: MutableState<List<EntityChoice>>,
    db: DatabaseHelper,
    showAllDialog: MutableState<Boolean>,
) {
    SectionCard(title = "Entity") {
        EntitySectionContent(
            entityType = entityType,
            selectedEntity = selectedEntity,
            entityQuery = entityQuery,
            entityResults = entityResults,
            db = db,
            showAllDialog = showAllDialog
        )
    }
}
