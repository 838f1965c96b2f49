package com.example.mysmsassistant.basededados

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.example.mysmsassistant.models.ContactFollowUp
import com.example.mysmsassistant.models.ContactNote
import com.example.mysmsassistant.models.ContactStatus
import com.example.mysmsassistant.models.EnvioCampanha
import java.time.LocalDate

class DatabaseHelper(
    private val appContext: Context,
    private val dbName: String
) : SQLiteOpenHelper(appContext, dbName, null, DATABASE_VERSION) {

    // ===== Consultas =====

    fun getAllClientData(): Pair<List<String>, List<Map<String, String>>> {
        val db = readableDatabase
        // A missing table returns two empty lists rather than letting the SELECT throw.
        if (!tabelaExiste(db, TABELA_CLIENTES)) return Pair(emptyList(), emptyList())
        val cursor: Cursor = db.rawQuery("SELECT * FROM $TABELA_CLIENTES", null)
        val colunas: List<String> = cursor.columnNames.toList()
        val linhas = mutableListOf<Map<String, String>>()

        // The do/while only runs after moveToFirst() succeeds, so an empty table gives an empty
        // row list.
        if (cursor.moveToFirst()) {
            do {
                val linha = colunas.associateWith { coluna ->
                    cursor.getString(cursor.getColumnIndexOrThrow(coluna)).orEmpty()
                }
                linhas.add(linha)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return Pair(colunas, linhas)
    }

    // ===== Utilidades de base de dados =====

    fun apagarBaseDeDadosClientes() {
        val db = writableDatabase
        // Dropping the table deletes every client row and any extra columns. The table is then
        // rebuilt with only the four base columns, so anything made outside this CREATE is lost.
        db.execSQL("DROP TABLE IF EXISTS $TABELA_CLIENTES")
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS $TABELA_CLIENTES (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                name TEXT,
                phone_number TEXT UNIQUE,
                status_id INTEGER
            )
            """.trimIndent()
        )
    }

    fun apagarColunas(colunas: List<String>) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            // Taking the column names from getAllClientData() lets the read join this transaction,
            // because SQLiteOpenHelper hands back the same database object. Only the columns not
            // listed in colunas are kept. If the table does not exist, the list comes back empty
            // and the CREATE below gets no columns.
            val colunasAtuais = getAllClientData().first.filter { it !in colunas }
            // A clientes_temp table left over from a failed run is dropped first, so the CREATE
            // below does not fail on an existing table.
            db.execSQL("DROP TABLE IF EXISTS clientes_temp")
            db.execSQL(
                "CREATE TABLE clientes_temp (" +
                    colunasAtuais.joinToString { clientColumnSqlDefinition(it) } +
                    ")"
            )
            // The same column list is used on both sides, so each kept value is copied into the
            // column of the same name. Columns are matched by name, not by position.
            db.execSQL(
                "INSERT INTO clientes_temp (${colunasAtuais.joinToString()}) " +
                    "SELECT ${colunasAtuais.joinToString()} FROM $TABELA_CLIENTES"
            )
            // The old table has to be gone before the rename, otherwise the rename fails on the
            // name clash.
            db.execSQL("DROP TABLE $TABELA_CLIENTES")
            db.execSQL("ALTER TABLE clientes_temp RENAME TO $TABELA_CLIENTES")
            // Dropping the old table also drops its triggers, so the timestamp triggers are made
            // again on the new table.
            createClientTimestampTriggers(db)
            // If any step throws, this line is never reached. endTransaction then rolls everything
            // back and the original table stays as it was.
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun apagarBaseDeDadosFisicamente() {
        // Deleting the database file works through the Context, so no open connection from this
        // helper is needed. The log shows whether a file was actually removed.
        val ok = appContext.deleteDatabase(dbName)
        Log.d("DatabaseHelper", "deleteDatabase($dbName) -> $ok")
    }

    // ===== Estados =====

    fun getAllStatuses(): List<com.example.mysmsassistant.models.ContactStatus> {
        val db = readableDatabase
        val list = mutableListOf<com.example.mysmsassistant.models.ContactStatus>()
        db.rawQuery("SELECT id, label, color FROM contact_statuses ORDER BY id", null).use { c: Cursor ->
            while (c.moveToNext()) {
                list.add(
                    com.example.mysmsassistant.models.ContactStatus(
                        id = c.getLong(0),
                        label = c.getString(1),
                        color = c.getString(2)
                    )
                )
            }
        }
        return list
    }

    fun addStatus(label: String, color: String): Long {
        val db = writableDatabase
        val cv = ContentValues().apply {
            put("label", label)
            put("color", color)
        }
        // With CONFLICT_IGNORE, a constraint clash adds no row and returns -1 instead of throwing.
        return db.insertWithOnConflict("contact_statuses", null, cv, SQLiteDatabase.CONFLICT_IGNORE)
    }

    fun updateStatus(id: Long, label: String, color: String): Int {
        val db = writableDatabase
        val cv = ContentValues().apply {
            put("label", label)
            put("color", color)
        }
        return db.update("contact_statuses", cv, "id = ?", arrayOf(id.toString()))
    }

    /**
     * The two steps are not in a transaction. If the update fails, the status is already gone
     * while clients still point at its id.
     */
    fun deleteStatus(id: Long) {
        val db = writableDatabase
        // 1) apaga o estado
        db.delete("contact_statuses", "id = ?", arrayOf(id.toString()))
        // 2) limpa referências nas linhas de clientes
        db.update(TABELA_CLIENTES, ContentValues().apply { putNull("status_id") }, "status_id = ?", arrayOf(id.toString()))    }

    fun setClientStatus(phone: String, statusId: Long?) {
        val db = writableDatabase
        val cv = ContentValues().apply {
            if (statusId == null) {
                putNull(COL_CLIENTE_STATUS_ID)                 // limpar status
            } else {
                put(COL_CLIENTE_STATUS_ID, statusId)
            }
        }
        db.update(TABELA_CLIENTES, cv, "$COL_CLIENTE_PHONE = ?", arrayOf(phone))
    }

    fun getClientStatusId(phone: String): Long? {
        val db = readableDatabase
        db.rawQuery(
            "SELECT $COL_CLIENTE_STATUS_ID FROM $TABELA_CLIENTES WHERE $COL_CLIENTE_PHONE = ?",
            arrayOf(phone)
        ).use { c: Cursor ->
            if (c.moveToFirst() && !c.isNull(0)) return c.getLong(0)              // continua a ser Long
        }
        return null
    }

    // ===== Tags =====

    fun getTagsForContact(phone: String): List<String> {
        val db = readableDatabase
        val result = mutableListOf<String>()
        db.rawQuery(
            "SELECT tag FROM contact_tags WHERE phone = ? ORDER BY tag",
            arrayOf(phone)
        ).use { c: Cursor ->
            while (c.moveToNext()) result.add(c.getString(0))
        }
        return result
    }

    fun addTag(phone: String, tag: String) {
        // Tags are stored trimmed and in lower case, so "VIP " and "vip" become the same tag.
        // Blank tags are skipped.
        val clean = tag.trim().lowercase()
        if (clean.isBlank()) return
        try {
            val db = writableDatabase
            // INSERT OR IGNORE turns a duplicate (phone, tag) pair into a no-op, as long as the
            // table has a unique constraint on it.
            db.execSQL("INSERT OR IGNORE INTO contact_tags (phone, tag) VALUES (?, ?)", arrayOf(phone, clean))
        } catch (e: Exception) {
            Log.e("DatabaseHelper", "addTag: ${e.message}")
        }
    }

    /**
     * The tag is matched exactly as given, without the trim and lower case that addTag applies. A
     * caller passing "VIP" will not remove the stored "vip".
     */
    fun removeTag(phone: String, tag: String): Int {
        val db = writableDatabase
        return db.delete("contact_tags", "phone = ? AND tag = ?", arrayOf(phone, tag))
    }

    fun getAllTags(): List<String> {
        val db = readableDatabase
        val result = mutableListOf<String>()
        db.rawQuery("SELECT DISTINCT tag FROM contact_tags ORDER BY tag", null).use { c ->
            while (c.moveToNext()) result.add(c.getString(0))
        }
        return result
    }

    // ===== Follow-ups =====

    fun getFollowUpsForContact(phone: String): List<ContactFollowUp> {
        val db = readableDatabase
        val out = mutableListOf<ContactFollowUp>()
        db.rawQuery(
            "SELECT id, phone, scheduled_at, note, done FROM contact_followups WHERE phone = ? ORDER BY scheduled_at ASC",
            arrayOf(phone)
        ).use { c: Cursor ->
            while (c.moveToNext()) {
                out.add(
                    ContactFollowUp(
                        id = c.getLong(0),
                        phone = c.getString(1),
                        scheduledAt = c.getString(2),
                        note = c.getString(3),
                        done = c.getInt(4) == 1
                    )
                )
            }
        }
        return out
    }

    fun addFollowUp(phone: String, scheduledAt: String, note: String): Long {
        val db = writableDatabase
        val cv = ContentValues().apply {
            put("phone", phone)
            put("scheduled_at", scheduledAt)
            put("note", note)
            put("done", 0)
        }
        return db.insert("contact_followups", null, cv)
    }

    fun markFollowUpDone(id: Long, done: Boolean) {
        val db = writableDatabase
        val cv = ContentValues().apply { put("done", if (done) 1 else 0) }
        db.update("contact_followups", cv, "id = ?", arrayOf(id.toString()))
    }

    fun deleteFollowUp(id: Long): Int {
        val db = writableDatabase
        return db.delete("contact_followups", "id = ?", arrayOf(id.toString()))
    }

    // ===== Notas internas =====

    fun addNota(phone: String, note: String): Long {
        val db = writableDatabase
        // The ISO LocalDateTime text, for example "2024-01-05T10:30:15.123", sorts in time order
        // as a string. The DESC ordering in getNotasDoContacto relies on this.
        val now = java.time.LocalDateTime.now().toString()
        val cv = ContentValues().apply {
            put("phone", phone)
            put("note", note)
            put("created_at", now)
            put("updated_at", now)
        }
        return db.insert("contact_notes", null, cv)
    }

    fun updateNota(id: Long, newText: String) {
        val db = writableDatabase
        val cv = ContentValues().apply {
            put("note", newText)
            put("updated_at", java.time.LocalDateTime.now().toString())
        }
        db.update("contact_notes", cv, "id = ?", arrayOf(id.toString()))
    }

    fun deleteNota(id: Long): Int {
        val db = writableDatabase
        return db.delete("contact_notes", "id = ?", arrayOf(id.toString()))
    }

    fun getNotasDoContacto(phone: String): List<ContactNote> {
        val db = readableDatabase
        val out = mutableListOf<ContactNote>()
        db.rawQuery(
            "SELECT id, phone, note, created_at, updated_at FROM contact_notes WHERE phone = ? ORDER BY updated_at DESC",
            arrayOf(phone)
        ).use { c: Cursor ->
            while (c.moveToNext()) {
                out.add(
                    ContactNote(
                        id = c.getLong(0),
                        phone = c.getString(1),
                        note = c.getString(2),
                        createdAt = c.getString(3),
                        updatedAt = c.getString(4)
                    )
                )
            }
        }
        return out
    }

    // Obter histórico de campanhas para um contacto
    fun getHistoricoDoContacto(phone: String): List<EnvioCampanha> {
        val db = readableDatabase
        val out = mutableListOf<EnvioCampanha>()
        db.rawQuery(
            "SELECT nome, phone_number, data_envio, tipo_sms FROM campanha_envios WHERE phone_number = ? ORDER BY data_envio DESC",
            arrayOf(phone)
        ).use { c: Cursor ->
            while (c.moveToNext()) {
                out.add(
                    EnvioCampanha(
                        c.getString(0),
                        c.getString(1),
                        c.getString(2),
                        c.getString(3)
                    )
                )
            }
        }
        return out
    }

    // Histórico de envios de um contacto, incluindo o texto da mensagem (vazio se não existir)
    fun getHistoricoComMensagem(phone: String): List<EnvioCompleto> {
        val db = readableDatabase
        val out = mutableListOf<EnvioCompleto>()
        db.rawQuery(
            "SELECT nome, phone_number, data_envio, tipo_sms, COALESCE(mensagem, '') FROM campanha_envios WHERE phone_number = ? ORDER BY data_envio DESC",
            arrayOf(phone)
        ).use { c: Cursor ->
            while (c.moveToNext()) {
                out.add(
                    EnvioCompleto(
                        nome = c.getString(0),
                        phone = c.getString(1),
                        dataEnvio = c.getString(2),
                        tipoSms = c.getString(3),
                        mensagem = c.getString(4)
                    )
                )
            }
        }
        return out
    }

    fun criarCampanha(nome: String, selecionarTodos: Boolean): Long {
        val db = writableDatabase
        val s = db.compileStatement(
            "INSERT INTO campanhas (nome, selecionar_todos, data_criacao) " +
                    "VALUES (?, ?, datetime('now'))"
        )
        s.bindString(1, nome)
        s.bindLong(2, if (selecionarTodos) 1L else 0L)
        return s.executeInsert()
    }

    fun criarCampanhaComMensagem(nome: String, mensagem: String, selecionarTodos: Boolean, tipo: String = "sms"): Long {
        val db = writableDatabase
        val s = db.compileStatement(
            "INSERT INTO campanhas (nome, mensagem, selecionar_todos, data_criacao, apagada, tipo) VALUES (?, ?, ?, ?, 0, ?)"
        )
        s.bindString(1, nome)
        s.bindString(2, mensagem)
        s.bindLong(3, if (selecionarTodos) 1L else 0L)
        s.bindString(4, LocalDate.now().toString())
        s.bindString(5, tipo) // usar o parâmetro tipo
        return s.executeInsert()
    }

    fun guardarFiltrosCampanha(campanhaId: Long, filtros: List<Triple<String, String, String>>, tipos: Map<String, String>) {
        val db = writableDatabase
        // Each filter is inserted one by one, outside a transaction. A failure part way through
        // leaves only some of the filters saved.
        for ((coluna, operador, valor) in filtros) {
            val s = db.compileStatement(
                "INSERT INTO campanha_filtros (campanha_id, coluna, tipo, operador, valor) VALUES (?, ?, ?, ?, ?)"
            )
            s.bindLong(1, campanhaId)
            s.bindString(2, coluna)
            // A column with no entry in tipos is saved with type "text".
            s.bindString(3, tipos[coluna] ?: "text")
            s.bindString(4, operador)
            s.bindString(5, valor)
            s.executeInsert()
        }
    }

    fun deleteFiltrosDaCampanha(campanhaId: Long): Int {
        val db = writableDatabase
        return db.delete("campanha_filtros", "campanha_id = ?", arrayOf(campanhaId.toString()))
    }

    companion object {
        /**
         * Changing this number makes SQLiteOpenHelper run its upgrade or downgrade callbacks on
         * existing installs.
         */
        private const val DATABASE_VERSION = 48

        private const val TABELA_CLIENTES = "clientes"
        private const val COL_CLIENTE_PHONE = "phone_number"
        private const val COL_CLIENTE_STATUS_ID = "status_id"
    }
}

data class EnvioCompleto(
    val nome: String,
    val phone: String,
    val dataEnvio: String,
    val tipoSms: String,
    val mensagem: String
)
