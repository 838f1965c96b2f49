package com.example.mysmsassistant.basededados

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.example.mysmsassistant.models.Orcamento
import com.example.mysmsassistant.models.OrcamentoEvento
import com.example.mysmsassistant.models.OrcamentoFollowUp
import com.example.mysmsassistant.models.TipoEventoOrcamento
import java.time.LocalDateTime

class DatabaseHelper(context: Context, private val databaseName: String,
                     factory: SQLiteDatabase.CursorFactory?, version: Int)
    : SQLiteOpenHelper(context, databaseName, factory, version) {

    companion object {
        private const val TAG = "DatabaseHelper"
        private val DEFAULT_STATUSES =
            listOf(
                "Lead" to "#1E88E5",
                "Não interessado" to "#E53935",
                "Proposta enviada" to "#FB8C00",
                "Em negociação" to "#8E24AA",
                "Fechado" to "#43A047"
            )
    }

    fun getFollowUpsOrcamento(orcamentoId: Long): List<OrcamentoFollowUp> {
        val out = mutableListOf<OrcamentoFollowUp>()
        val c = readableDatabase.rawQuery(
            "SELECT id, orcamento_id, data_agendada, nota, feito, criado_por_ai, agenda_evento_id FROM orcamento_followups WHERE orcamento_id = ? ORDER BY data_agendada ASC",
            arrayOf(orcamentoId.toString())
        )
        // Rows come ordered by data_agendada as text, so chronological order holds only for
        // sortable formats such as ISO-8601. A NULL date or note becomes "", and a NULL
        // agenda_evento_id reads as 0.
        c.use {
            while (it.moveToNext()) {
                out.add(
                    OrcamentoFollowUp(
                        id = it.getLong(0),
                        orcamentoId = it.getLong(1),
                        dataAgendada = it.getString(2) ?: "",
                        nota = it.getString(3) ?: "",
                        feito = it.getInt(4) == 1,
                        criadoPorAi = it.getInt(5) == 1,
                        agendaEventoId = it.getLong(6)
                    )
                )
            }
        }
        return out
    }

    fun adicionarFollowUpOrcamento(
        orcamento: Orcamento,
        dataAgendada: String,
        nota: String,
        criadoPorAi: Boolean = false
    ): Long {
        ensureOrcamentoFollowupsTable()
        // The agenda event is created before the follow-up row so its id can be stored in
        // agenda_evento_id, which eliminarFollowUpOrcamento later uses to delete the event.
        val agendaId = criarEventoAgendaParaOrcamento(
            orcamento = orcamento,
            tipoEvento = "Follow-up Orçamento",
            notas = "${orcamento.numeroOrcamento} — $nota",
            dataHora = dataAgendada
        )
        val values = ContentValues().apply {
            put("orcamento_id", orcamento.id)
            put("data_agendada", dataAgendada)
            put("nota", nota)
            put("feito", 0)
            put("criado_por_ai", if (criadoPorAi) 1 else 0)
            put("agenda_evento_id", agendaId)
        }
        // insert returns -1 on failure. That -1 is still written into the event metadata as
        // followup_id, and the agenda event created above is kept.
        val id = writableDatabase.insert("orcamento_followups", null, values)
        adicionarEventoOrcamento(
            OrcamentoEvento(
                orcamentoId = orcamento.id,
                tipo = TipoEventoOrcamento.FOLLOW_UP,
                conteudo = "Follow-up agendado: $nota",
                autor = if (criadoPorAi) "ai" else "utilizador",
                metadata = """{"data":"$dataAgendada","followup_id":$id}""",
                dataEvento = LocalDateTime.now().toString()
            )
        )
        return id
    }

    fun marcarFollowUpOrcamentoFeito(id: Long, feito: Boolean) {
        val values = ContentValues().apply { put("feito", if (feito) 1 else 0) }
        writableDatabase.update("orcamento_followups", values, "id = ?", arrayOf(id.toString()))
    }

    fun eliminarFollowUpOrcamento(id: Long) {
        // The agenda id is read before the row is deleted. Once the row is gone the linked event
        // could no longer be found.
        val c = readableDatabase.rawQuery(
            "SELECT agenda_evento_id FROM orcamento_followups WHERE id = ?",
            arrayOf(id.toString())
        )
        var agendaId = 0L
        if (c.moveToFirst()) agendaId = c.getLong(0)
        c.close()
        // Zero or less means no linked agenda event, so nothing is deleted from the agenda.
        if (agendaId > 0) deleteEvent(agendaId)
        writableDatabase.delete("orcamento_followups", "id = ?", arrayOf(id.toString()))
    }

    fun adicionarPlanoFollowUpsOrcamento(orcamento: Orcamento, plano: List<Pair<String, String>>) {
        // Each entry is (data, nota) and is added independently, with no transaction. A failure
        // midway leaves the earlier follow-ups and their agenda events in place.
        plano.forEach { (data, nota) ->
            adicionarFollowUpOrcamento(orcamento, data, nota, criadoPorAi = true)
        }
    }

    // ═══════════════════════════════════════════════════════════════════════════════
    //  ORÇAMENTOS (CRM Orçamentador)

    /** Tabelas de Catálogo de Produtos (idempotente). */
    fun createProdutosTables(db: SQLiteDatabase) {
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS produto_categorias (
                        id      INTEGER PRIMARY KEY AUTOINCREMENT,
                        nome    TEXT NOT NULL UNIQUE,
                        cor     TEXT NOT NULL DEFAULT '#1E88E5')
            """.trimIndent()
        )
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS produtos (
                        id           INTEGER PRIMARY KEY AUTOINCREMENT,
                        referencia   TEXT NOT NULL DEFAULT '',
                        categoria_id INTEGER NOT NULL DEFAULT 0,
                        nome         TEXT NOT NULL DEFAULT '',
                        preco        REAL NOT NULL DEFAULT 0,
                        notas        TEXT NOT NULL DEFAULT '',
                        ativo        INTEGER NOT NULL DEFAULT 1,
                        FOREIGN KEY(categoria_id) REFERENCES produto_categorias(id))
            """.trimIndent()
        )
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_produtos_cat ON produtos(categoria_id)")
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_produtos_ref ON produtos(referencia)")

        // Default category; ignored if a category with this name already exists
        try {
            // INSERT OR IGNORE relies on the UNIQUE nome, so repeated calls keep a single 'Geral'
            // row.
            db.execSQL("""
                INSERT OR IGNORE INTO produto_categorias (nome, cor) VALUES ('Geral', '#1E88E5')
            """.trimIndent())
        } catch (_: Exception) {}
    }

    /** Tabelas de Orçamentos + itens + eventos (idempotente). */
    fun createOrcamentosTables(db: SQLiteDatabase) {
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS orcamentos (
                        id                  INTEGER PRIMARY KEY AUTOINCREMENT,
                        numero_orcamento    TEXT NOT NULL DEFAULT '',
                        titulo              TEXT NOT NULL DEFAULT '',
                        cliente_phone       TEXT NOT NULL DEFAULT '',
                        cliente_nome        TEXT NOT NULL DEFAULT '',
                        cliente_email       TEXT NOT NULL DEFAULT '',
                        estado              TEXT NOT NULL DEFAULT 'RASCUNHO',
                        total               REAL NOT NULL DEFAULT 0,
                        desconto            REAL NOT NULL DEFAULT 0,
                        desconto_tipo       TEXT NOT NULL DEFAULT 'fixo',
                        iva                 REAL NOT NULL DEFAULT 0,
                        moeda               TEXT NOT NULL DEFAULT 'EUR',
                        notas_internas      TEXT NOT NULL DEFAULT '',
                        notas_cliente       TEXT NOT NULL DEFAULT '',
                        data_validade       TEXT NOT NULL DEFAULT '',
                        data_criacao        TEXT NOT NULL DEFAULT '',
                        data_envio          TEXT NOT NULL DEFAULT '',
                        data_atualizacao    TEXT NOT NULL DEFAULT '')
            """.trimIndent()
        )
        // ON DELETE CASCADE only removes items when SQLite foreign_keys enforcement is on for the
        // connection.
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS orcamento_itens (
                        id                  INTEGER PRIMARY KEY AUTOINCREMENT,
                        orcamento_id        INTEGER NOT NULL,
                        descricao           TEXT NOT NULL DEFAULT '',
                        quantidade          REAL NOT NULL DEFAULT 1,
                        preco_unitario      REAL NOT NULL DEFAULT 0,
                        total               REAL NOT NULL DEFAULT 0,
                        unidade             TEXT NOT NULL DEFAULT '',
                        ordem               INTEGER NOT NULL DEFAULT 0,
                        FOREIGN KEY(orcamento_id) REFERENCES orcamentos(id) ON DELETE CASCADE)
            """.trimIndent()
        )
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS orcamento_eventos (
                        id                  INTEGER PRIMARY KEY AUTOINCREMENT,
                        orcamento_id        INTEGER NOT NULL,
                        tipo                TEXT NOT NULL DEFAULT 'OUTRO',
                        conteudo            TEXT NOT NULL DEFAULT '',
                        autor               TEXT NOT NULL DEFAULT 'utilizador',
                        metadata            TEXT NOT NULL DEFAULT '',
                        data_evento         TEXT NOT NULL DEFAULT '',
                        FOREIGN KEY(orcamento_id) REFERENCES orcamentos(id) ON DELETE CASCADE)
            """.trimIndent()
        )
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_orcamentos_phone ON orcamentos(cliente_phone)")
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_orcamento_itens_orc ON orcamento_itens(orcamento_id)")
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_orcamento_eventos_orc ON orcamento_eventos(orcamento_id)")
    }

    // ═══════════════════════════════════════════════════════════════════════════════
    //  CONTACTOS (clientes)
    // ═══════════════════════════════════════════════════════════════════════════════

    /**
     * Triggers de integridade temporal da tabela [clientes]:
     *  - `created_at` é preenchido automaticamente na inserção quando o valor
     *    for NULL.
     *  - `updated_at` é actualizado automaticamente em qualquer UPDATE, salvo se
     *    o chamador escreva explicitamente um novo valor.
     *
     * Idempotente (`CREATE TRIGGER IF NOT EXISTS`).
     */
    private fun createClientTimestampTriggers(db: SQLiteDatabase) {
        // Only fires when the inserted row has created_at NULL. It stamps both created_at and
        // updated_at, so a new row starts with the two values equal.
        db.execSQL(
            """
            CREATE TRIGGER IF NOT EXISTS trg_clientes_created_at
            AFTER INSERT ON clientes
            WHEN NEW.created_at IS NULL
            BEGIN
                UPDATE clientes SET created_at = datetime('now'), updated_at = datetime('now')
                WHERE id = NEW.id;
            END
            """.trimIndent()
        )
        // Fires when an UPDATE leaves updated_at unchanged or sets it to NULL, so an explicit new
        // value survives. Its own UPDATE on clientes writes a new timestamp, which makes
        // NEW.updated_at differ from OLD and so the trigger does not re-fire on it.
        db.execSQL(
            """
            CREATE TRIGGER IF NOT EXISTS trg_clientes_updated_at
            AFTER UPDATE ON clientes
            WHEN NEW.updated_at = OLD.updated_at OR NEW.updated_at IS NULL
            BEGIN
                UPDATE clientes SET updated_at = datetime('now')
                WHERE id = NEW.id;
            END
            """.trimIndent()
        )
    }

    /** Wrapper público que garante a presença dos triggers. */
    fun ensureClientTimestampTriggers() {
        createClientTimestampTriggers(writableDatabase)
    }

    // ── Contact Statuses ──────────────────────────────────────────────────────

    private fun insertDefaultStatuses(db: SQLiteDatabase) {
        DEFAULT_STATUSES.forEach { (label, color) ->
            try {
                // INSERT OR IGNORE only skips duplicates if contact_statuses has a unique
                // constraint on label. Any failure is logged, and the remaining defaults are still
                // attempted.
                db.execSQL(
                    "INSERT OR IGNORE INTO contact_statuses (label, color) VALUES (?, ?)",
                    arrayOf(label, color)
                )
            } catch (e: Exception) {
                Log.w(TAG, "Default status insert: ${e.message}")
            }
        }
    }
    // ── Utilitários ───────────────────────────────────────────────────────────

    fun tabelaExiste(db: SQLiteDatabase, nome: String): Boolean {
        val c = db.rawQuery(
            "SELECT name FROM sqlite_master WHERE type='table' AND name=?", arrayOf(nome)
        )
        // True if at least one row exists, meaning the table exists.
        val e = c.moveToFirst(); c.close(); return e
    }

    fun colunaExiste(db: SQLiteDatabase, tabela: String, coluna: String): Boolean {
        val c = db.rawQuery("PRAGMA table_info($tabela)", null)
        if (c.moveToFirst()) {
            do { if (c.getString(1) == coluna) { c.close(); return true } } while (c.moveToNext())
        }
        c.close(); return false
    }

    private fun ensureCoreTables(db: SQLiteDatabase) {
        if (!tabelaExiste(db, "clientes")) {
            db.execSQL("CREATE TABLE IF NOT EXISTS clientes (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, phone_number TEXT UNIQUE, status_id INTEGER)")
        }
        if (!tabelaExiste(db, "campanhas")) {
            db.execSQL("CREATE TABLE IF NOT EXISTS campanhas (id INTEGER PRIMARY KEY AUTOINCREMENT, nome TEXT, mensagem TEXT, selecionar_todos INTEGER, data_criacao TEXT, apagada INTEGER DEFAULT 0)")
        } else {
            // Existing campanhas tables may predate these columns, so they are added in place. A
            // new DEFAULT 0 column reads 0 for old rows.
            if (!colunaExiste(db, "campanhas", "apagada"))  db.execSQL("ALTER TABLE campanhas ADD COLUMN apagada INTEGER DEFAULT 0")
            if (!colunaExiste(db, "campanhas", "mensagem")) db.execSQL("ALTER TABLE campanhas ADD COLUMN mensagem TEXT")
        }
        if (!tabelaExiste(db, "campanha_envios")) {
            db.execSQL("CREATE TABLE IF NOT EXISTS campanha_envios (id INTEGER PRIMARY KEY AUTOINCREMENT, campanha_id INTEGER NOT NULL, phone_number TEXT NOT NULL, nome TEXT, data_envio TEXT, tipo_sms TEXT, mensagem TEXT, quantidade INTEGER DEFAULT 1, FOREIGN KEY(campanha_id) REFERENCES campanhas(id))")
        } else {
            // Failures here are swallowed, so a column that still cannot be added leaves the table
            // as it was.
            if (!colunaExiste(db, "campanha_envios", "quantidade")) { try { db.execSQL("ALTER TABLE campanha_envios ADD COLUMN quantidade INTEGER DEFAULT 1") } catch (_: Exception) {} }
            if (!colunaExiste(db, "campanha_envios", "mensagem"))   { try { db.execSQL("ALTER TABLE campanha_envios ADD COLUMN mensagem TEXT") } catch (_: Exception) {} }
        }
        if (!tabelaExiste(db, "campanha_filtros"))
            db.execSQL("CREATE TABLE IF NOT EXISTS campanha_filtros (id INTEGER PRIMARY KEY AUTOINCREMENT, campanha_id INTEGER, coluna TEXT, tipo TEXT, operador TEXT, valor TEXT)")
        if (!tabelaExiste(db, "campanha_exclusoes"))
            db.execSQL("CREATE TABLE IF NOT EXISTS campanha_exclusoes (id INTEGER PRIMARY KEY AUTOINCREMENT, campanha_id INTEGER, phone_number TEXT)")
        // Runs after clientes is guaranteed to exist and covers tables created without status_id.
        if (!colunaExiste(db, "clientes", "status_id"))
            try { db.execSQL("ALTER TABLE clientes ADD COLUMN status_id INTEGER") } catch (_: Exception) {}
    }

    // ═══════════════════════════════════════════════════════════════════════
    //  CONTACTOS — Add, update, delete
    // ═══════════════════════════════════════════════════════════════════════

    fun deleteClientById(id: Int): Int =
        writableDatabase.delete("clientes", "id = ?", arrayOf(id.toString()))

    /**
     * field is quoted as an identifier: "a\"b" becomes "\"a\"\"b\"". newValue and id go through
     * bind arguments.
     */
    fun updateClientField(id: Int, field: String, newValue: String) {
        // Column name quoted as an SQL identifier
        val quotedField = "\"" + field.replace("\"", "\"\"") + "\""
        writableDatabase.execSQL("UPDATE clientes SET $quotedField = ? WHERE id = ?",
            arrayOf(newValue, id.toString()))
    }

    /** Obtém o email gravado para um cliente (por telefone). Retorna "" se não houver. */
    fun getClientEmail(phone: String): String {
        val db = readableDatabase
        // The email column may not exist yet, because setClientEmail adds it lazily. Returns "" in
        // that case rather than failing the query.
        if (!colunaExiste(db, "clientes", "email")) return ""
        val c = db.rawQuery("SELECT email FROM clientes WHERE phone_number = ?", arrayOf(phone))
        val email = if (c.moveToFirst()) c.getString(0) ?: "" else ""
        c.close()
        return email
    }

    /** Grava/actualiza o email de um cliente (por telefone), criando a coluna se necessário. */
    fun setClientEmail(phone: String, email: String) {
        val db = writableDatabase
        // The email column is added on first write. The UPDATE only touches existing rows with
        // that phone and never inserts one.
        if (!colunaExiste(db, "clientes", "email")) {
            db.execSQL("ALTER TABLE clientes ADD COLUMN email TEXT")
        }
        db.execSQL("UPDATE clientes SET email = ? WHERE phone_number = ?", arrayOf(email, phone))
    }

    fun addMissingColumn(columnName: String) {
        val db = writableDatabase
        try {
            if (!colunaExiste(db, "clientes", columnName)) {
                // Column name quoted as an SQL identifier
                val quotedColumn = "\"" + columnName.replace("\"", "\"\"") + "\""
                db.execSQL("ALTER TABLE clientes ADD COLUMN $quotedColumn TEXT")
            }
        } catch (e: Exception) { Log.e(TAG, "addMissingColumn: ${e.message}", e) }
    }

    private fun findClientIdByPhone(db: SQLiteDatabase, phone: String): Long? {
        // A blank phone is never looked up, so it always reads as "no match".
        if (phone.isBlank()) return null
        val c = db.rawQuery(
            "SELECT id FROM clientes WHERE phone_number = ? ORDER BY id LIMIT 1",
            arrayOf(phone)
        )
        c.use {
            if (it.moveToFirst()) return it.getLong(0)
        }
        return null
    }

    /**
     * Maps a clientes column to its SQL definition. Unknown names become TEXT columns, and the
     * name is used without quoting.
     */
    private fun clientColumnSqlDefinition(columnName: String): String = when (columnName) {
        "id" -> "id INTEGER PRIMARY KEY AUTOINCREMENT"
        "phone_number" -> "phone_number TEXT UNIQUE"
        "status_id" -> "status_id INTEGER"
        else -> "$columnName TEXT"
    }

    fun insertOrUpdateClient(data: Map<String, String>) {
        val db = writableDatabase
        // Every key except phone_number, id and status_id is added as a TEXT column on clientes if
        // it is missing. This is why arbitrary map keys can be written by the ContentValues below.
        data.keys.forEach { code ->
            if (code !in setOf("phone_number", "id", "status_id")) addMissingColumn(code)
        }
        // The phone is trimmed before lookup, so " 912 " and "912" match the same client. name is
        // always written, defaulting to "" when absent.
        val normalized = data.toMutableMap().apply {
            this["phone_number"] = (this["phone_number"] ?: "").trim()
            this["name"] = (this["name"] ?: "").trim()
        }
        val phone = normalized["phone_number"].orEmpty()
        if (phone.isBlank()) throw IllegalArgumentException("Phone number is required")
        try {
            // An upsert keyed on phone_number: a matching row is updated in place, otherwise a new
            // one is inserted. id, created_at and updated_at are never copied, so the triggers
            // manage the timestamps.
            val existingId = findClientIdByPhone(db, phone)
            val cv = ContentValues().apply {
                normalized.forEach { (k, v) ->
                    if (k != "id" && k != "created_at" && k != "updated_at") put(k, v)
                }
            }
            if (existingId != null) {
                db.update("clientes", cv, "id = ?", arrayOf(existingId.toString()))
            } else {
                // insertOrThrow surfaces constraint errors, such as the UNIQUE phone_number, as
                // exceptions. They are logged and rethrown to the caller.
                db.insertOrThrow("clientes", null, cv)
            }
        } catch (e: Exception) { Log.e(TAG, "insertOrUpdateClient: ${e.message}", e); throw e }
    }

}
