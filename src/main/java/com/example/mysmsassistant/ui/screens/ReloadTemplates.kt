package com.example.mysmsassistant.ui.screens

import android.content.ContentValues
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

// The same table that MessageTemplateLoader creates and reads for the campaign wizard.
internal fun ensureTemplatesTable(db: DatabaseHelper) {
    db.writableDatabase.execSQL(
        "CREATE TABLE IF NOT EXISTS message_templates (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "titulo TEXT NOT NULL, mensagem TEXT NOT NULL, criado_em TEXT NOT NULL)"
    )
}

internal fun getTemplates(db: DatabaseHelper): List<MessageTemplate> =
    db.readableDatabase.rawQuery(
        "SELECT id, titulo, mensagem, criado_em FROM message_templates ORDER BY criado_em DESC", null
    ).use { c ->
        buildList { while (c.moveToNext()) add(MessageTemplate(c.getLong(0), c.getString(1), c.getString(2), c.getString(3))) }
    }

// A null id writes a new template; otherwise the template with that id gets the new title and message.
internal fun saveTemplate(db: DatabaseHelper, id: Long?, titulo: String, mensagem: String) {
    val values = ContentValues().apply { put("titulo", titulo); put("mensagem", mensagem) }
    if (id == null) {
        values.put("criado_em", java.time.LocalDateTime.now().toString())
        db.writableDatabase.insert("message_templates", null, values)
    } else db.writableDatabase.update("message_templates", values, "id = ?", arrayOf(id.toString()))
}

internal fun deleteTemplate(db: DatabaseHelper, id: Long) {
    db.writableDatabase.delete("message_templates", "id = ?", arrayOf(id.toString()))
}
