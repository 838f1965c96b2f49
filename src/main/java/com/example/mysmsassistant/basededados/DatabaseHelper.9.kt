package com.example.mysmsassistant.basededados

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.example.mysmsassistant.models.AppNote
import com.example.mysmsassistant.models.AppNoteList
import com.example.mysmsassistant.models.AppNoteListItem
import java.time.LocalDateTime

class DatabaseHelper(context: Context, name: String, version: Int) :
    SQLiteOpenHelper(context, name, null, version) {

    fun getAppNotes(entityType: String? = null, entityKey: String? = null): List<AppNote> {
        val db = this.writableDatabase
        // The table is created on demand before every read, so callers never hit a missing-table
        // error on databases that predate it.
        createAppNotesTable(db)
        val where = mutableListOf<String>()
        val args = mutableListOf<String>()

        // Null or blank filters are skipped rather than matched, so passing an empty entityKey
        // returns notes for every key.
        if (!entityType.isNullOrBlank()) {
            where += "entity_type = ?"
            args += entityType
        }
        if (!entityKey.isNullOrBlank()) {
            where += "entity_key = ?"
            args += entityKey
        }

        val sql = buildString {
            append("SELECT id, entity_type, entity_key, title, note, created_at, updated_at FROM app_notes")
            if (where.isNotEmpty()) {
                append(" WHERE ")
                append(where.joinToString(" AND "))
            }
            // Newest updates come first; id DESC breaks ties between rows that share the same
            // updated_at text.
            append(" ORDER BY updated_at DESC, id DESC")
        }

        val notes = mutableListOf<AppNote>()
        this.readableDatabase.rawQuery(sql, args.toTypedArray()).use { c ->
            while (c.moveToNext()) {
                notes += AppNote(
                    id = c.getLong(0),
                    entityType = c.getString(1) ?: "general",
                    entityKey = c.getString(2) ?: "",
                    title = c.getString(3) ?: "",
                    note = c.getString(4) ?: "",
                    createdAt = c.getString(5) ?: "",
                    updatedAt = c.getString(6) ?: ""
                )
            }
        }
        return notes
    }
    // -------------------------
    // LISTAS DE NOTAS / TO-DO
    // -------------------------

    fun createNoteList(
        title: String,
        entityType: String = "general",
        entityKey: String = ""
    ): Long {
        val db = this.writableDatabase
        createAppNoteListsTables(db)
        // ISO-8601 text from LocalDateTime sorts in time order as a string, which the ORDER BY
        // updated_at relies on.
        val now = LocalDateTime.now().toString()
        val cv = ContentValues().apply {
            put("title", title)
            put("entity_type", entityType)
            put("entity_key", entityKey)
            put("created_at", now)
            put("updated_at", now)
            put("completed", 0)
        }
        return writableDatabase.insert("app_note_lists", null, cv)
    }

    fun getAllNoteLists(
        entityType: String? = null,
        entityKey: String? = null
    ): List<AppNoteList> {
        val db = this.writableDatabase
        createAppNoteListsTables(db)

        val where = mutableListOf<String>()
        val args = mutableListOf<String>()

        if (!entityType.isNullOrBlank()) {
            where += "entity_type = ?"
            args += entityType
        }
        if (!entityKey.isNullOrBlank()) {
            where += "entity_key = ?"
            args += entityKey
        }

        val sql = buildString {
            append("SELECT id, title, entity_type, entity_key, created_at, updated_at, completed FROM app_note_lists")
            if (where.isNotEmpty()) {
                append(" WHERE ")
                append(where.joinToString(" AND "))
            }
            append(" ORDER BY updated_at DESC, id DESC")
        }

        val result = mutableListOf<AppNoteList>()
        this.readableDatabase.rawQuery(sql, args.toTypedArray()).use { c ->
            while (c.moveToNext()) {
                result += AppNoteList(
                    id = c.getLong(0),
                    title = c.getString(1) ?: "",
                    entityType = c.getString(2) ?: "general",
                    entityKey = c.getString(3) ?: "",
                    createdAt = c.getString(4) ?: "",
                    updatedAt = c.getString(5) ?: "",
                    completed = c.getInt(6) == 1
                )
            }
        }
        return result
    }

    fun addItemToNoteList(listId: Long, text: String): Long {
        val db = this.writableDatabase
        createAppNoteListsTables(db)
        val now = LocalDateTime.now().toString()
        val cv = ContentValues().apply {
            put("list_id", listId)
            put("text", text)
            put("checked", 0)
            put("created_at", now)
        }
        val id = writableDatabase.insert("app_note_list_items", null, cv)
        // Adding an unchecked item clears the completed flag of a list that was fully checked.
        refreshNoteListCompletedState(listId)
        return id
    }

    fun getNoteListItems(listId: Long): List<AppNoteListItem> {
        val db = this.writableDatabase
        createAppNoteListsTables(db)
        val result = mutableListOf<AppNoteListItem>()
        // Items come back in insertion order, since ids grow as rows are added.
        this.readableDatabase.rawQuery(
            "SELECT id, list_id, text, checked, created_at FROM app_note_list_items WHERE list_id = ? ORDER BY id ASC",
            arrayOf(listId.toString())
        ).use { c ->
            while (c.moveToNext()) {
                result += AppNoteListItem(
                    id = c.getLong(0),
                    listId = c.getLong(1),
                    text = c.getString(2) ?: "",
                    checked = c.getInt(3) == 1,
                    createdAt = c.getString(4) ?: ""
                )
            }
        }
        return result
    }

    fun setNoteListItemChecked(itemId: Long, checked: Boolean) {
        val db = this.writableDatabase
        createAppNoteListsTables(db)
        // The list id is read before the update because it is needed to refresh the parent list; 0
        // means the item was not found and no refresh happens.
        val listId = this.readableDatabase.rawQuery(
            "SELECT list_id FROM app_note_list_items WHERE id = ?",
            arrayOf(itemId.toString())
        ).use { c -> if (c.moveToFirst()) c.getLong(0) else 0L }

        val cv = ContentValues().apply { put("checked", if (checked) 1 else 0) }
        writableDatabase.update("app_note_list_items", cv, "id = ?", arrayOf(itemId.toString()))
        if (listId > 0L) refreshNoteListCompletedState(listId)
    }

    fun deleteNoteListItem(itemId: Long) {
        val db = this.writableDatabase
        createAppNoteListsTables(db)
        // The list id must be read before the delete, since the row holding it is gone afterwards.
        val listId = this.readableDatabase.rawQuery(
            "SELECT list_id FROM app_note_list_items WHERE id = ?",
            arrayOf(itemId.toString())
        ).use { c -> if (c.moveToFirst()) c.getLong(0) else 0L }

        writableDatabase.delete("app_note_list_items", "id = ?", arrayOf(itemId.toString()))
        if (listId > 0L) refreshNoteListCompletedState(listId)
    }

    fun deleteNoteList(listId: Long) {
        val db = this.writableDatabase
        createAppNoteListsTables(db)
        // Items are deleted before their list so no items are left pointing at a removed list id.
        writableDatabase.delete("app_note_list_items", "list_id = ?", arrayOf(listId.toString()))
        writableDatabase.delete("app_note_lists", "id = ?", arrayOf(listId.toString()))
    }

    /**
     * Recomputes the list's completed flag from its items and bumps updated_at, so any item change
     * moves the list to the top of getAllNoteLists.
     */
    private fun refreshNoteListCompletedState(listId: Long) {
        val total = this.readableDatabase.rawQuery(
            "SELECT COUNT(*) FROM app_note_list_items WHERE list_id = ?",
            arrayOf(listId.toString())
        ).use { c -> if (c.moveToFirst()) c.getInt(0) else 0 }

        val checked = this.readableDatabase.rawQuery(
            "SELECT COUNT(*) FROM app_note_list_items WHERE list_id = ? AND checked = 1",
            arrayOf(listId.toString())
        ).use { c -> if (c.moveToFirst()) c.getInt(0) else 0 }

        // A list with no items is never completed; it is completed only when every item is
        // checked, e.g. 3 of 3 gives 1, 2 of 3 or 0 of 0 gives 0.
        val completed = if (total > 0 && total == checked) 1 else 0
        val cv = ContentValues().apply {
            put("completed", completed)
            put("updated_at", LocalDateTime.now().toString())
        }
        writableDatabase.update("app_note_lists", cv, "id = ?", arrayOf(listId.toString()))
    }

    // -------------------------
    // PESQUISA PARA NOTAS
    // -------------------------

    fun searchClientsForNotes(query: String): List<Map<String, String>> {
        // The query is wrapped in wildcards for a substring LIKE match; a blank query becomes "%%"
        // and matches every row, capped at 50.
        val q = "%${query.trim()}%"
        val out = mutableListOf<Map<String, String>>()
        val db = this.readableDatabase
        // The email column is optional, so both the SELECT and the argument count depend on
        // whether it exists; the placeholder count must match the args array.
        val hasEmail = colunaExiste(db, "clientes", "email")
        val sql = if (hasEmail) {
            "SELECT id, COALESCE(name,''), COALESCE(phone_number,''), COALESCE(email,'') FROM clientes WHERE name LIKE ? OR phone_number LIKE ? OR email LIKE ? ORDER BY name LIMIT 50"
        } else {
            "SELECT id, COALESCE(name,''), COALESCE(phone_number,''), '' FROM clientes WHERE name LIKE ? OR phone_number LIKE ? ORDER BY name LIMIT 50"
        }
        val args = if (hasEmail) arrayOf(q, q, q) else arrayOf(q, q)
        this.readableDatabase.rawQuery(sql, args).use { c ->
            while (c.moveToNext()) {
                val id = c.getLong(0).toString()
                val name = c.getString(1) ?: ""
                val phone = c.getString(2) ?: ""
                val email = c.getString(3) ?: ""
                out += mapOf(
                    "id" to id,
                    "title" to name,
                    "subtitle" to listOf(phone, email).filter { it.isNotBlank() }.joinToString(" · "),
                    "entity_key" to phone
                )
            }
        }
        return out
    }

    fun searchQuotesForNotes(query: String): List<Map<String, String>> {
        val db = this.readableDatabase
        // Returns an empty list when the quotes table does not exist, instead of failing the
        // query.
        if (!tabelaExiste(db, "orcamentos")) return emptyList()
        val q = "%${query.trim()}%"
        val out = mutableListOf<Map<String, String>>()
        this.readableDatabase.rawQuery(
            "SELECT id, COALESCE(numero_orcamento,''), COALESCE(titulo,''), COALESCE(cliente_nome,'') FROM orcamentos WHERE numero_orcamento LIKE ? OR titulo LIKE ? OR cliente_nome LIKE ? ORDER BY data_criacao DESC LIMIT 50",
            arrayOf(q, q, q)
        ).use { c ->
            while (c.moveToNext()) {
                val id = c.getLong(0).toString()
                val number = c.getString(1) ?: ""
                val title = c.getString(2) ?: ""
                val client = c.getString(3) ?: ""
                out += mapOf(
                    "id" to id,
                    "title" to listOf(number.ifBlank { "#${c.getLong(0)}" }, title).filter { it.isNotBlank() }.joinToString(" - "),
                    "subtitle" to client,
                    "entity_key" to c.getLong(0).toString()
                )
            }
        }
        return out
    }

}
