package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

import com.example.mysmsassistant.basededados.DatabaseHelper

internal suspend fun reloadTemplates(
    db: DatabaseHelper,
    templates: MutableState<List<MessageTemplate>>,
    dbColumns: MutableState<List<String>>
) {
    // Makes sure the templates table exists before it is read, so the first load does not fail.
    ensureTemplatesTable(db)
    templates.value = getTemplates(db)
    // Colunas internas da tabela clientes que não são oferecidas como variáveis
    val excluded = setOf("id", "status_id", "created_at", "updated_at", "email")
    // The column names come from the cursor metadata, so this works even when clientes has no
    // rows. If the table is missing or the query fails, no variables are offered.
    dbColumns.value = try {
        val cursor = db.readableDatabase.rawQuery("SELECT * FROM clientes LIMIT 1", null)
        val columns = cursor.columnNames.filter { it !in excluded }
        // The cursor is not closed if filter throws. In the normal path it is closed before the
        // columns are returned.
        cursor.close()
        columns
    } catch (e: Exception) {
        emptyList()
    }
}
