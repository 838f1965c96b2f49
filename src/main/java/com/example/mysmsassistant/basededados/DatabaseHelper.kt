package com.example.mysmsassistant.basededados

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

class DatabaseHelper(
    private val appContext: Context,
    private val dbName: String
) : SQLiteOpenHelper(appContext, dbName, null, DATABASE_VERSION) {

    companion object {
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases. Every
         * raise needs a matching `oldVersion <` block in onUpgrade.
         */
        private const val DATABASE_VERSION = 27
        const val TABLE_NAME = "clientes"

        private const val TAG = "DatabaseHelper"

        private const val TABLE_NOTES        = "contact_notes"
        private const val TABLE_APP_NOTES     = "app_notes"
        private const val TABLE_APP_NOTE_LISTS = "app_note_lists"
        private const val TABLE_APP_NOTE_LIST_ITEMS = "app_note_list_items"
        private const val TABLE_RSVPS         = "rsvps"
        private const val TABLE_RSVP_PARTICIPANTS = "rsvp_participants"
        private const val TABLE_RSVP_EVENTS   = "rsvp_participant_events"
        private const val TABLE_CLIENT_LOG   = "client_log"
        const val TABLE_ORCAMENTOS  = "orcamentos"
        const val TABLE_ORCAMENTO_ITENS = "orcamento_itens"
        const val TABLE_ORCAMENTO_EVENTOS = "orcamento_eventos"
        const val TABLE_PRODUTOS              = "produtos"
        const val TABLE_PRODUTO_CATEGORIAS    = "produto_categorias"
        const val TABLE_ORCAMENTO_FOLLOWUPS   = "orcamento_followups"
        const val TABLE_TRABALHOS             = "trabalhos"
        const val TABLE_TRABALHO_ITENS        = "trabalho_itens"
        private const val TABLE_STATUSES     = "contact_statuses"
        private const val TABLE_TAGS         = "contact_tags"
        private const val TABLE_FOLLOWUPS    = "contact_followups"
        private const val TABLE_EVENTS       = "agenda_events"
        private const val TABLE_EMAIL_TEMPLATES = "email_templates"

        /**
         * Pairs of status label and hex color written to contact_statuses. Labels must stay
         * distinct because of the UNIQUE constraint on label.
         */
        val DEFAULT_STATUSES = listOf(
            "Cliente"     to "#43A047",
            "Lead"        to "#1E88E5",
            "Contactado"  to "#FB8C00",
            "Inativo"     to "#757575"
        )
    }

    fun countClients(): Int {
        val c = readableDatabase.rawQuery("SELECT COUNT(*) FROM $TABLE_NAME", null)
        // The cursor is closed on both branches. COUNT(*) always returns one row, so the 0
        // fallback is only defensive.
        return if (c.moveToFirst()) c.getInt(0).also { c.close() } else 0.also { c.close() }
    }

    override fun onCreate(db: SQLiteDatabase) {
        Log.d(TAG, "onCreate() db=$dbName")
        createAllTables(db)
        insertDefaultStatuses(db)
        createClientTimestampTriggers(db)
    }

    /**
     * onOpen runs on every open, after onCreate or onUpgrade, so the client timestamp triggers are
     * re-created each time the database is opened. createClientTimestampTriggers must therefore
     * tolerate being run when the triggers already exist.
     */
    override fun onOpen(db: SQLiteDatabase) {
        super.onOpen(db)
        createClientTimestampTriggers(db)
    }

    /**
     * Each step runs when oldVersion is below its target, so a database several versions behind
     * applies every later step in order, oldest first. New steps must follow the same pattern, be
     * appended at the end, and come with a raise of DATABASE_VERSION, or existing installs never
     * run them.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        Log.d(TAG, "onUpgrade() db=$dbName old=$oldVersion new=$newVersion")

        // Passo 0 — garantir tabelas essenciais
        ensureCoreTables(db)

        // v10 → v11: notas simples
        if (oldVersion < 11) {
            createNotesTable(db)
        }

        // v11 → v12: estados, tags, follow-ups
        // campos adicionais em clientes
        if (oldVersion < 12) {
            createStatusesTable(db)
            createTagsTable(db)
            createFollowUpsTable(db)
            // The default statuses are inserted at v12, right after contact_statuses is created.
            // Because label is UNIQUE, insertDefaultStatuses has to cope with labels that are
            // already present.
            insertDefaultStatuses(db)
            // colunaExiste guards the ALTER, because a plain ADD COLUMN fails on a column that
            // already exists.
            if (!colunaExiste(db, TABLE_NAME, "status_id"))
                db.execSQL("ALTER TABLE $TABLE_NAME ADD COLUMN status_id INTEGER")
        }

        // v12 → v13: agenda de eventos
        if (oldVersion < 13) {
            createEventsTable(db)
        }

        // v13 → v14: templates de email
        if (oldVersion < 14) {
            createEmailTemplatesTable(db)
        }

        // v14 → v15: created_at / updated_at em clientes + triggers
        if (oldVersion < 15) {
            // Both columns are added without a DEFAULT, so rows that existed before v15 keep
            // created_at and updated_at as NULL.
            try { if (!colunaExiste(db, TABLE_NAME, "created_at")) db.execSQL("ALTER TABLE $TABLE_NAME ADD COLUMN created_at TEXT") } catch (_: Exception) {}
            try { if (!colunaExiste(db, TABLE_NAME, "updated_at")) db.execSQL("ALTER TABLE $TABLE_NAME ADD COLUMN updated_at TEXT") } catch (_: Exception) {}
            // Runs after both timestamp columns are in place, since the triggers are meant to work
            // on created_at/updated_at.
            createClientTimestampTriggers(db)
        }

        // v15 → v16: log de auditoria de alterações a clientes
        if (oldVersion < 16) {
            createClientLogTable(db)
        }

        // v16 → v17: coluna 'tipo' em campanhas
        if (oldVersion < 17) {
            // There is no existence check here; if campanhas already has tipo, for example because
            // createAllTables made it, the ALTER fails and the catch swallows the error. Any other
            // failure is swallowed the same way.
            try { db.execSQL("ALTER TABLE campanhas ADD COLUMN tipo TEXT NOT NULL DEFAULT 'sms'") } catch (_: Exception) {}
        }

        // v17 → v18: novas colunas em email_templates
        if (oldVersion < 18) {
            val newCols = listOf(
                "layout_style TEXT NOT NULL DEFAULT 'classic'",
                "bg_color TEXT NOT NULL DEFAULT '#f0f0f0'",
                "text_color TEXT NOT NULL DEFAULT '#212121'",
                "header_subtitle TEXT NOT NULL DEFAULT ''",
                "hero_image_url TEXT NOT NULL DEFAULT ''",
                "hero_image_alt TEXT NOT NULL DEFAULT ''",
                "cta_style TEXT NOT NULL DEFAULT 'filled'",
                "bullet_points TEXT NOT NULL DEFAULT ''",
                "highlight_text TEXT NOT NULL DEFAULT ''",
                "highlight_bg_color TEXT NOT NULL DEFAULT '#E3F2FD'",
                "divider_text TEXT NOT NULL DEFAULT ''",
                "secondary_text TEXT NOT NULL DEFAULT ''",
                "footer_links TEXT NOT NULL DEFAULT ''"
            )
            // The column name is taken as the first word of each definition, e.g. "bg_color TEXT
            // NOT NULL DEFAULT '#f0f0f0'" gives "bg_color". Each definition must therefore start
            // with the bare column name.
            newCols.forEach { colDef ->
                val colName = colDef.split(" ").first()
                try {
                    // Columns that already exist are skipped, so a table created by
                    // createEmailTemplatesTable at v14 or later, which already has every column,
                    // is left unchanged. A failure on one column is swallowed and the loop goes on
                    // to the next.
                    if (!colunaExiste(db, TABLE_EMAIL_TEMPLATES, colName))
                        db.execSQL("ALTER TABLE $TABLE_EMAIL_TEMPLATES ADD COLUMN $colDef")
                } catch (_: Exception) {}
            }
        }

        // v18 → v19: tabelas de orçamentos
        if (oldVersion < 19) {
            createOrcamentosTables(db)
        }

        // v19 → v20: tabelas de produtos
        if (oldVersion < 20) {
            createProdutosTables(db)
        }

        // v20 → v21: follow-ups de orçamentos agendados pela IA
        if (oldVersion < 21) {
            createOrcamentoFollowupsTable(db)
        }

        // v21 → v22: notas simples persistentes por entidade
        if (oldVersion < 22) {
            createAppNotesTable(db)
        }

        // v22 → v23: listas e tarefas com checkbox
        if (oldVersion < 23) {
            createAppNoteListsTables(db)
        }

        // v23 → v24: campanhas RSVP SMS + email
        if (oldVersion < 24) {
            createRsvpTables(db)
        }

        // v24 → v25: garante a existencia das tabelas de notas, listas e RSVP.
        // Usa CREATE IF NOT EXISTS, por isso e seguro repetir.
        if (oldVersion < 25) {
            createAppNotesTable(db)
            createAppNoteListsTables(db)
            createRsvpTables(db)
        }

        // v25 → v26: tabelas de trabalhos
        if (oldVersion < 26) {
            createTrabalhosTables(db)
        }

        // v26 → v27: email de cliente em trabalhos
        if (oldVersion < 27) {
            // Adding a NOT NULL column through ALTER TABLE needs a non-null DEFAULT, so existing
            // rows get ''. An error from a column that already exists, as in tables made by
            // createTrabalhosTables, is swallowed.
            try { db.execSQL("ALTER TABLE $TABLE_TRABALHOS ADD COLUMN cliente_email TEXT NOT NULL DEFAULT ''") } catch (_: Exception) {}
        }
    }

    /** Cria todas as tabelas com IF NOT EXISTS — seguro de chamar múltiplas vezes */
    private fun createAllTables(db: SQLiteDatabase) {
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS $TABLE_NAME (
            id INTEGER PRIMARY KEY AUTOINCREMENT,
            name TEXT, phone_number TEXT UNIQUE, status_id INTEGER,
            created_at TEXT, updated_at TEXT)
        """.trimIndent())

        db.execSQL("""
            CREATE TABLE IF NOT EXISTS campanhas (
            id INTEGER PRIMARY KEY AUTOINCREMENT,
            nome TEXT, mensagem TEXT, selecionar_todos INTEGER,
            data_criacao TEXT, apagada INTEGER DEFAULT 0,
            tipo TEXT NOT NULL DEFAULT 'sms')
        """.trimIndent())

        // SQLite only enforces these FOREIGN KEY and ON DELETE CASCADE clauses when foreign_keys
        // is turned on for the connection.
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS campanha_envios (
            id INTEGER PRIMARY KEY AUTOINCREMENT,
            campanha_id INTEGER NOT NULL, phone_number TEXT NOT NULL,
            nome TEXT, data_envio TEXT, tipo_sms TEXT, mensagem TEXT,
            quantidade INTEGER DEFAULT 1,
            FOREIGN KEY(campanha_id) REFERENCES campanhas(id))
        """.trimIndent())

        db.execSQL("""
            CREATE TABLE IF NOT EXISTS campanha_filtros (
            id INTEGER PRIMARY KEY AUTOINCREMENT,
            campanha_id INTEGER, coluna TEXT, tipo TEXT, operador TEXT, valor TEXT)
        """.trimIndent())

        db.execSQL("""
            CREATE TABLE IF NOT EXISTS campanha_exclusoes (
            id INTEGER PRIMARY KEY AUTOINCREMENT,
            campanha_id INTEGER, phone_number TEXT)
        """.trimIndent())

        createNotesTable(db)
        createStatusesTable(db)
        createTagsTable(db)
        createFollowUpsTable(db)
        createEventsTable(db)
        createEmailTemplatesTable(db)
        createClientLogTable(db)
        createOrcamentosTables(db)
        createProdutosTables(db)
        createOrcamentoFollowupsTable(db)
        createAppNotesTable(db)
        createAppNoteListsTables(db)
        createRsvpTables(db)
        createTrabalhosTables(db)
    }

    private fun createNotesTable(db: SQLiteDatabase) {
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS $TABLE_NOTES (
            id INTEGER PRIMARY KEY AUTOINCREMENT,
            phone TEXT NOT NULL, note TEXT NOT NULL,
            created_at TEXT NOT NULL, updated_at TEXT NOT NULL)
        """.trimIndent())
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_notes_phone ON $TABLE_NOTES(phone)")
    }

    private fun createAppNotesTable(db: SQLiteDatabase) {
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS $TABLE_APP_NOTES (
            id INTEGER PRIMARY KEY AUTOINCREMENT,
            entity_type TEXT NOT NULL,
            entity_key TEXT NOT NULL,
            title TEXT NOT NULL DEFAULT '',
            note TEXT NOT NULL,
            created_at TEXT NOT NULL,
            updated_at TEXT NOT NULL)
        """.trimIndent())
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_app_notes_entity ON $TABLE_APP_NOTES(entity_type, entity_key)")
    }

    private fun createAppNoteListsTables(db: SQLiteDatabase) {
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS $TABLE_APP_NOTE_LISTS (
            id INTEGER PRIMARY KEY AUTOINCREMENT,
            title TEXT NOT NULL,
            entity_type TEXT NOT NULL DEFAULT 'general',
            entity_key TEXT NOT NULL DEFAULT '',
            created_at TEXT NOT NULL,
            updated_at TEXT NOT NULL,
            completed INTEGER NOT NULL DEFAULT 0)
        """.trimIndent())
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS $TABLE_APP_NOTE_LIST_ITEMS (
            id INTEGER PRIMARY KEY AUTOINCREMENT,
            list_id INTEGER NOT NULL,
            text TEXT NOT NULL,
            checked INTEGER NOT NULL DEFAULT 0,
            created_at TEXT NOT NULL,
            FOREIGN KEY(list_id) REFERENCES $TABLE_APP_NOTE_LISTS(id) ON DELETE CASCADE)
        """.trimIndent())
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_note_lists_entity ON $TABLE_APP_NOTE_LISTS(entity_type, entity_key)")
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_note_list_items_list ON $TABLE_APP_NOTE_LIST_ITEMS(list_id)")
    }

    private fun createRsvpTables(db: SQLiteDatabase) {
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS $TABLE_RSVPS (
            id INTEGER PRIMARY KEY AUTOINCREMENT,
            name TEXT NOT NULL,
            event_date TEXT NOT NULL,
            send_sms INTEGER NOT NULL DEFAULT 0,
            send_email INTEGER NOT NULL DEFAULT 0,
            message_sms TEXT NOT NULL DEFAULT '',
            subject_email TEXT NOT NULL DEFAULT '',
            message_email TEXT NOT NULL DEFAULT '',
            created_at TEXT NOT NULL)
        """.trimIndent())
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS $TABLE_RSVP_PARTICIPANTS (
            id INTEGER PRIMARY KEY AUTOINCREMENT,
            rsvp_id INTEGER NOT NULL,
            client_phone TEXT NOT NULL,
            client_name TEXT NOT NULL DEFAULT '',
            client_email TEXT NOT NULL DEFAULT '',
            sms_sent INTEGER NOT NULL DEFAULT 0,
            email_sent INTEGER NOT NULL DEFAULT 0,
            responded INTEGER NOT NULL DEFAULT 0,
            response_status TEXT NOT NULL DEFAULT 'pending',
            response_text TEXT NOT NULL DEFAULT '',
            created_at TEXT NOT NULL,
            UNIQUE(rsvp_id, client_phone),
            FOREIGN KEY(rsvp_id) REFERENCES $TABLE_RSVPS(id) ON DELETE CASCADE)
        """.trimIndent())
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS $TABLE_RSVP_EVENTS (
            id INTEGER PRIMARY KEY AUTOINCREMENT,
            rsvp_id INTEGER NOT NULL,
            participant_id INTEGER NOT NULL,
            note TEXT NOT NULL,
            created_at TEXT NOT NULL,
            FOREIGN KEY(rsvp_id) REFERENCES $TABLE_RSVPS(id) ON DELETE CASCADE,
            FOREIGN KEY(participant_id) REFERENCES $TABLE_RSVP_PARTICIPANTS(id) ON DELETE CASCADE)
        """.trimIndent())
    }

    private fun createStatusesTable(db: SQLiteDatabase) {
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS $TABLE_STATUSES (
            id INTEGER PRIMARY KEY AUTOINCREMENT,
            label TEXT NOT NULL UNIQUE,
            color TEXT NOT NULL DEFAULT '#6C63FF')
        """.trimIndent())
    }

    private fun createTagsTable(db: SQLiteDatabase) {
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS $TABLE_TAGS (
            id INTEGER PRIMARY KEY AUTOINCREMENT,
            phone TEXT NOT NULL, tag TEXT NOT NULL)
        """.trimIndent())
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_tags_phone ON $TABLE_TAGS(phone)")
    }

    private fun createFollowUpsTable(db: SQLiteDatabase) {
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS $TABLE_FOLLOWUPS (
            id INTEGER PRIMARY KEY AUTOINCREMENT,
            phone TEXT NOT NULL, scheduled_at TEXT NOT NULL,
            note TEXT NOT NULL DEFAULT '', done INTEGER NOT NULL DEFAULT 0)
        """.trimIndent())
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_followup_phone ON $TABLE_FOLLOWUPS(phone)")
    }

    fun createEventsTable(db: SQLiteDatabase) {
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS $TABLE_EVENTS (
            id INTEGER PRIMARY KEY AUTOINCREMENT,
            phone TEXT, contact_name TEXT NOT NULL,
            event_type TEXT NOT NULL DEFAULT 'Consulta',
            start_at TEXT NOT NULL, end_at TEXT NOT NULL,
            notes TEXT NOT NULL DEFAULT '',
            status TEXT NOT NULL DEFAULT 'Pendente',
            sms_sent INTEGER NOT NULL DEFAULT 0,
            notified INTEGER NOT NULL DEFAULT 0)
        """.trimIndent())
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_events_start ON $TABLE_EVENTS(start_at)")
    }

    /** Método público para garantir que a tabela de templates existe */
    fun createEmailTemplatesTable(db: SQLiteDatabase) {
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS $TABLE_EMAIL_TEMPLATES (
            id                INTEGER PRIMARY KEY AUTOINCREMENT,
            titulo            TEXT NOT NULL,
            layout_style      TEXT NOT NULL DEFAULT 'classic',
            primary_color     TEXT NOT NULL DEFAULT '#1565C0',
            bg_color          TEXT NOT NULL DEFAULT '#f0f0f0',
            text_color        TEXT NOT NULL DEFAULT '#212121',
            header_title      TEXT NOT NULL DEFAULT '',
            header_subtitle   TEXT NOT NULL DEFAULT '',
            body_text         TEXT NOT NULL DEFAULT '',
            hero_image_url    TEXT NOT NULL DEFAULT '',
            hero_image_alt    TEXT NOT NULL DEFAULT '',
            cta_text          TEXT NOT NULL DEFAULT '',
            cta_url           TEXT NOT NULL DEFAULT '',
            cta_style         TEXT NOT NULL DEFAULT 'filled',
            bullet_points     TEXT NOT NULL DEFAULT '',
            highlight_text    TEXT NOT NULL DEFAULT '',
            highlight_bg_color TEXT NOT NULL DEFAULT '#E3F2FD',
            divider_text      TEXT NOT NULL DEFAULT '',
            secondary_text    TEXT NOT NULL DEFAULT '',
            footer_text       TEXT NOT NULL DEFAULT '',
            footer_links      TEXT NOT NULL DEFAULT '',
            criado_em         TEXT NOT NULL)
        """.trimIndent())
    }

    private fun createClientLogTable(db: SQLiteDatabase) {
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS $TABLE_CLIENT_LOG (
    id          INTEGER PRIMARY KEY AUTOINCREMENT,
    action      TEXT NOT NULL,
    phone       TEXT NOT NULL,
    client_name TEXT NOT NULL DEFAULT '',
    field_name  TEXT NOT NULL DEFAULT '',
    old_value   TEXT NOT NULL DEFAULT '',
    new_value   TEXT NOT NULL DEFAULT '',
    ts          TEXT NOT NULL)
        """.trimIndent())
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_client_log_phone ON $TABLE_CLIENT_LOG(phone)")
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_client_log_ts ON $TABLE_CLIENT_LOG(ts)")
    }

    /** Garantem que as tabelas existem — chamáveis a partir do código em runtime */
    fun ensureEventsTable() {
        createEventsTable(this.writableDatabase)
    }
    fun ensureEmailTemplatesTable() {
        createEmailTemplatesTable(this.writableDatabase)
    }
    fun ensureOrcamentosTables() {
        createOrcamentosTables(this.writableDatabase)
    }
    fun ensureProdutosTables() {
        createProdutosTables(this.writableDatabase)
    }
    fun ensureOrcamentoFollowupsTable() {
        createOrcamentoFollowupsTable(this.writableDatabase)
    }

    fun createOrcamentoFollowupsTable(db: SQLiteDatabase) {
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS $TABLE_ORCAMENTO_FOLLOWUPS (
            id                INTEGER PRIMARY KEY AUTOINCREMENT,
            orcamento_id      INTEGER NOT NULL,
            data_agendada     TEXT NOT NULL DEFAULT '',
            nota              TEXT NOT NULL DEFAULT '',
            feito             INTEGER NOT NULL DEFAULT 0,
            criado_por_ai     INTEGER NOT NULL DEFAULT 0,
            agenda_evento_id  INTEGER NOT NULL DEFAULT 0,
            FOREIGN KEY(orcamento_id) REFERENCES $TABLE_ORCAMENTOS(id) ON DELETE CASCADE)
        """.trimIndent())
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_orc_followups_orc ON $TABLE_ORCAMENTO_FOLLOWUPS(orcamento_id)")
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_orc_followups_data ON $TABLE_ORCAMENTO_FOLLOWUPS(data_agendada)")
    }

}
