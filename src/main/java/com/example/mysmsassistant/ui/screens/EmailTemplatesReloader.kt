/*
 * Fills the caller's refs with the saved email templates and with the clientes table's column
 * names, leaving out the internal columns. ensureEmailTemplatesTable runs before getEmailTemplates
 * reads the templates.
 */
package com.example.mysmsassistant.ui.screens

import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.email.EmailTemplate
import kotlin.jvm.internal.Ref

class EmailTemplatesReloader(
    private val db: DatabaseHelper,
    private val loadedTemplates: Ref.ObjectRef<List<EmailTemplate>>,
    private val loadedColumns: Ref.ObjectRef<List<String>>
) {
    fun load() {
        db.ensureEmailTemplatesTable()
        loadedTemplates.element = db.getEmailTemplates()
        // Ler colunas da tabela clientes, sem as colunas internas
        val skip = setOf("id", "status_id", "created_at", "updated_at", "email")
        loadedColumns.element = try {
            // LIMIT 1 is enough because only the cursor's column names are used. Any exception,
            // such as a missing clientes table, gives an empty column list.
            val cursor = db.readableDatabase.rawQuery("SELECT * FROM clientes LIMIT 1", null)
            val cols = cursor.columnNames.toList().filter { it !in skip }
            cursor.close()
            cols
        } catch (e: Exception) { emptyList() }
    }
}
