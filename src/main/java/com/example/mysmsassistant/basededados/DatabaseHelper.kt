/*
 * Stores and migrates all of the app's SQLite data and serves every read and write on it: clients,
 * campaigns and their sends, statuses, tags, follow-ups, notes, the agenda, email templates,
 * quotes, products, jobs, note lists and RSVPs. Each table has an idempotent create helper using
 * CREATE IF NOT EXISTS, and onCreate, onUpgrade and the public ensure wrappers all call these
 * helpers, so one code path serves a fresh install, an upgrade and a runtime check. Quote
 * operations fan out across tables: creating a quote, changing its state or scheduling a follow-up
 * also writes an orcamento_eventos row and an agenda_events row, with no transaction around the
 * writes. The clientes table has no fixed set of columns: imports add TEXT columns by name, reads
 * use SELECT * into string maps, and two triggers keep created_at and updated_at filled. Each
 * method opens readableDatabase or writableDatabase itself and closes its cursor before it
 * returns.
 */
package com.example.mysmsassistant.basededados

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.example.mysmsassistant.email.EmailTemplate
import com.example.mysmsassistant.models.AgendaEvent
import com.example.mysmsassistant.models.AppNote
import com.example.mysmsassistant.models.AppNoteList
import com.example.mysmsassistant.models.AppNoteListItem
import com.example.mysmsassistant.models.ContactFollowUp
import com.example.mysmsassistant.models.ContactNote
import com.example.mysmsassistant.models.ContactStatus
import com.example.mysmsassistant.models.EnvioCampanha
import com.example.mysmsassistant.models.EstadoOrcamento
import com.example.mysmsassistant.models.EstadoTrabalho
import com.example.mysmsassistant.models.ItemVendaStats
import com.example.mysmsassistant.models.Orcamento
import com.example.mysmsassistant.models.OrcamentoEvento
import com.example.mysmsassistant.models.OrcamentoFollowUp
import com.example.mysmsassistant.models.OrcamentoItem
import com.example.mysmsassistant.models.OrcamentoResumo
import com.example.mysmsassistant.models.Produto
import com.example.mysmsassistant.models.ProdutoCategoria
import com.example.mysmsassistant.models.Rsvp
import com.example.mysmsassistant.models.RsvpParticipant
import com.example.mysmsassistant.models.RsvpParticipantEvent
import com.example.mysmsassistant.models.TipoEventoOrcamento
import com.example.mysmsassistant.models.TipoTrabalho
import com.example.mysmsassistant.models.Trabalho
import com.example.mysmsassistant.models.TrabalhoItem
import java.time.LocalDate
import java.time.LocalDateTime

/**
 * The database file name is fixed when the helper is built, by default from DatabaseSelector, so
 * one instance always works on one file; apagarBaseDeDadosFisicamente deletes that same name.
 */
class DatabaseHelper(
    private val appContext: Context,
    private val dbName: String = DatabaseSelector.getActiveDbName(appContext)
) : SQLiteOpenHelper(appContext, dbName, null, DATABASE_VERSION) {

    /**
     * Table names and state strings shared by the SQL below; the public ones are also reachable
     * from other classes.
     */
    companion object {
        /**
         * Raising this value makes SQLiteOpenHelper call onUpgrade with the stored version as
         * oldVersion; every migration step there is gated on oldVersion, so a schema change needs
         * both a higher number and a new gated block.
         */
        private const val DATABASE_VERSION = 27
        /**
         * Holds the same value as TABELA_CLIENTES, and many queries also spell clientes literally,
         * so renaming the table means changing all three forms.
         */
        const val TABLE_NAME = "clientes"

        private const val TAG = "DatabaseHelper"

        /**
         * Private table names are used only inside this class's SQL.
         */
        private const val TABLE_NOTES        = "contact_notes"
        private const val TABLE_APP_NOTES     = "app_notes"
        private const val TABLE_APP_NOTE_LISTS = "app_note_lists"
        private const val TABLE_APP_NOTE_LIST_ITEMS = "app_note_list_items"
        private const val TABLE_RSVPS         = "rsvps"
        private const val TABLE_RSVP_PARTICIPANTS = "rsvp_participants"
        private const val TABLE_RSVP_EVENTS   = "rsvp_participant_events"
        private const val TABLE_CLIENT_LOG   = "client_log"
        /**
         * Public table names are shared with code outside this class.
         */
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
         * Each pair is a status label and its color string, seeded into contact_statuses by
         * insertDefaultStatuses; list order becomes id order on a fresh table, and getAllStatuses
         * sorts by id.
         */
        val DEFAULT_STATUSES = listOf(
            "Cliente"     to "#43A047",
            "Lead"        to "#1E88E5",
            "Contactado"  to "#FB8C00",
            "Inativo"     to "#757575"
        )

        /**
         * Column names used by the status methods to address clientes by phone and read or write
         * its status reference.
         */
        private const val TABELA_CLIENTES = "clientes"
        private const val COL_CLIENTE_PHONE = "phone_number"
        private const val COL_CLIENTE_STATUS_ID = "status_id"

        // Tabelas Trabalhos (MULTI-MOTO)
        private const val COL_ESTADO = "estado"
        /**
         * Used by getTotalTrabalhosPeriodo to build its WHERE clause on the trabalhos table.
         */
        private const val COL_DATA_CRIACAO = "data_criacao"

        // Estados de Trabalho (MULTI-MOTO)
        const val ESTADO_AGENDADOS = "AGENDADOS"
        const val ESTADO_RUA = "RUA"
        const val ESTADO_CONCLUIDO = "CONCLUIDO"

        // Estados de Orçamento
        const val ESTADO_ORCAMENTO_PRONTO = "ORCAMENTO_PRONTO"
        const val ESTADO_ORCAMENTO_APROVADO = "ORCAMENTO_APROVADO"
    }

    /**
     * COUNT(*) always yields one row, so the first branch normally runs; the cursor is closed on
     * both paths by the also blocks before the value is returned.
     */
    fun countClients(): Int {
        val c = readableDatabase.rawQuery("SELECT COUNT(*) FROM $TABLE_NAME", null)
        return if (c.moveToFirst()) c.getInt(0).also { c.close() } else 0.also { c.close() }
    }

    /**
     * The order matters: contact_statuses must exist before the default labels are inserted, and
     * clientes must exist before triggers can be attached to it.
     */
    override fun onCreate(db: SQLiteDatabase) {
        Log.d(TAG, "onCreate() db=$dbName")
        createAllTables(db)
        insertDefaultStatuses(db)
        createClientTimestampTriggers(db)
    }

    /**
     * Runs on every open; because the trigger SQL uses IF NOT EXISTS, this puts the timestamp
     * triggers back on a database whose clientes table was dropped and rebuilt, since SQLite drops
     * a table's triggers with the table.
     */
    override fun onOpen(db: SQLiteDatabase) {
        super.onOpen(db)
        createClientTimestampTriggers(db)
    }

    /**
     * The blocks are cumulative, not chained by version pairs: a database stored at version 20
     * runs every block from oldVersion < 21 through < 27 in order, in the single call that
     * SQLiteOpenHelper makes.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        Log.d(TAG, "onUpgrade() db=$dbName old=$oldVersion new=$newVersion")

        // Passo 0 — garantir tabelas essenciais
        ensureCoreTables(db)

        // v10 → v11: notas simples
        if (oldVersion < 11) {
            // Creates contact_notes for files older than version 11; the helper is idempotent, so
            // running it when the table exists has no effect.
            createNotesTable(db)
        }

        // v11 → v12: estados, tags, follow-ups
        // campos adicionais em clientes
        if (oldVersion < 12) {
            // Status, tag and follow-up tables arrive together with the default labels, because
            // the status_id column added just below refers to rows in contact_statuses.
            createStatusesTable(db)
            createTagsTable(db)
            createFollowUpsTable(db)
            insertDefaultStatuses(db)
            // The column check is needed because ensureCoreTables may already have added status_id
            // earlier in this same upgrade, and a second ADD COLUMN would raise an error.
            if (!colunaExiste(db, TABLE_NAME, "status_id"))
                db.execSQL("ALTER TABLE $TABLE_NAME ADD COLUMN status_id INTEGER")
        }

        // v12 → v13: agenda de eventos
        if (oldVersion < 13) {
            // Adds the agenda table for files older than version 13.
            createEventsTable(db)
        }

        // v13 → v14: templates de email
        if (oldVersion < 14) {
            // Adds the email template table with its full column set for files older than version
            // 14.
            createEmailTemplatesTable(db)
        }

        // v14 → v15: created_at / updated_at em clientes + triggers
        if (oldVersion < 15) {
            // Each ALTER is guarded by a column check and a catch that swallows any error, so the
            // upgrade continues either way; the trigger creation below then refers to both
            // columns.
            try { if (!colunaExiste(db, TABLE_NAME, "created_at")) db.execSQL("ALTER TABLE $TABLE_NAME ADD COLUMN created_at TEXT") } catch (_: Exception) {}
            try { if (!colunaExiste(db, TABLE_NAME, "updated_at")) db.execSQL("ALTER TABLE $TABLE_NAME ADD COLUMN updated_at TEXT") } catch (_: Exception) {}
            // Both triggers read created_at and updated_at, so they are created only after those
            // two columns have been added above.
            createClientTimestampTriggers(db)
        }

        // v15 → v16: log de auditoria de alterações a clientes
        if (oldVersion < 16) {
            // Adds the audit table that logClientCreated and logClientUpdated write to.
            createClientLogTable(db)
        }

        // v16 → v17: coluna 'tipo' em campanhas
        if (oldVersion < 17) {
            // ensureCoreTables builds campanhas without tipo, so this adds it with a default of
            // 'sms'; an error such as the column already existing is swallowed.
            try { db.execSQL("ALTER TABLE campanhas ADD COLUMN tipo TEXT NOT NULL DEFAULT 'sms'") } catch (_: Exception) {}
        }

        // v17 → v18: novas colunas em email_templates
        if (oldVersion < 18) {
            // Column definitions added to email templates created before version 18; each carries
            // a non-null DEFAULT, which SQLite requires when ADD COLUMN declares NOT NULL.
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
            // The column name is the first space-separated word of its definition, for example
            // bg_color from "bg_color TEXT NOT NULL DEFAULT ...", and is checked before adding so
            // that columns already present are skipped.
            newCols.forEach { colDef ->
                val colName = colDef.split(" ").first()
                try {
                    // Existing rows get each column's DEFAULT value, so getEmailTemplates never
                    // reads NULL from these columns on an upgraded table.
                    if (!colunaExiste(db, TABLE_EMAIL_TEMPLATES, colName))
                        db.execSQL("ALTER TABLE $TABLE_EMAIL_TEMPLATES ADD COLUMN $colDef")
                } catch (_: Exception) {}
            }
        }

        // v18 → v19: tabelas de orçamentos
        if (oldVersion < 19) {
            // Creates quotes, quote items and quote events, with their indexes.
            createOrcamentosTables(db)
        }

        // v19 → v20: tabelas de produtos
        if (oldVersion < 20) {
            // Creates the product catalog tables and seeds the 'Geral' category.
            createProdutosTables(db)
        }

        // v20 → v21: follow-ups de orçamentos agendados pela IA
        if (oldVersion < 21) {
            // Creates quote follow-ups; the table references orcamentos, which the version 19 step
            // created.
            createOrcamentoFollowupsTable(db)
        }

        // v21 → v22: notas simples persistentes por entidade
        if (oldVersion < 22) {
            // Creates app_notes, the notes attached to an entity_type and entity_key pair.
            createAppNotesTable(db)
        }

        // v22 → v23: listas e tarefas com checkbox
        if (oldVersion < 23) {
            // Creates the checklist tables app_note_lists and app_note_list_items.
            createAppNoteListsTables(db)
        }

        // v23 → v24: campanhas RSVP SMS + email
        if (oldVersion < 24) {
            // Creates the three RSVP tables.
            createRsvpTables(db)
        }

        // v24 → v25: garante a existencia das tabelas de notas, listas e RSVP.
        // Usa CREATE IF NOT EXISTS, por isso e seguro repetir.
        if (oldVersion < 25) {
            // Repeats the three earlier create calls for files past version 21 or 23 that still
            // lack these tables; IF NOT EXISTS makes the repeat harmless.
            createAppNotesTable(db)
            createAppNoteListsTables(db)
            createRsvpTables(db)
        }

        // v25 → v26: tabelas de trabalhos
        if (oldVersion < 26) {
            // Creates trabalhos, whose column list already includes cliente_email.
            createTrabalhosTables(db)
        }

        // v26 → v27: email de cliente em trabalhos
        if (oldVersion < 27) {
            // Adds cliente_email for trabalhos tables that lack it; on a table built by
            // createTrabalhosTables the column already exists, the ALTER fails and the catch
            // swallows the error.
            try { db.execSQL("ALTER TABLE $TABLE_TRABALHOS ADD COLUMN cliente_email TEXT NOT NULL DEFAULT ''") } catch (_: Exception) {}
        }
    }

    /** Cria todas as tabelas com IF NOT EXISTS — seguro de chamar múltiplas vezes */
    private fun createAllTables(db: SQLiteDatabase) {
        // This clientes schema already has created_at and updated_at, which the shorter CREATE in
        // ensureCoreTables leaves out.
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS $TABLE_NAME (
            id INTEGER PRIMARY KEY AUTOINCREMENT,
            name TEXT, phone_number TEXT UNIQUE, status_id INTEGER,
            created_at TEXT, updated_at TEXT)
        """.trimIndent())

        // apagada is a soft-delete flag that getTodasCampanhas filters on; tipo separates SMS
        // campaigns from email campaigns.
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS campanhas (
            id INTEGER PRIMARY KEY AUTOINCREMENT,
            nome TEXT, mensagem TEXT, selecionar_todos INTEGER,
            data_criacao TEXT, apagada INTEGER DEFAULT 0,
            tipo TEXT NOT NULL DEFAULT 'sms')
        """.trimIndent())

        // One row per send; for email sends phone_number holds the address and tipo_sms holds
        // 'email', which is how the count methods tell SMS from email.
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS campanha_envios (
            id INTEGER PRIMARY KEY AUTOINCREMENT,
            campanha_id INTEGER NOT NULL, phone_number TEXT NOT NULL,
            nome TEXT, data_envio TEXT, tipo_sms TEXT, mensagem TEXT,
            quantidade INTEGER DEFAULT 1,
            FOREIGN KEY(campanha_id) REFERENCES campanhas(id))
        """.trimIndent())

        // Each row is one saved campaign filter (column, type, operator, value), read back by
        // getClientesDaCampanha and getFiltrosDaCampanhaCompleto.
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS campanha_filtros (
            id INTEGER PRIMARY KEY AUTOINCREMENT,
            campanha_id INTEGER, coluna TEXT, tipo TEXT, operador TEXT, valor TEXT)
        """.trimIndent())

        // Phones removed by hand from a campaign; getClientesDaCampanha skips every phone listed
        // here.
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS campanha_exclusoes (
            id INTEGER PRIMARY KEY AUTOINCREMENT,
            campanha_id INTEGER, phone_number TEXT)
        """.trimIndent())

        // Every remaining table comes from the same helpers used by onUpgrade, so a fresh install
        // and an upgraded file end with the same definitions.
        createNotesTable(db)
        createStatusesTable(db)
        createTagsTable(db)
        createFollowUpsTable(db)
        createEventsTable(db)
        createEmailTemplatesTable(db)
        createClientLogTable(db)
        // orcamentos is created before its follow-up table, which references it.
        createOrcamentosTables(db)
        createProdutosTables(db)
        createOrcamentoFollowupsTable(db)
        createAppNotesTable(db)
        createAppNoteListsTables(db)
        createRsvpTables(db)
        createTrabalhosTables(db)
    }

    /**
     * Notes are keyed by the raw phone string rather than a client id, so they stay attached to a
     * phone even after the client row is deleted.
     */
    private fun createNotesTable(db: SQLiteDatabase) {
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS $TABLE_NOTES (
            id INTEGER PRIMARY KEY AUTOINCREMENT,
            phone TEXT NOT NULL, note TEXT NOT NULL,
            created_at TEXT NOT NULL, updated_at TEXT NOT NULL)
        """.trimIndent())
        // Serves the WHERE phone = ? lookups in getNotasDoContacto.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_notes_phone ON $TABLE_NOTES(phone)")
    }

    /**
     * A note belongs to any entity named by an entity_type and entity_key pair, such as a client
     * by phone or a quote by id, as produced by the search helpers further down.
     */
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
        // A composite index matching getAppNotes, which filters on entity_type, entity_key or
        // both.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_app_notes_entity ON $TABLE_APP_NOTES(entity_type, entity_key)")
    }

    /**
     * completed is not set by callers; refreshNoteListCompletedState recomputes it from the items
     * each time an item is added, checked or deleted.
     */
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
        // Items point at their list by list_id; deleteNoteList removes items with an explicit
        // DELETE rather than relying on the cascade clause.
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

    /**
     * An RSVP holds the event and the message texts; participants and their notes hang off it by
     * rsvp_id.
     */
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
        // UNIQUE(rsvp_id, client_phone) limits each phone to one row per RSVP, which is what lets
        // addRsvpParticipant use CONFLICT_REPLACE to overwrite a repeated phone.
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
        // A free-text timeline per participant, keyed by both the RSVP and the participant.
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

    /**
     * The UNIQUE label is what makes INSERT OR IGNORE in insertDefaultStatuses and CONFLICT_IGNORE
     * in addStatus skip a label that already exists.
     */
    private fun createStatusesTable(db: SQLiteDatabase) {
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS $TABLE_STATUSES (
            id INTEGER PRIMARY KEY AUTOINCREMENT,
            label TEXT NOT NULL UNIQUE,
            color TEXT NOT NULL DEFAULT '#6C63FF')
        """.trimIndent())
    }

    /**
     * Tags are keyed by phone like notes; addTag stores them trimmed and lowercased.
     */
    private fun createTagsTable(db: SQLiteDatabase) {
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS $TABLE_TAGS (
            id INTEGER PRIMARY KEY AUTOINCREMENT,
            phone TEXT NOT NULL, tag TEXT NOT NULL)
        """.trimIndent())
        // Serves the per-phone lookups in getTagsForContact.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_tags_phone ON $TABLE_TAGS(phone)")
    }

    /**
     * done holds 0 or 1; scheduled_at is text, and its ordering in getFollowUpsForContact is plain
     * string ordering.
     */
    private fun createFollowUpsTable(db: SQLiteDatabase) {
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS $TABLE_FOLLOWUPS (
            id INTEGER PRIMARY KEY AUTOINCREMENT,
            phone TEXT NOT NULL, scheduled_at TEXT NOT NULL,
            note TEXT NOT NULL DEFAULT '', done INTEGER NOT NULL DEFAULT 0)
        """.trimIndent())
        // Serves the per-phone lookups in getFollowUpsForContact.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_followup_phone ON $TABLE_FOLLOWUPS(phone)")
    }

    /**
     * phone may be NULL, and cursorToAgendaEvent turns that into an empty string; start_at is
     * text, and the range and prefix queries below compare it as a string.
     */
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
        // Serves the start_at range query in getEventsForWeek.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_events_start ON $TABLE_EVENTS(start_at)")
    }

    /** Método público para garantir que a tabela de templates existe */
    fun createEmailTemplatesTable(db: SQLiteDatabase) {
        // Every column except titulo and criado_em has a default, so an insert from
        // saveEmailTemplate with some blank fields still satisfies NOT NULL.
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
        // The defaults of '' on field_name, old_value and new_value let logClientCreated insert
        // only action, phone, name and ts.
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
        // Serve getClientLog: one index for its optional phone filter and one for its ts ordering.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_client_log_phone ON $TABLE_CLIENT_LOG(phone)")
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_client_log_ts ON $TABLE_CLIENT_LOG(ts)")
    }

    /** Garantem que as tabelas existem — chamáveis a partir do código em runtime */
    fun ensureEventsTable() {
        // The ensure wrappers run the same idempotent creation on writableDatabase while the app
        // runs, so a feature can guard itself against a file where the table is still missing.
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

    /**
     * agenda_evento_id links each follow-up to the agenda row made for it; 0 means no agenda
     * event, which eliminarFollowUpOrcamento checks before deleting one.
     */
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
        // One index serves the per-quote lists and the other the date-range counts over
        // data_agendada.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_orc_followups_orc ON $TABLE_ORCAMENTO_FOLLOWUPS(orcamento_id)")
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_orc_followups_data ON $TABLE_ORCAMENTO_FOLLOWUPS(data_agendada)")
    }

    /**
     * Follow-ups of one quote sorted by data_agendada as text, which is chronological as long as
     * every value uses the same ISO-like format.
     */
    fun getFollowUpsOrcamento(orcamentoId: Long): List<OrcamentoFollowUp> {
        val out = mutableListOf<OrcamentoFollowUp>()
        val c = readableDatabase.rawQuery(
            "SELECT id, orcamento_id, data_agendada, nota, feito, criado_por_ai, agenda_evento_id FROM orcamento_followups WHERE orcamento_id = ? ORDER BY data_agendada ASC",
            arrayOf(orcamentoId.toString())
        )
        // use closes the cursor even if building an OrcamentoFollowUp throws.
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

    /**
     * Three writes happen in a fixed order with no transaction: the agenda event first so that its
     * id can be stored on the follow-up, then the follow-up row, then a FOLLOW_UP quote event
     * whose metadata carries the new follow-up id. If a later write fails, the earlier ones stay.
     */
    fun adicionarFollowUpOrcamento(
        orcamento: Orcamento,
        dataAgendada: String,
        nota: String,
        criadoPorAi: Boolean = false
    ): Long {
        // The follow-up table is ensured here because this may be the first follow-up ever added
        // to an older file.
        ensureOrcamentoFollowupsTable()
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
        // SQLiteDatabase.insert returns -1 when the insert fails, and that value is what ends up
        // under followup_id in the metadata and is returned to the caller.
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

    /**
     * Only the feito flag changes; the linked agenda event keeps its status.
     */
    fun marcarFollowUpOrcamentoFeito(id: Long, feito: Boolean) {
        val values = ContentValues().apply { put("feito", if (feito) 1 else 0) }
        writableDatabase.update("orcamento_followups", values, "id = ?", arrayOf(id.toString()))
    }

    /**
     * The agenda id is read before the row is deleted, because afterwards there is nothing left to
     * read it from.
     */
    fun eliminarFollowUpOrcamento(id: Long) {
        val c = readableDatabase.rawQuery(
            "SELECT agenda_evento_id FROM orcamento_followups WHERE id = ?",
            arrayOf(id.toString())
        )
        var agendaId = 0L
        // An unknown id leaves agendaId at 0, so no agenda event is touched and the DELETE below
        // matches nothing.
        if (c.moveToFirst()) agendaId = c.getLong(0)
        c.close()
        if (agendaId > 0) deleteEvent(agendaId)
        writableDatabase.delete("orcamento_followups", "id = ?", arrayOf(id.toString()))
    }

    /**
     * Each (date, note) pair becomes its own AI-marked follow-up with its own agenda event and
     * quote event; an empty plan writes nothing.
     */
    fun adicionarPlanoFollowUpsOrcamento(orcamento: Orcamento, plano: List<Pair<String, String>>) {
        plano.forEach { (data, nota) ->
            adicionarFollowUpOrcamento(orcamento, data, nota, criadoPorAi = true)
        }
    }

    // ═══════════════════════════════════════════════════════════════════════════════
    //  ORÇAMENTOS (CRM Orçamentador)

    /** Tabelas de Catálogo de Produtos (idempotente). */
    fun createProdutosTables(db: SQLiteDatabase) {
        // The UNIQUE nome is what lets the seed below use INSERT OR IGNORE and still run on every
        // call.
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS produto_categorias (
                        id      INTEGER PRIMARY KEY AUTOINCREMENT,
                        nome    TEXT NOT NULL UNIQUE,
                        cor     TEXT NOT NULL DEFAULT '#1E88E5')
            """.trimIndent()
        )
        // categoria_id defaults to 0; getTodosProdutos and the other product queries use a LEFT
        // JOIN, so a product whose category is missing is still listed, under the name 'Geral'.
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
        // Both indexes serve product lookups: one by category and one by reference.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_produtos_cat ON produtos(categoria_id)")
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_produtos_ref ON produtos(referencia)")

        // Default category; ignored if a category with this name already exists
        try {
            // Runs on every call of this helper, including each ensureProdutosTables; the unique
            // name turns every repeat into a no-op.
            db.execSQL("""
                INSERT OR IGNORE INTO produto_categorias (nome, cor) VALUES ('Geral', '#1E88E5')
            """.trimIndent())
        } catch (_: Exception) {}
    }

    /** Tabelas de Orçamentos + itens + eventos (idempotente). */
    fun createOrcamentosTables(db: SQLiteDatabase) {
        // estado holds an EstadoOrcamento name; total is stored rather than computed on read and
        // is rewritten by recalcularTotalOrcamento; desconto_tipo selects between a percentage
        // discount and a fixed amount.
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
        // ordem keeps the item order given to guardarItensOrcamento, and getItensOrcamento sorts
        // by it.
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
        // The quote's timeline; tipo holds a TipoEventoOrcamento name and metadata holds optional
        // JSON text.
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
        // Indexes for quotes by client phone and for items and events by quote.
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
        // Fires only for inserts that leave created_at NULL and then sets both stamps to
        // datetime('now'), a UTC text in the form yyyy-MM-dd HH:MM:SS; insertOrUpdateClient never
        // writes created_at, so its inserts always get both.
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
        // Example: an UPDATE that sets only name leaves NEW.updated_at equal to OLD.updated_at, so
        // the trigger stamps the row; an UPDATE that writes a different updated_at keeps it. The
        // trigger's own UPDATE does not fire it again while SQLite's recursive_triggers setting is
        // off, which is its default.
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
        // Lets a caller put the triggers back on the current writable connection without waiting
        // for the next onOpen.
        createClientTimestampTriggers(writableDatabase)
    }

    // ── Contact Statuses ──────────────────────────────────────────────────────

    private fun insertDefaultStatuses(db: SQLiteDatabase) {
        // Each label is inserted in its own try, so a failure on one is logged and the rest are
        // still seeded; INSERT OR IGNORE leaves labels that already exist alone.
        DEFAULT_STATUSES.forEach { (label, color) ->
            try {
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
        // Matches sqlite_master by exact name text, and the cursor is closed before the result is
        // returned.
        val c = db.rawQuery(
            "SELECT name FROM sqlite_master WHERE type='table' AND name=?", arrayOf(nome)
        )
        val e = c.moveToFirst(); c.close(); return e
    }

    fun colunaExiste(db: SQLiteDatabase, tabela: String, coluna: String): Boolean {
        val c = db.rawQuery("PRAGMA table_info($tabela)", null)
        if (c.moveToFirst()) {
            do { if (c.getString(1) == coluna) { c.close(); return true } } while (c.moveToNext())
        }
        c.close(); return false
    }

    /**
     * Lê uma data num dos formatos comuns (2024-01-05, 05/01/2024, 05-01-2024, 05.01.2024,
     * 2024/01/05); uma hora a seguir à data é ignorada. null quando nenhum formato serve.
     */
    private fun parseDataFlexible(valor: String): LocalDate? {
        // Splitting on 'T' or a space keeps only the date, so an ISO local date-time and a SQLite
        // datetime() string both reduce to their yyyy-MM-dd part.
        val data = valor.trim().split('T', ' ').first()
        // Patterns are tried in order and the first that parses wins; single M and d accept one or
        // two digits, and yyyy needs at least four, so a value in dd-MM-yyyy form fails the first
        // pattern and matches the third. Slash and dot forms are always read day first.
        return listOf("yyyy-M-d", "d/M/yyyy", "d-M-yyyy", "d.M.yyyy", "yyyy/M/d").firstNotNullOfOrNull { formato ->
            try { LocalDate.parse(data, java.time.format.DateTimeFormatter.ofPattern(formato)) } catch (_: Exception) { null }
        }
    }

    /**
     * Brings a file from before the versioned schema up to the baseline: it creates missing tables
     * and adds missing base columns, and never drops or changes anything.
     */
    private fun ensureCoreTables(db: SQLiteDatabase) {
        if (!tabelaExiste(db, "clientes")) {
            // This minimal clientes has no timestamp columns; the version 15 step adds them.
            db.execSQL("CREATE TABLE IF NOT EXISTS clientes (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, phone_number TEXT UNIQUE, status_id INTEGER)")
        }
        if (!tabelaExiste(db, "campanhas")) {
            db.execSQL("CREATE TABLE IF NOT EXISTS campanhas (id INTEGER PRIMARY KEY AUTOINCREMENT, nome TEXT, mensagem TEXT, selecionar_todos INTEGER, data_criacao TEXT, apagada INTEGER DEFAULT 0)")
        } else {
            // campanhas tables from before these columns get them added one at a time, each
            // guarded by a column check.
            if (!colunaExiste(db, "campanhas", "apagada"))  db.execSQL("ALTER TABLE campanhas ADD COLUMN apagada INTEGER DEFAULT 0")
            if (!colunaExiste(db, "campanhas", "mensagem")) db.execSQL("ALTER TABLE campanhas ADD COLUMN mensagem TEXT")
        }
        if (!tabelaExiste(db, "campanha_envios")) {
            db.execSQL("CREATE TABLE IF NOT EXISTS campanha_envios (id INTEGER PRIMARY KEY AUTOINCREMENT, campanha_id INTEGER NOT NULL, phone_number TEXT NOT NULL, nome TEXT, data_envio TEXT, tipo_sms TEXT, mensagem TEXT, quantidade INTEGER DEFAULT 1, FOREIGN KEY(campanha_id) REFERENCES campanhas(id))")
        } else {
            // These ALTERs are also wrapped in a catch that swallows errors, so a failure here
            // does not stop the upgrade.
            if (!colunaExiste(db, "campanha_envios", "quantidade")) { try { db.execSQL("ALTER TABLE campanha_envios ADD COLUMN quantidade INTEGER DEFAULT 1") } catch (_: Exception) {} }
            if (!colunaExiste(db, "campanha_envios", "mensagem"))   { try { db.execSQL("ALTER TABLE campanha_envios ADD COLUMN mensagem TEXT") } catch (_: Exception) {} }
        }
        if (!tabelaExiste(db, "campanha_filtros"))
            db.execSQL("CREATE TABLE IF NOT EXISTS campanha_filtros (id INTEGER PRIMARY KEY AUTOINCREMENT, campanha_id INTEGER, coluna TEXT, tipo TEXT, operador TEXT, valor TEXT)")
        if (!tabelaExiste(db, "campanha_exclusoes"))
            db.execSQL("CREATE TABLE IF NOT EXISTS campanha_exclusoes (id INTEGER PRIMARY KEY AUTOINCREMENT, campanha_id INTEGER, phone_number TEXT)")
        // Checked again here because the clientes table created just above already has status_id,
        // while an older existing one may not.
        if (!colunaExiste(db, "clientes", "status_id"))
            try { db.execSQL("ALTER TABLE clientes ADD COLUMN status_id INTEGER") } catch (_: Exception) {}
    }

    // ═══════════════════════════════════════════════════════════════════════
    //  CONTACTOS — Add, update, delete
    // ═══════════════════════════════════════════════════════════════════════

    fun deleteClientById(id: Int): Int =
        writableDatabase.delete("clientes", "id = ?", arrayOf(id.toString()))

    /**
     * The column name cannot be bound, so it is quoted as an identifier with inner double quotes
     * doubled: a field named my"col becomes "my""col"; the value and id are bound. The UPDATE does
     * not touch updated_at, so the trigger stamps it.
     */
    fun updateClientField(id: Int, field: String, newValue: String) {
        // Column name quoted as an SQL identifier
        val quotedField = "\"" + field.replace("\"", "\"\"") + "\""
        // Updates by id; an unknown id changes nothing and raises no error.
        writableDatabase.execSQL("UPDATE clientes SET $quotedField = ? WHERE id = ?",
            arrayOf(newValue, id.toString()))
    }

    /** Obtém o email gravado para um cliente (por telefone). Retorna "" se não houver. */
    fun getClientEmail(phone: String): String {
        // The email column exists only once setClientEmail or an import has created it, so without
        // it the result is "" and no query is run.
        val db = readableDatabase
        if (!colunaExiste(db, "clientes", "email")) return ""
        val c = db.rawQuery("SELECT email FROM clientes WHERE phone_number = ?", arrayOf(phone))
        // Returns "" for an unknown phone as well as for a NULL email.
        val email = if (c.moveToFirst()) c.getString(0) ?: "" else ""
        c.close()
        return email
    }

    /** Grava/actualiza o email de um cliente (por telefone), criando a coluna se necessário. */
    fun setClientEmail(phone: String, email: String) {
        val db = writableDatabase
        // The column is created on first use, so the first call adds email to clientes.
        if (!colunaExiste(db, "clientes", "email")) {
            db.execSQL("ALTER TABLE clientes ADD COLUMN email TEXT")
        }
        // Only existing clients are updated; an unknown phone changes no row, and no client is
        // created.
        db.execSQL("UPDATE clientes SET email = ? WHERE phone_number = ?", arrayOf(email, phone))
    }

    fun addMissingColumn(columnName: String) {
        val db = writableDatabase
        // Errors from the ALTER are logged and swallowed, so a failure here leaves
        // insertOrUpdateClient to fail later on the unknown column.
        try {
            if (!colunaExiste(db, "clientes", columnName)) {
                // New columns are always TEXT; the name is quoted so headers with spaces, dashes
                // or quotes still make valid SQL.
                db.execSQL("ALTER TABLE clientes ADD COLUMN ${sqlIdentifier(columnName)} TEXT")
            }
        } catch (e: Exception) { Log.e(TAG, "addMissingColumn: ${e.message}", e) }
    }

    /**
     * A blank phone returns null without querying; with several matching rows, ORDER BY id picks
     * the oldest.
     */
    fun findClientIdByPhone(db: SQLiteDatabase, phone: String): Long? {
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
     * name is quoted as an SQL identifier.
     */
    private fun clientColumnSqlDefinition(columnName: String): String = when (columnName) {
        "id" -> "id INTEGER PRIMARY KEY AUTOINCREMENT"
        "phone_number" -> "phone_number TEXT UNIQUE"
        "status_id" -> "status_id INTEGER"
        else -> "${sqlIdentifier(columnName)} TEXT"
    }

    /** A column name quoted as an SQL identifier, so names with spaces, dashes or quotes work. */
    private fun sqlIdentifier(name: String) = "\"" + name.replace("\"", "\"\"") + "\""

    /**
     * Upsert keyed on phone_number: every key except phone_number, id and status_id is first
     * ensured as a column, phone and name are trimmed, a blank phone throws, and then the matching
     * row is updated or a new one inserted. Example: {phone_number: " 123 ", cidade: "x"} adds a
     * cidade column if missing and stores phone "123".
     */
    fun insertOrUpdateClient(data: Map<String, String>) {
        val db = writableDatabase
        data.keys.forEach { code ->
            if (code !in setOf("phone_number", "id", "status_id")) addMissingColumn(code)
        }
        // name is always put into the map, so a map without name writes an empty name to an
        // existing client.
        val normalized = data.toMutableMap().apply {
            this["phone_number"] = (this["phone_number"] ?: "").trim()
            this["name"] = (this["name"] ?: "").trim()
        }
        val phone = normalized["phone_number"].orEmpty()
        // Throws before any write, so a row with no phone never reaches the database.
        if (phone.isBlank()) throw IllegalArgumentException("Phone number is required")
        try {
            val existingId = findClientIdByPhone(db, phone)
            val cv = ContentValues().apply {
                normalized.forEach { (k, v) ->
                    if (k != "id" && k != "created_at" && k != "updated_at") put(k, v)
                }
            }
            if (existingId != null) {
                // The UPDATE does not touch updated_at, so the trigger stamps the row.
                db.update("clientes", cv, "id = ?", arrayOf(existingId.toString()))
            } else {
                // insertOrThrow raises on a constraint error, such as a duplicate phone, instead
                // of returning -1; the catch below logs the error and rethrows it.
                db.insertOrThrow("clientes", null, cv)
            }
        } catch (e: Exception) { Log.e(TAG, "insertOrUpdateClient: ${e.message}", e); throw e }
    }
    // ===== Consultas =====

    fun getAllClientData(): Pair<List<String>, List<Map<String, String>>> {
        val db = readableDatabase
        // Returns two empty lists when clientes does not exist, so callers need not check first.
        if (!tabelaExiste(db, TABELA_CLIENTES)) return Pair(emptyList(), emptyList())
        val cursor: Cursor = db.rawQuery("SELECT * FROM $TABELA_CLIENTES", null)
        // The column list comes from the cursor, so it includes every column that imports have
        // added, in table order.
        val colunas: List<String> = cursor.columnNames.toList()
        val linhas = mutableListOf<Map<String, String>>()

        if (cursor.moveToFirst()) {
            do {
                // Each row maps every column name to its text value, with NULL read as "".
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
        // rebuilt with only the base columns, so anything made outside this CREATE is lost.
        db.execSQL("DROP TABLE IF EXISTS $TABELA_CLIENTES")
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS $TABELA_CLIENTES (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                name TEXT,
                phone_number TEXT UNIQUE,
                status_id INTEGER,
                created_at TEXT,
                updated_at TEXT
            )
            """.trimIndent()
        )
        // Dropping clientes also dropped its triggers, so they are created again for the new
        // table.
        createClientTimestampTriggers(db)
    }

    /**
     * SQLite table rebuild: create clientes_temp with the remaining columns, copy the rows, drop
     * clientes, rename the copy, and add the triggers again. Everything runs in one transaction,
     * so any failure rolls back the whole rebuild.
     */
    fun apagarColunas(colunas: List<String>) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            // Example: columns id, name, phone_number, status_id, created_at, updated_at, cidade
            // with colunas = [cidade] keep the first six. If every column is listed, the CREATE
            // below has no columns and throws, and the transaction rolls back.
            val colunasAtuais = getAllClientData().first.filter { it !in colunas }
            // Removes a clientes_temp left over from an earlier run, so the CREATE below does not
            // fail on an existing table.
            db.execSQL("DROP TABLE IF EXISTS clientes_temp")
            // id, phone_number and status_id keep their constraints through
            // clientColumnSqlDefinition; every other kept column, including name and the
            // timestamps, is declared TEXT.
            db.execSQL(
                "CREATE TABLE clientes_temp (" +
                    colunasAtuais.joinToString { clientColumnSqlDefinition(it) } +
                    ")"
            )
            // The same quoted list is used for both the INSERT and the SELECT, so values land in
            // matching columns.
            val colunasSql = colunasAtuais.joinToString { sqlIdentifier(it) }
            db.execSQL(
                "INSERT INTO clientes_temp ($colunasSql) " +
                    "SELECT $colunasSql FROM $TABELA_CLIENTES"
            )
            db.execSQL("DROP TABLE $TABELA_CLIENTES")
            db.execSQL("ALTER TABLE clientes_temp RENAME TO $TABELA_CLIENTES")
            // The renamed table has no triggers, because they were dropped with the old clientes,
            // so they are created here before commit.
            createClientTimestampTriggers(db)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun apagarBaseDeDadosFisicamente() {
        // Context.deleteDatabase removes the file named dbName and reports success as a boolean,
        // which is only logged.
        val ok = appContext.deleteDatabase(dbName)
        Log.d("DatabaseHelper", "deleteDatabase($dbName) -> $ok")
    }

    // ===== Estados =====

    fun getAllStatuses(): List<com.example.mysmsassistant.models.ContactStatus> {
        val db = readableDatabase
        val list = mutableListOf<com.example.mysmsassistant.models.ContactStatus>()
        // Sorting by id returns the seeded defaults in seed order, followed by user-added labels.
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
        // With CONFLICT_IGNORE, Android's insertWithOnConflict returns -1 when the label already
        // exists, instead of throwing.
        return db.insertWithOnConflict("contact_statuses", null, cv, SQLiteDatabase.CONFLICT_IGNORE)
    }

    fun updateStatus(id: Long, label: String, color: String): Int {
        val db = writableDatabase
        val cv = ContentValues().apply {
            put("label", label)
            put("color", color)
        }
        // Returns the number of rows changed, 0 for an unknown id.
        return db.update("contact_statuses", cv, "id = ?", arrayOf(id.toString()))
    }

    /**
     * The status row is deleted first and references to it are then cleared in clientes; the two
     * writes are not in a transaction.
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
        // Updates by phone, so an unknown phone changes nothing.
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
        // Tags come back alphabetically, in the lowercased form that addTag stores.
        db.rawQuery(
            "SELECT tag FROM contact_tags WHERE phone = ? ORDER BY tag",
            arrayOf(phone)
        ).use { c: Cursor ->
            while (c.moveToNext()) result.add(c.getString(0))
        }
        return result
    }

    fun addTag(phone: String, tag: String) {
        // Example: " VIP " and "vip" are both stored as "vip"; a tag that is blank after trimming
        // is dropped without a write.
        val clean = tag.trim().lowercase()
        if (clean.isBlank()) return
        try {
            val db = writableDatabase
            // Errors are logged and swallowed, so callers get no signal that the tag was not
            // stored.
            db.execSQL("INSERT OR IGNORE INTO contact_tags (phone, tag) VALUES (?, ?)", arrayOf(phone, clean))
        } catch (e: Exception) {
            Log.e("DatabaseHelper", "addTag: ${e.message}")
        }
    }

    fun removeTag(phone: String, tag: String): Int {
        val db = writableDatabase
        // Matches the tag text exactly, so the caller must pass the lowercased form that addTag
        // stored.
        return db.delete("contact_tags", "phone = ? AND tag = ?", arrayOf(phone, tag))
    }

    fun getAllTags(): List<String> {
        val db = readableDatabase
        val result = mutableListOf<String>()
        // DISTINCT returns each tag once, however many contacts carry it.
        db.rawQuery("SELECT DISTINCT tag FROM contact_tags ORDER BY tag", null).use { c ->
            while (c.moveToNext()) result.add(c.getString(0))
        }
        return result
    }

    // ===== Follow-ups =====

    fun getFollowUpsForContact(phone: String): List<ContactFollowUp> {
        val db = readableDatabase
        val out = mutableListOf<ContactFollowUp>()
        // Sorted by scheduled_at as text, so pending and done entries are mixed in date order.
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
        // New follow-ups always start as not done; insert returns the new row id, or -1 on
        // failure.
        return db.insert("contact_followups", null, cv)
    }

    fun markFollowUpDone(id: Long, done: Boolean) {
        val db = writableDatabase
        // Writes the flag as 1 or 0, matching the done == 1 test in getFollowUpsForContact.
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
        // LocalDateTime.toString gives local time in ISO form with a 'T' separator, unlike the UTC
        // datetime('now') strings that other tables store.
        val now = java.time.LocalDateTime.now().toString()
        val cv = ContentValues().apply {
            put("phone", phone)
            put("note", note)
            // created_at and updated_at start equal; only updateNota moves updated_at afterwards.
            put("created_at", now)
            put("updated_at", now)
        }
        return db.insert("contact_notes", null, cv)
    }

    fun updateNota(id: Long, newText: String) {
        val db = writableDatabase
        val cv = ContentValues().apply {
            put("note", newText)
            // Refreshing updated_at moves the edited note to the top of getNotasDoContacto.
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
        // Sorted by last edit, newest first.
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
        // The same send history that getHistoricoComMensagem returns, without the message text.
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
        // COALESCE turns a NULL mensagem into "", so the field is always a string.
        db.rawQuery(
            "SELECT nome, phone_number, data_envio, tipo_sms, COALESCE(mensagem, '') FROM campanha_envios WHERE phone_number = ? ORDER BY data_envio DESC",
            arrayOf(phone)
        ).use { c: Cursor ->
            while (c.moveToNext()) {
                out.add(
                    EnvioCompleto(
                        nome = c.getString(0),
                        numero = c.getString(1),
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
        // data_criacao comes from datetime('now') in UTC; mensagem stays NULL, tipo takes its
        // 'sms' default and apagada its 0 default.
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
        // This path stores only a local date; the datetime('now') form used by criarCampanha
        // begins with the same yyyy-MM-dd part, so sorting on data_criacao still orders by day.
        s.bindString(4, LocalDate.now().toString())
        s.bindString(5, tipo) // usar o parâmetro tipo
        return s.executeInsert()
    }

    /**
     * Appends one row per filter and never clears older ones, so replacing a campaign's filters
     * needs deleteFiltrosDaCampanha first. The column type comes from tipos, with "text" when the
     * column is not listed.
     */
    fun guardarFiltrosCampanha(campanhaId: Long, filtros: List<Triple<String, String, String>>, tipos: Map<String, String>) {
        val db = writableDatabase
        // Each triple is (column, operator, value); a new statement is compiled for every filter,
        // and the inserts are not in a transaction.
        for ((coluna, operador, valor) in filtros) {
            val s = db.compileStatement(
                "INSERT INTO campanha_filtros (campanha_id, coluna, tipo, operador, valor) VALUES (?, ?, ?, ?, ?)"
            )
            s.bindLong(1, campanhaId)
            s.bindString(2, coluna)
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
    /**
     * data_envio comes from datetime('now'); quantidade is stored as given; tipo_sms must not be
     * 'email' if the row is to count as SMS in the count methods.
     */
    fun registrarEnvioSmsParaCampanha(campanhaId: Long, numeroTelemovel: String, nome: String, mensagem: String, tipoSms: String, quantidade: Int) {
        val db = writableDatabase
        val sql = "INSERT INTO campanha_envios (campanha_id, phone_number, nome, data_envio, tipo_sms, mensagem, quantidade) VALUES (?, ?, ?, datetime('now'), ?, ?, ?)"
        val stmt = db.compileStatement(sql)
        stmt.bindLong(1, campanhaId)
        stmt.bindString(2, numeroTelemovel)
        stmt.bindString(3, nome)
        stmt.bindString(4, tipoSms)
        stmt.bindString(5, mensagem)
        stmt.bindLong(6, quantidade.toLong())
        stmt.executeInsert()
    }

    /**
     * Reuses campanha_envios: the address goes into phone_number, the subject into mensagem and
     * quantidade is fixed at 1; the default tipo_sms of 'email' is what countTotalEmails and
     * countEmailsPorPeriodo match.
     */
    fun registrarEnvioEmailParaCampanha(campanhaId: Long, email: String, nome: String, assunto: String, tipoSms: String = "email") {
        val db = writableDatabase
        val sql = "INSERT INTO campanha_envios (campanha_id, phone_number, nome, data_envio, tipo_sms, mensagem, quantidade) VALUES (?, ?, ?, datetime('now'), ?, ?, 1)"
        val stmt = db.compileStatement(sql)
        stmt.bindLong(1, campanhaId)
        stmt.bindString(2, email)
        stmt.bindString(3, nome)
        stmt.bindString(4, tipoSms)
        stmt.bindString(5, assunto)
        stmt.executeInsert()
    }

    fun getTodasCampanhas(): List<Campanha> {
        val lista = mutableListOf<Campanha>()
        // Soft-deleted campaigns are left out, and COALESCE gives 'sms' for rows stored before the
        // tipo column existed.
        readableDatabase.rawQuery("SELECT id, nome, data_criacao, COALESCE(tipo,'sms') FROM campanhas WHERE apagada = 0 ORDER BY data_criacao DESC", null).use { cursor ->
            while (cursor.moveToNext()) {
                lista.add(Campanha(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)))
            }
        }
        return lista
    }

    fun softDeleteCampanha(campanhaId: Long) {
        // Sets only the flag: filters, sends and exclusions stay, and the campaign disappears from
        // getTodasCampanhas.
        writableDatabase.execSQL("UPDATE campanhas SET apagada = 1 WHERE id = ?", arrayOf(campanhaId))
    }
    /**
     * Hard delete of the campaign and every row tied to it in the three child tables, as separate
     * deletes with no transaction.
     */
    fun deleteCampanha(id: Long) {
        val db = writableDatabase
        db.delete("campanhas", "id = ?", arrayOf("$id"))
        db.delete("campanha_filtros", "campanha_id = ?", arrayOf("$id"))
        db.delete("campanha_envios", "campanha_id = ?", arrayOf("$id"))
        db.delete("campanha_exclusoes", "campanha_id = ?", arrayOf("$id"))
    }
    fun atualizarNomeDaCampanha(id: Long, novoNome: String) {
        val sql = "UPDATE campanhas SET nome = ? WHERE id = ?"
        val stmt = writableDatabase.compileStatement(sql)
        stmt.bindString(1, novoNome)
        stmt.bindLong(2, id)
        // Returns nothing; an unknown id just updates no row.
        stmt.executeUpdateDelete()
    }

    /**
     * Returns null for an unknown id as well as for a NULL name.
     */
    fun getNomeDaCampanha(id: Long): String? {
        val db = readableDatabase
        val cursor = db.rawQuery("SELECT nome FROM campanhas WHERE id = ?", arrayOf("$id"))
        var nome: String? = null
        if (cursor.moveToFirst()) {
            nome = cursor.getString(0)
        }
        cursor.close()
        return nome
    }

    /**
     * Returns null for an unknown id, and also for campaigns made by criarCampanha, which stores
     * no message.
     */
    fun getMensagemDaCampanha(campanhaId: Long): String? {
        val db = readableDatabase
        val cursor = db.rawQuery("SELECT mensagem FROM campanhas WHERE id = ?", arrayOf(campanhaId.toString()))
        var mensagem: String? = null
        if (cursor.moveToFirst()) {
            mensagem = cursor.getString(0)
        }
        cursor.close()
        return mensagem
    }

    fun atualizarMensagemDaCampanha(campanhaId: Long, novaMensagem: String) {
        val db = writableDatabase
        val sql = "UPDATE campanhas SET mensagem = ? WHERE id = ?"
        val stmt = db.compileStatement(sql)
        stmt.bindString(1, novaMensagem)
        stmt.bindLong(2, campanhaId)
        stmt.executeUpdateDelete()
    }

    /**
     * Removing a client from a campaign is recorded as an exclusion row, not a delete;
     * getClientesDaCampanha skips excluded phones, and a repeated exclusion is harmless because
     * they are read into a set.
     */
    fun removerClienteDaCampanha(campanhaId: Long, numeroTelemovel: String) {
        val db = writableDatabase
        val sql = "INSERT INTO campanha_exclusoes (campanha_id, phone_number) VALUES (?, ?)"
        val stmt = db.compileStatement(sql)
        stmt.bindLong(1, campanhaId)
        stmt.bindString(2, numeroTelemovel)
        stmt.executeInsert()
    }

    fun getEnviosDaCampanha(campanhaId: Long): List<EnvioCampanha> {
        // Se campanhaId for -1, devolver todos os envios
        // Caso contrário, devolver apenas envios de uma campanha específica
        val sql = if (campanhaId == -1L) {
            "SELECT nome, phone_number, data_envio, tipo_sms FROM campanha_envios ORDER BY data_envio DESC"
        } else {
            "SELECT nome, phone_number, data_envio, tipo_sms FROM campanha_envios WHERE campanha_id = ? ORDER BY data_envio DESC"
        }
        
        // The argument array must match the SQL: no placeholder for -1 and one for a campaign id.
        val cursor = if (campanhaId == -1L) {
            readableDatabase.rawQuery(sql, null)
        } else {
            readableDatabase.rawQuery(sql, arrayOf("$campanhaId"))
        }
        
        val lista = mutableListOf<EnvioCampanha>()
        cursor.use {
            while (it.moveToNext()) {
                lista.add(
                    EnvioCampanha(
                        nome = it.getString(0),
                        numero = it.getString(1),
                        dataEnvio = it.getString(2),
                        tipoSms = it.getString(3)
                    )
                )
            }
        }
        return lista
    }

    /**
     * Retorna (numConcluidos, totalClientes).
     * "Concluído" = número distinto com pelo menos 1 envio registado nesta campanha.
     */
    fun getEstatisticasEnvio(campanhaId: Long): Pair<Int, Int> {
        val db = readableDatabase
        // Counts distinct phones, so several sends to one number count once.
        val concluidos = db.rawQuery(
            "SELECT COUNT(DISTINCT phone_number) FROM campanha_envios WHERE campanha_id = ?",
            arrayOf("$campanhaId")
        ).use { c -> if (c.moveToFirst()) c.getInt(0) else 0 }
        // The total is the current filtered audience, while the sent count covers every number
        // with a send; a number excluded after sending still counts as sent, so the first value
        // can exceed the second.
        val total = getClientesDaCampanha(campanhaId).size
        return Pair(concluidos, total)
    }

    /**
     * Devolve todos os clientes da campanha com sms_enviado, data_envio_real e mensagem_enviada.
     */
    fun getClientesDaCampanhaComEstado(campanhaId: Long): List<Map<String, String>> {
        // Starts from the same filtered audience as getClientesDaCampanha and adds the date and
        // text of each phone's latest send.
        val clientes = getClientesDaCampanha(campanhaId)
        // Mantém o envio mais recente por número
        val enviados = mutableMapOf<String, Pair<String, String>>() // phone → (data, mensagem)
        // Rows arrive newest first, so the first row seen for a phone is its latest send; example:
        // sends at 10:00 and 12:00 for one phone keep the 12:00 one.
        readableDatabase.rawQuery(
            "SELECT phone_number, data_envio, mensagem FROM campanha_envios WHERE campanha_id = ? ORDER BY data_envio DESC",
            arrayOf("$campanhaId")
        ).use { c ->
            while (c.moveToNext()) {
                val num = c.getString(0)
                // Só guarda o primeiro (mais recente) por número
                if (!enviados.containsKey(num)) {
                    enviados[num] = Pair(c.getString(1) ?: "", c.getString(2) ?: "")
                }
            }
        }
        // sms_enviado is set again here with the same meaning it already had; data_envio_real and
        // mensagem_enviada are "" for numbers with no send.
        return clientes.map { cliente ->
            val num = cliente["phone_number"] ?: ""
            val info = enviados[num]
            cliente.toMutableMap().apply {
                this["sms_enviado"] = if (info != null) "1" else "0"
                this["data_envio_real"] = info?.first ?: ""
                this["mensagem_enviada"] = info?.second ?: ""
            }
        }
    }

    /**
     * COUNT(*) is 0 or more, so any matching send row makes the result true.
     */
    fun foiEnviadoPara(campanhaId: Long, numeroTelemovel: String): Boolean {
        val cursor = readableDatabase.rawQuery("SELECT COUNT(*) FROM campanha_envios WHERE campanha_id = ? AND phone_number = ?", arrayOf("$campanhaId", numeroTelemovel))
        var foiEnviado = false
        if (cursor.moveToFirst()) {
            val contagem = cursor.getInt(0)
            if (contagem > 0) foiEnviado = true
        }
        cursor.close()
        return foiEnviado
    }

    /**
     * The campaign audience: load the saved filters and their types, the excluded phones and the
     * phones already sent to, then scan every client and keep those that pass every filter. With
     * no filters, all() is true and every client that is not excluded is kept; the
     * selecionar_todos flag is not read here.
     */
    fun getClientesDaCampanha(campanhaId: Long): List<Map<String, String>> {
        val filtros = mutableListOf<Triple<String, String, String>>()
        val tiposColuna = mutableMapOf<String, String>()
        val db = readableDatabase
        db.rawQuery("SELECT coluna, operador, valor, tipo FROM campanha_filtros WHERE campanha_id = ?", arrayOf("$campanhaId")).use {
            while (it.moveToNext()) {
                filtros.add(Triple(it.getString(0), it.getString(1), it.getString(2)))
                // If two filters name the same column, the type from the last row read applies to
                // both.
                tiposColuna[it.getString(0)] = it.getString(3)
            }
        }

        val clientesExcluidos = mutableSetOf<String>()
        db.rawQuery("SELECT phone_number FROM campanha_exclusoes WHERE campanha_id = ?", arrayOf("$campanhaId")).use {
            while (it.moveToNext()) {
                clientesExcluidos.add(it.getString(0))
            }
        }

        // Carrega todos os phones já enviados nesta campanha para marcar sms_enviado
        val enviados = mutableSetOf<String>()
        db.rawQuery(
            "SELECT phone_number FROM campanha_envios WHERE campanha_id = ?",
            arrayOf("$campanhaId")
        ).use { c -> while (c.moveToNext()) enviados.add(c.getString(0)) }

        val resultado = mutableListOf<Map<String, String>>()
        db.rawQuery("SELECT * FROM clientes", null).use { cursor ->
            while (cursor.moveToNext()) {
                val cliente = mutableMapOf<String, String>()
                val cols = cursor.columnCount
                for (i in 0 until cols) {
                    // Every column gets a key, with NULL read as "", so phone_number is missing
                    // only when clientes has no such column, and then every row is skipped.
                    cliente[cursor.getColumnName(i)] = cursor.getString(i) ?: ""
                }
                val phone = cliente["phone_number"] ?: continue
                if (phone in clientesExcluidos) continue

                // A filter on a column that clientes does not have fails, which drops every
                // client.
                val passouTodos = filtros.all { (coluna, operador, valor) ->
                    val valorColuna = cliente[coluna] ?: return@all false
                    val tipo = tiposColuna[coluna] ?: "text"
                    when (tipo) {
                        "number" -> {
                            // Number filters: a non-numeric cell fails. "between" takes "low,high"
                            // inclusive at both ends, for example "10,20" keeps 10, 15 and 20; a
                            // malformed bound fails the filter rather than ignoring it.
                            val n = valorColuna.toDoubleOrNull() ?: return@all false
                            when (operador) { ">" -> valor.toDoubleOrNull()?.let { n > it } ?: false; "<" -> valor.toDoubleOrNull()?.let { n < it } ?: false; "=" -> n == valor.toDoubleOrNull(); "between" -> {
                                val p = valor.split(","); if (p.size != 2) false else ((p[0].toDoubleOrNull() ?: return@all false) <= n && n <= (p[1].toDoubleOrNull() ?: return@all false))
                            }; else -> false }
                        }
                        "date" -> {
                            // Date filters parse both sides with parseDataFlexible, so the cell
                            // and the value may use different supported formats; an unparseable
                            // cell or first bound fails the filter.
                            val d = parseDataFlexible(valorColuna) ?: return@all false
                            val p = valor.split(",")
                            val i = parseDataFlexible(p[0]) ?: return@all false
                            // The second bound is only needed for "between"; when it is missing or
                            // unparseable, f is null and "between" fails.
                            val f = p.getOrNull(1)?.let { parseDataFlexible(it) }
                            val e = d.isEqual(i) || d.isAfter(i)
                            // ">" and "<" are strict, "=" means the same day, and "between"
                            // includes both ends, for example a start and end on the same day keep
                            // only that day.
                            when (operador) { ">" -> d.isAfter(i); "<" -> d.isBefore(i); "=" -> d == i; "between" -> f != null && e && (d.isEqual(f) || d.isBefore(f)); else -> false }
                        }
                        else -> valorColuna.contains(valor, true)
                    }
                }
                if (passouTodos) {
                    // Marca quais clientes já receberam SMS nesta campanha
                    cliente["sms_enviado"] = if (phone in enviados) "1" else "0"
                    resultado.add(cliente)
                }
            }
        }
        return resultado
    }
    fun getEventsForWeek(startDate: String, endDate: String): List<AgendaEvent> {
        val list = mutableListOf<AgendaEvent>()
        // The range is half-open, start inclusive and end exclusive, and compared as text, so both
        // bounds must use the same format as start_at.
        val cursor = readableDatabase.rawQuery(
            "SELECT id, phone, contact_name, event_type, start_at, end_at, notes, status, sms_sent " +
                    "FROM agenda_events WHERE start_at >= ? AND start_at < ? ORDER BY start_at ASC",
            arrayOf(startDate, endDate)
        )
        cursor.use {
            while (it.moveToNext()) {
                list.add(cursorToAgendaEvent(it))
            }
        }
        return list
    }

    /** One agenda_events row read in the column order of the SELECTs above and below. */
    private fun cursorToAgendaEvent(c: Cursor) = AgendaEvent(
        id = c.getLong(0),
        phone = c.getString(1) ?: "",
        contactName = c.getString(2),
        eventType = c.getString(3),
        startAt = c.getString(4),
        endAt = c.getString(5),
        notes = c.getString(6),
        status = c.getString(7),
        smsSent = c.getInt(8) == 1
    )

    /**
     * The prefix match works on text: a date of the form yyyy-MM-dd matches every event starting
     * on that day at any time.
     */
    fun getEventsForDay(date: String): List<AgendaEvent> {
        val list = mutableListOf<AgendaEvent>()
        val cursor = readableDatabase.rawQuery(
            "SELECT id, phone, contact_name, event_type, start_at, end_at, notes, status, sms_sent " +
                    "FROM agenda_events WHERE start_at LIKE ? ORDER BY start_at ASC",
            arrayOf("$date%")
        )
        cursor.use {
            while (it.moveToNext()) {
                list.add(cursorToAgendaEvent(it))
            }
        }
        return list
    }

    /**
     * An id of 0 means a new event: the row is inserted and its new id (or -1) returned. Any other
     * id updates that row and returns the id unchanged, even when no row matched. The notified
     * column is never written here.
     */
    fun saveEvent(event: AgendaEvent): Long {
        val cv = android.content.ContentValues().apply {
            put("phone",        event.phone)
            put("contact_name", event.contactName)
            put("event_type",   event.eventType)
            put("start_at",     event.startAt)
            put("end_at",       event.endAt)
            put("notes",        event.notes)
            put("status",       event.status)
            put("sms_sent",     if (event.smsSent) 1 else 0)
        }
        return if (event.id == 0L) writableDatabase.insert("agenda_events", null, cv)
        else { writableDatabase.update("agenda_events", cv, "id = ?", arrayOf(event.id.toString())); event.id }
    }

    /**
     * Returns the number of rows deleted, 0 for an unknown id.
     */
    fun deleteEvent(id: Long): Int =
        writableDatabase.delete("agenda_events", "id = ?", arrayOf(id.toString()))

    /**
     * Sets the flag to 1 only; nothing in this class clears it again.
     */
    fun markEventSmsSent(id: Long) {
        val cv = android.content.ContentValues().apply { put("sms_sent", 1) }
        writableDatabase.update("agenda_events", cv, "id = ?", arrayOf(id.toString()))
    }

    fun updateEventStatus(id: Long, status: String) {
        val cv = android.content.ContentValues().apply { put("status", status) }
        writableDatabase.update("agenda_events", cv, "id = ?", arrayOf(id.toString()))
    }

    /**
     * month is a prefix such as yyyy-MM; substr(start_at, 1, 10) keeps the date part, and the set
     * holds one entry per day that has at least one event.
     */
    fun getDaysWithEvents(month: String): Set<String> {
        val days = mutableSetOf<String>()
        val cursor = readableDatabase.rawQuery(
            "SELECT DISTINCT substr(start_at, 1, 10) FROM agenda_events WHERE start_at LIKE ?",
            arrayOf("$month%")
        )
        cursor.use { while (it.moveToNext()) days.add(it.getString(0)) }
        return days
    }

    // ── CLIENT LOG ────────────────────────────────────────────

    fun logClientCreated(phone: String, name: String) {
        // ts comes from SQLite's datetime('now') in UTC; the field and value columns keep their ''
        // defaults.
        writableDatabase.execSQL(
            "INSERT INTO client_log (action, phone, client_name, ts) VALUES ('CREATE', ?, ?, datetime('now'))",
            arrayOf(phone, name)
        )
    }

    fun logClientUpdated(phone: String, name: String, fieldName: String, oldValue: String, newValue: String) {
        // Equal old and new values write nothing, so the log holds only real changes.
        if (oldValue == newValue) return // no-op, sem mudança real
        writableDatabase.execSQL(
            "INSERT INTO client_log (action, phone, client_name, field_name, old_value, new_value, ts) " +
            "VALUES ('UPDATE', ?, ?, ?, ?, ?, datetime('now'))",
            arrayOf(phone, name, fieldName, oldValue, newValue)
        )
    }

    /**
     * limit caps the rows returned, newest first, and a null phone returns entries for every
     * client; an empty list comes back when the table does not exist.
     */
    fun getClientLog(limit: Int = 200, phone: String? = null): List<ClientLogEntry> {
        val list = mutableListOf<ClientLogEntry>()
        val db = readableDatabase
        if (!tabelaExiste(db, "client_log")) return list  // tabela pode não existir
        val cursor = db.rawQuery(
            "SELECT id, action, phone, client_name, field_name, old_value, new_value, ts " +
            "FROM client_log " + (if (phone != null) "WHERE phone = ? " else "") + "ORDER BY ts DESC LIMIT ?",
            listOfNotNull(phone, limit.toString()).toTypedArray()
        )
        cursor.use {
            while (it.moveToNext()) {
                list.add(ClientLogEntry(
                    id         = it.getLong(0),
                    action     = it.getString(1),
                    phone      = it.getString(2),
                    clientName = it.getString(3),
                    fieldName  = it.getString(4),
                    oldValue   = it.getString(5),
                    newValue   = it.getString(6),
                    ts         = it.getString(7)
                ))
            }
        }
        return list
    }

    /**
     * Bounds compare as text against created_at values of the form yyyy-MM-dd HH:MM:SS, so a bare
     * yyyy-MM-dd as dataFim leaves out rows later on that day, since the longer string sorts after
     * the shorter one; the default end sorts after any real date.
     */
    fun countClientesNoPeriodo(dataInicio: String, dataFim: String = "9999-12-31"): Int {
        val db = readableDatabase
        if (!colunaExiste(db, "clientes", "created_at")) return 0
        val cursor = db.rawQuery(
            "SELECT COUNT(*) FROM clientes WHERE created_at >= ? AND created_at <= ?",
            arrayOf(dataInicio, dataFim)
        )
        val result = if (cursor.moveToFirst()) cursor.getInt(0) else 0
        cursor.close()
        return result
    }

    /**
     * Example: a client created before dataInicio and edited inside the range counts; one created
     * inside the range does not, because countClientesNoPeriodo already counts it as new.
     */
    fun countClientesAlteradosNoPeriodo(dataInicio: String, dataFim: String = "9999-12-31"): Int {
        val db = readableDatabase
        if (!colunaExiste(db, "clientes", "updated_at") || !colunaExiste(db, "clientes", "created_at")) return 0
        // Alterado = updated_at dentro do período E criado antes do período (senão é um novo cliente)
        val cursor = db.rawQuery(
            "SELECT COUNT(*) FROM clientes WHERE updated_at >= ? AND updated_at <= ? AND (created_at IS NULL OR created_at < ?)",
            arrayOf(dataInicio, dataFim, dataInicio)
        )
        val result = if (cursor.moveToFirst()) cursor.getInt(0) else 0
        cursor.close()
        return result
    }

    /**
     * The IS NULL test is needed because tipo_sms != 'email' is NULL, not true, for NULL rows, so
     * rows without a type are still counted as SMS.
     */
    fun countSmsPorPeriodo(dataInicio: String, dataFim: String = "9999-12-31"): Int {
        val cursor = readableDatabase.rawQuery(
            "SELECT COUNT(*) FROM campanha_envios WHERE (tipo_sms IS NULL OR tipo_sms != 'email') AND data_envio >= ? AND data_envio <= ?",
            arrayOf(dataInicio, dataFim)
        )
        val result = if (cursor.moveToFirst()) cursor.getInt(0) else 0
        cursor.close()
        return result
    }

    /**
     * Counts only rows whose tipo_sms is exactly 'email', the default used by
     * registrarEnvioEmailParaCampanha.
     */
    fun countEmailsPorPeriodo(dataInicio: String, dataFim: String = "9999-12-31"): Int {
        val cursor = readableDatabase.rawQuery(
            "SELECT COUNT(*) FROM campanha_envios WHERE tipo_sms = 'email' AND data_envio >= ? AND data_envio <= ?",
            arrayOf(dataInicio, dataFim)
        )
        val result = if (cursor.moveToFirst()) cursor.getInt(0) else 0
        cursor.close()
        return result
    }

    /**
     * The same SMS rule as countSmsPorPeriodo, over all time.
     */
    fun countTotalSms(): Int {
        val cursor = readableDatabase.rawQuery(
            "SELECT COUNT(*) FROM campanha_envios WHERE (tipo_sms IS NULL OR tipo_sms != 'email')", null
        )
        val result = if (cursor.moveToFirst()) cursor.getInt(0) else 0
        cursor.close()
        return result
    }

    /**
     * The same email rule as countEmailsPorPeriodo, over all time.
     */
    fun countTotalEmails(): Int {
        val cursor = readableDatabase.rawQuery(
            "SELECT COUNT(*) FROM campanha_envios WHERE tipo_sms = 'email'", null
        )
        val result = if (cursor.moveToFirst()) cursor.getInt(0) else 0
        cursor.close()
        return result
    }

    // ── Notas e follow-ups ────────────────────────────────────

    fun countTotalNotas(): Int {
        // Counts the per-phone contact notes only; app_notes rows are not included.
        val cursor = readableDatabase.rawQuery("SELECT COUNT(*) FROM contact_notes", null)
        val result = if (cursor.moveToFirst()) cursor.getInt(0) else 0
        cursor.close()
        return result
    }

    fun countNotasPorPeriodo(dataInicio: String, dataFim: String = "9999-12-31"): Int {
        // created_at here is local time with a 'T' separator, written by addNota, so bounds
        // compare against that text form.
        val cursor = readableDatabase.rawQuery(
            "SELECT COUNT(*) FROM contact_notes WHERE created_at >= ? AND created_at <= ?",
            arrayOf(dataInicio, dataFim)
        )
        val result = if (cursor.moveToFirst()) cursor.getInt(0) else 0
        cursor.close()
        return result
    }

    fun countFollowUpsPendentes(): Int {
        // Counts every contact follow-up not marked done, whatever its date.
        val cursor = readableDatabase.rawQuery(
            "SELECT COUNT(*) FROM contact_followups WHERE done = 0", null
        )
        val result = if (cursor.moveToFirst()) cursor.getInt(0) else 0
        cursor.close()
        return result
    }

    fun countEventosPorPeriodo(dataInicio: String, dataFim: String = "9999-12-31"): Int {
        // Eventos normais (tabela agenda_events)
        val cursor = readableDatabase.rawQuery(
            "SELECT COUNT(*) FROM agenda_events WHERE start_at >= ? AND start_at <= ?",
            arrayOf(dataInicio, dataFim)
        )
        // var because quote follow-ups are added to this count below.
        var totalEventos = if (cursor.moveToFirst()) cursor.getInt(0) else 0
        cursor.close()

        // Follow-ups de orçamento com data agendada no período
        val db = readableDatabase
        // A follow-up made through adicionarFollowUpOrcamento also has its own agenda event, so it
        // adds to both parts of this total.
        if (tabelaExiste(db, "orcamento_followups")) {
            val cursorFU = db.rawQuery(
                "SELECT COUNT(*) FROM orcamento_followups WHERE data_agendada >= ? AND data_agendada <= ?",
                arrayOf(dataInicio, dataFim)
            )
            if (cursorFU.moveToFirst()) totalEventos += cursorFU.getInt(0)
            cursorFU.close()
        }

        return totalEventos
    }

    // ── Estatísticas de orçamentos ────────────────────────────

    fun countOrcamentosNoPeriodo(dataInicio: String, dataFim: String): Int {
        val db = readableDatabase
        // Returns 0 when the quotes table has not been created yet.
        if (!tabelaExiste(db, "orcamentos")) return 0
        val cursor = db.rawQuery(
            "SELECT COUNT(*) FROM orcamentos WHERE data_criacao >= ? AND data_criacao <= ?",
            arrayOf(dataInicio, dataFim)
        )
        val result = if (cursor.moveToFirst()) cursor.getInt(0) else 0
        cursor.close()
        return result
    }

    fun countOrcamentosAprovadosNoPeriodo(dataInicio: String, dataFim: String): Int {
        val db = readableDatabase
        if (!tabelaExiste(db, "orcamentos")) return 0
        // APROVADO = estado atual, mas o marco é a data em que foi aprovado (data_atualizacao).
        // Aprovado durante o período reportado = data_atualizacao dentro desse período.
        val cursor = db.rawQuery(
            "SELECT COUNT(*) FROM orcamentos WHERE estado = 'APROVADO' AND data_atualizacao >= ? AND data_atualizacao <= ?",
            arrayOf(dataInicio, dataFim)
        )
        val result = if (cursor.moveToFirst()) cursor.getInt(0) else 0
        cursor.close()
        return result
    }

    fun countOrcamentosRejeitadosNoPeriodo(dataInicio: String, dataFim: String): Int {
        val db = readableDatabase
        if (!tabelaExiste(db, "orcamentos")) return 0
        // REJEITADO = usa data_atualizacao como aproximação do momento da rejeição
        val cursor = db.rawQuery(
            "SELECT COUNT(*) FROM orcamentos WHERE estado = 'REJEITADO' AND data_atualizacao >= ? AND data_atualizacao <= ?",
            arrayOf(dataInicio, dataFim)
        )
        val result = if (cursor.moveToFirst()) cursor.getInt(0) else 0
        cursor.close()
        return result
    }
    /**
     * Builds the next quote number from the highest number among this year's quotes. For example,
     * a highest ORC-<year>-004 gives ORC-<year>-005. padStart only pads, so a value of 1000 yields
     * a four-digit suffix.
     */
    fun gerarNumeroOrcamento(): String {
        val ano = LocalDate.now().year
        // substr starts right after the prefix: "ORC-<year>-" has 9 characters for a four-digit
        // year, so the suffix begins at position 10. CAST makes the comparison numeric, so 010
        // beats 009, and a non-numeric suffix counts as 0.
        val cursor = readableDatabase.rawQuery(
            "SELECT MAX(CAST(substr(numero_orcamento, ${"ORC-$ano-".length + 1}) AS INTEGER)) FROM orcamentos WHERE numero_orcamento LIKE 'ORC-$ano-%'", null)
        // With no quote yet this year, MAX is NULL and is read through getInt, giving a first
        // number of 001 when that read yields 0.
        val ultimo = if (cursor.moveToFirst()) cursor.getInt(0) else 0
        cursor.close()
        return "ORC-$ano-${(ultimo + 1).toString().padStart(3, '0')}"
    }

    /**
     * The number is generated only when the given one is blank; both timestamps share one value.
     * After a successful insert, a CRIADO event and an agenda event are added. The total is stored
     * as given and not recomputed from items.
     */
    fun criarOrcamento(orc: Orcamento): Long {
        val numero = if (orc.numeroOrcamento.isBlank()) gerarNumeroOrcamento() else orc.numeroOrcamento
        val agora  = LocalDateTime.now().toString()
        val values = ContentValues().apply {
            put("numero_orcamento", numero)
            put("titulo",          orc.titulo)
            put("cliente_phone",   orc.clientePhone)
            put("cliente_nome",    orc.clienteNome)
            put("cliente_email",   orc.clienteEmail)
            put("estado",          orc.estado.name)
            put("total",           orc.total)
            put("desconto",        orc.desconto)
            put("desconto_tipo",   orc.descontoTipo)
            put("iva",             orc.iva)
            put("moeda",           orc.moeda)
            put("notas_internas",  orc.notasInternas)
            put("notas_cliente",   orc.notasCliente)
            put("data_validade",   orc.dataValidade)
            put("data_criacao",    agora)
            put("data_envio",      "")
            put("data_atualizacao", agora)
        }
        val id = writableDatabase.insert("orcamentos", null, values)
        // insert returns -1 on failure, and then no event or agenda row is written.
        if (id > 0) {
            adicionarEventoOrcamento(OrcamentoEvento(
                orcamentoId = id,
                tipo        = TipoEventoOrcamento.CRIADO,
                conteudo    = "Orçamento criado",
                dataEvento  = agora
            ))
            // Evento na agenda
            val orc2 = orc.copy(id = id, numeroOrcamento = values.getAsString("numero_orcamento") ?: orc.numeroOrcamento)
            criarEventoAgendaParaOrcamento(
                orc2, "Orçamento criado",
                "Orçamento ${orc2.numeroOrcamento}${if (orc.titulo.isNotBlank()) " — ${orc.titulo}" else ""} criado. Total: ${String.format("%.2f", orc.total)} ${orc.moeda}",
                agora
            )
        }
        return id
    }

    /**
     * Leaves numero, data_criacao and data_envio as they are and writes no quote event; the
     * updated_at-style field data_atualizacao is set to now.
     */
    fun atualizarOrcamento(orc: Orcamento) {
        val agora  = LocalDateTime.now().toString()
        val values = ContentValues().apply {
            put("titulo",          orc.titulo)
            put("cliente_phone",   orc.clientePhone)
            put("cliente_nome",    orc.clienteNome)
            put("cliente_email",   orc.clienteEmail)
            put("estado",          orc.estado.name)
            put("total",           orc.total)
            put("desconto",        orc.desconto)
            put("desconto_tipo",   orc.descontoTipo)
            put("iva",             orc.iva)
            put("moeda",           orc.moeda)
            put("notas_internas",  orc.notasInternas)
            put("notas_cliente",   orc.notasCliente)
            put("data_validade",   orc.dataValidade)
            put("data_atualizacao", agora)
        }
        writableDatabase.update("orcamentos", values, "id = ?", arrayOf(orc.id.toString()))
    }

    /**
     * estadoAnterior comes from the caller and is not read from the database; it only appears in
     * the event text and metadata. data_envio is set whenever the new state is ENVIADO, so sending
     * again overwrites it.
     */
    fun atualizarEstadoOrcamento(id: Long, novoEstado: EstadoOrcamento, estadoAnterior: EstadoOrcamento) {
        val agora  = LocalDateTime.now().toString()
        val values = ContentValues().apply {
            put("estado",          novoEstado.name)
            put("data_atualizacao", agora)
            if (novoEstado == EstadoOrcamento.ENVIADO) put("data_envio", agora)
        }
        // The state is written before the event and agenda rows, with no transaction, so a failure
        // later leaves the new state in place.
        writableDatabase.update("orcamentos", values, "id = ?", arrayOf(id.toString()))
        adicionarEventoOrcamento(OrcamentoEvento(
            orcamentoId    = id,
            tipo           = TipoEventoOrcamento.ESTADO_ALTERADO,
            conteudo       = "Estado alterado: ${estadoAnterior.label} → ${novoEstado.label}",
            metadata       = """{"estado_anterior":"${estadoAnterior.name}","estado_novo":"${novoEstado.name}"}""",
            dataEvento     = agora
        ))
        // Evento na agenda
        getOrcamento(id)?.let { orc ->
            criarEventoAgendaParaOrcamento(
                orc,
                when (novoEstado) {
                    EstadoOrcamento.ENVIADO     -> "Orçamento enviado"
                    EstadoOrcamento.APROVADO    -> "Orçamento aprovado ✓"
                    EstadoOrcamento.REJEITADO   -> "Orçamento rejeitado ✗"
                    else                        -> "Estado: ${novoEstado.label}"
                },
                "${orc.numeroOrcamento} — ${estadoAnterior.label} → ${novoEstado.label}. Total: ${String.format("%.2f", orc.total)} ${orc.moeda}",
                agora
            )
            // Follow-up ao enviar
            if (novoEstado == EstadoOrcamento.ENVIADO) {
                // Adds only an agenda event three days ahead; no orcamento_followups row is made,
                // so it does not appear in getFollowUpsOrcamento.
                criarFollowUpAgendaOrcamento(orc, diasApos = 3)
            }
        }
    }

    fun getOrcamento(id: Long): Orcamento? {
        val cursor = readableDatabase.rawQuery("SELECT * FROM orcamentos WHERE id = ?", arrayOf(id.toString()))
        // The cursor is closed before returning; null for an unknown id.
        val result = if (cursor.moveToFirst()) cursorToOrcamento(cursor) else null
        cursor.close()
        return result
    }


    // --- KPIs ---

    fun getTotalOrcamentosAprovadosNoPeriodo(dataInicio: String, dataFim: String): Double {
        if (!tabelaExiste(readableDatabase, "orcamentos")) return 0.0
        // Counts approved quotes by data_atualizacao with inclusive bounds; COALESCE turns the
        // empty sum into 0.
        val cursor = readableDatabase.rawQuery(
            "SELECT COALESCE(SUM(total),0) FROM orcamentos WHERE estado = 'APROVADO' AND data_atualizacao >= ? AND data_atualizacao <= ?",
            arrayOf(dataInicio, dataFim)
        )
        val result = if (cursor.moveToFirst()) cursor.getDouble(0) else 0.0
        cursor.close()
        return result
    }

    fun getTaxaConversaoOrcamentos(): Float {
        if (!tabelaExiste(readableDatabase, "orcamentos")) return 0f
        // Example: 10 quotes outside RASCUNHO with 3 APROVADO give 0.3; with none outside RASCUNHO
        // the result is 0 without dividing.
        val cTotal = readableDatabase.rawQuery("SELECT COUNT(*) FROM orcamentos WHERE estado NOT IN ('RASCUNHO')", null)
        val enviados = if (cTotal.moveToFirst()) cTotal.getInt(0) else 0
        cTotal.close()
        if (enviados == 0) return 0f
        val cAprov = readableDatabase.rawQuery("SELECT COUNT(*) FROM orcamentos WHERE estado = 'APROVADO'", null)
        val aprovados = if (cAprov.moveToFirst()) cAprov.getInt(0) else 0
        cAprov.close()
        return aprovados.toFloat() / enviados
    }

    /** Orçamentos criados por dia: lista de (dia, criados, aprovados) */
    fun getOrcamentosPorDia(dataInicio: String, dataFim: String): List<Triple<String, Int, Int>> {
        if (!tabelaExiste(readableDatabase, "orcamentos")) return emptyList()
        val result = mutableListOf<Triple<String, Int, Int>>()
        // Groups by the date part of data_criacao; aprovados counts quotes created that day that
        // are approved now, whatever day the approval happened.
        val cursor = readableDatabase.rawQuery("""
            SELECT substr(data_criacao,1,10) as dia,
                   COUNT(*) as criados,
                   SUM(CASE WHEN estado = 'APROVADO' THEN 1 ELSE 0 END) as aprovados
            FROM orcamentos
            WHERE data_criacao >= ? AND data_criacao <= ?
            GROUP BY dia ORDER BY dia ASC
        """, arrayOf(dataInicio, dataFim))
        cursor.use {
            while (it.moveToNext()) result.add(Triple(it.getString(0), it.getInt(1), it.getInt(2)))
        }
        return result
    }

    fun countFollowUpsOrcamentoPendentesAtraso(): Int {
        if (!tabelaExiste(readableDatabase, "orcamento_followups")) return 0
        // Overdue means not done and scheduled at or before now, compared as text against
        // LocalDateTime's ISO form; an empty data_agendada sorts before any date and so always
        // counts.
        val agora = LocalDateTime.now().toString()
        val cursor = readableDatabase.rawQuery(
            "SELECT COUNT(*) FROM orcamento_followups WHERE feito = 0 AND data_agendada <= ?",
            arrayOf(agora)
        )
        val result = if (cursor.moveToFirst()) cursor.getInt(0) else 0
        cursor.close()
        return result
    }

    /** Volume de envios por dia (SMS + Email): lista de (dia, smsCount, emailCount) */
    fun getEnviosPorDia(dataInicio: String, dataFim: String): List<Triple<String, Int, Int>> {
        val result = mutableListOf<Triple<String, Int, Int>>()
        // The split matches the count methods: 'email' rows are emails and every other type, NULL
        // included, is SMS.
        val cursor = readableDatabase.rawQuery("""
            SELECT substr(data_envio,1,10) as dia,
                   SUM(CASE WHEN tipo_sms != 'email' OR tipo_sms IS NULL THEN 1 ELSE 0 END) as sms,
                   SUM(CASE WHEN tipo_sms = 'email' THEN 1 ELSE 0 END) as emails
            FROM campanha_envios
            WHERE data_envio >= ? AND data_envio <= ?
            GROUP BY dia ORDER BY dia ASC
        """, arrayOf(dataInicio, dataFim))
        cursor.use {
            while (it.moveToNext()) result.add(Triple(it.getString(0), it.getInt(1), it.getInt(2)))
        }
        return result
    }

    /** Novos clientes por dia: lista de (dia, count) */
    fun getClientesPorDia(dataInicio: String, dataFim: String): List<Pair<String, Int>> {
        val result = mutableListOf<Pair<String, Int>>()
        val db = readableDatabase
        // Returns an empty list when clientes lacks created_at.
        if (!colunaExiste(db, "clientes", "created_at")) return result
        val cursor = db.rawQuery("""
            SELECT substr(created_at,1,10) as dia, COUNT(*) as total
            FROM clientes WHERE created_at >= ? AND created_at <= ?
            GROUP BY dia ORDER BY dia ASC
        """, arrayOf(dataInicio, dataFim))
        cursor.use {
            while (it.moveToNext()) result.add(Pair(it.getString(0), it.getInt(1)))
        }
        return result
    }


    fun getEmailTemplates(): List<EmailTemplate> {
        val result = mutableListOf<EmailTemplate>()
        // Each COALESCE fallback is the column's own default; the select order fixes the indexes 0
        // to 21 read below, so adding a field means changing both lists.
        val cursor = readableDatabase.rawQuery(
            "SELECT id, titulo, COALESCE(layout_style,'classic'), primary_color," +
            " COALESCE(bg_color,'#f0f0f0'), COALESCE(text_color,'#212121')," +
            " header_title, COALESCE(header_subtitle,''), body_text," +
            " COALESCE(hero_image_url,''), COALESCE(hero_image_alt,'')," +
            " cta_text, cta_url, COALESCE(cta_style,'filled')," +
            " COALESCE(bullet_points,''), COALESCE(highlight_text,'')," +
            " COALESCE(highlight_bg_color,'#E3F2FD'), COALESCE(divider_text,'')," +
            " COALESCE(secondary_text,''), footer_text," +
            " COALESCE(footer_links,''), criado_em" +
            " FROM email_templates ORDER BY criado_em DESC", null
        )
        cursor.use { cur ->
            while (cur.moveToNext()) {
                result.add(EmailTemplate(
                    id                = cur.getLong(0),
                    titulo            = cur.getString(1),
                    layoutStyle       = cur.getString(2),
                    primaryColor      = cur.getString(3),
                    bgColor           = cur.getString(4),
                    textColor         = cur.getString(5),
                    headerTitle       = cur.getString(6),
                    headerSubtitle    = cur.getString(7),
                    bodyText          = cur.getString(8),
                    heroImageUrl      = cur.getString(9),
                    heroImageAlt      = cur.getString(10),
                    ctaText           = cur.getString(11),
                    ctaUrl            = cur.getString(12),
                    ctaStyle          = cur.getString(13),
                    bulletPoints      = cur.getString(14),
                    highlightText     = cur.getString(15),
                    highlightBgColor  = cur.getString(16),
                    dividerText       = cur.getString(17),
                    secondaryText     = cur.getString(18),
                    footerText        = cur.getString(19),
                    footerLinks       = cur.getString(20),
                    criadoEm          = cur.getString(21)
                ))
            }
        }
        return result
    }

    /**
     * An id of 0 inserts and returns the new id; any other id updates and returns it unchanged.
     * criado_em is set to now on both paths, so editing a template moves it to the top of
     * getEmailTemplates.
     */
    fun saveEmailTemplate(t: EmailTemplate): Long {
        val values = ContentValues().apply {
            put("titulo",            t.titulo)
            put("layout_style",      t.layoutStyle)
            put("primary_color",     t.primaryColor)
            put("bg_color",          t.bgColor)
            put("text_color",        t.textColor)
            put("header_title",      t.headerTitle)
            put("header_subtitle",   t.headerSubtitle)
            put("body_text",         t.bodyText)
            put("hero_image_url",    t.heroImageUrl)
            put("hero_image_alt",    t.heroImageAlt)
            put("cta_text",          t.ctaText)
            put("cta_url",           t.ctaUrl)
            put("cta_style",         t.ctaStyle)
            put("bullet_points",     t.bulletPoints)
            put("highlight_text",    t.highlightText)
            put("highlight_bg_color",t.highlightBgColor)
            put("divider_text",      t.dividerText)
            put("secondary_text",    t.secondaryText)
            put("footer_text",       t.footerText)
            put("footer_links",      t.footerLinks)
            put("criado_em",         java.time.LocalDateTime.now().toString())
        }
        return if (t.id == 0L) {
            writableDatabase.insert("email_templates", null, values)
        } else {
            writableDatabase.update("email_templates", values, "id = ?", arrayOf(t.id.toString()))
            t.id
        }
    }

    /**
     * Returns the number of rows deleted.
     */
    fun deleteEmailTemplate(id: Long): Int =
        writableDatabase.delete("email_templates", "id = ?", arrayOf(id.toString()))


    // ================================================================
    // ORÇAMENTOS CRUD
    // ================================================================

    fun getTodosOrcamentos(): List<Orcamento> {
        val list = mutableListOf<Orcamento>()
        // Newest first by creation time.
        readableDatabase.rawQuery(
            "SELECT * FROM orcamentos ORDER BY data_criacao DESC", null).use {
            while (it.moveToNext()) list.add(cursorToOrcamento(it))
        }
        return list
    }

    fun getOrcamentosDoCliente(phone: String): List<Orcamento> {
        val list = mutableListOf<Orcamento>()
        // Matches the stored cliente_phone text exactly.
        readableDatabase.rawQuery(
            "SELECT * FROM orcamentos WHERE cliente_phone = ? ORDER BY data_criacao DESC",
            arrayOf(phone)).use {
            while (it.moveToNext()) list.add(cursorToOrcamento(it))
        }
        return list
    }

    /**
     * Runs two extra queries per quote, item count and latest event, so n quotes cost 1 + 2n
     * queries.
     */
    fun getOrcamentosResumidos(): List<OrcamentoResumo> {
        return getTodosOrcamentos().map { orc ->
            val numItens = readableDatabase.rawQuery(
                "SELECT COUNT(*) FROM orcamento_itens WHERE orcamento_id = ?",
                arrayOf(orc.id.toString())).use { c -> if (c.moveToFirst()) c.getInt(0) else 0 }

            // The latest event is the one with the largest data_evento text; "" when the quote has
            // none.
            val ultimoEvento = readableDatabase.rawQuery(
                "SELECT conteudo FROM orcamento_eventos WHERE orcamento_id = ? ORDER BY data_evento DESC LIMIT 1",
                arrayOf(orc.id.toString())).use { c -> if (c.moveToFirst()) c.getString(0) ?: "" else "" }

            OrcamentoResumo(orc, numItens, ultimoEvento)
        }
    }

    fun deletarOrcamento(id: Long) {
        // Child rows go first so that no event, item or follow-up is left pointing at a deleted
        // order. Nothing wraps the deletes in a transaction, so a failure part way leaves the
        // earlier deletes in place.
        if (tabelaExiste(writableDatabase, TABLE_ORCAMENTO_FOLLOWUPS)) getFollowUpsOrcamento(id).forEach { eliminarFollowUpOrcamento(it.id) }
        // Follow-ups go first through eliminarFollowUpOrcamento so that each linked agenda event
        // is deleted too; other agenda events made for the quote, such as creation and state
        // changes, are not deleted.
        writableDatabase.delete("orcamento_eventos", "orcamento_id = ?", arrayOf(id.toString()))
        writableDatabase.delete("orcamento_itens",   "orcamento_id = ?", arrayOf(id.toString()))
        // The quote row goes last.
        writableDatabase.delete("orcamentos",         "id = ?",           arrayOf(id.toString()))
    }

    private fun cursorToOrcamento(c: Cursor): Orcamento {
        // Columns are found by name, so the mapping works with SELECT * whatever the physical
        // column order; NULL text becomes "".
        fun col(name: String) = c.getString(c.getColumnIndexOrThrow(name)) ?: ""
        fun dbl(name: String) = c.getDouble(c.getColumnIndexOrThrow(name))
        return Orcamento(
            id              = c.getLong(c.getColumnIndexOrThrow("id")),
            numeroOrcamento = col("numero_orcamento"),
            titulo          = col("titulo"),
            clientePhone    = col("cliente_phone"),
            clienteNome     = col("cliente_nome"),
            clienteEmail    = col("cliente_email"),
            estado          = EstadoOrcamento.fromString(col("estado")),
            total           = dbl("total"),
            desconto        = dbl("desconto"),
            descontoTipo    = col("desconto_tipo"),
            iva             = dbl("iva"),
            moeda           = col("moeda"),
            notasInternas   = col("notas_internas"),
            notasCliente    = col("notas_cliente"),
            dataValidade    = col("data_validade"),
            dataCriacao     = col("data_criacao"),
            dataEnvio       = col("data_envio"),
            dataAtualizacao = col("data_atualizacao")
        )
    }

    // ================================================================
    // ITENS DE ORÇAMENTO CRUD
    // ================================================================

    fun guardarItensOrcamento(orcamentoId: Long, itens: List<OrcamentoItem>) {
        // Replaces the whole item list: existing items are deleted and the given ones inserted
        // with ordem set to their list index. The quote's total is not updated here;
        // recalcularTotalOrcamento does that.
        val db = writableDatabase
        db.delete("orcamento_itens", "orcamento_id = ?", arrayOf(orcamentoId.toString()))
        itens.forEachIndexed { idx, item ->
            val values = ContentValues().apply {
                put("orcamento_id",   orcamentoId)
                put("descricao",      item.descricao)
                put("quantidade",     item.quantidade)
                put("preco_unitario", item.precoUnitario)
                // The item total is recomputed as quantity times unit price, so the item's own
                // total field is not stored; example: 2 × 12.5 stores 25.0.
                put("total",          item.quantidade * item.precoUnitario)
                put("unidade",        item.unidade)
                put("ordem",          idx)
            }
            db.insert("orcamento_itens", null, values)
        }
    }

    fun getItensOrcamento(orcamentoId: Long): List<OrcamentoItem> {
        val list = mutableListOf<OrcamentoItem>()
        // Sorted by ordem, which reproduces the order given to guardarItensOrcamento.
        readableDatabase.rawQuery(
            "SELECT id, orcamento_id, descricao, quantidade, preco_unitario, total, unidade, ordem " +
                    "FROM orcamento_itens WHERE orcamento_id = ? ORDER BY ordem ASC",
            arrayOf(orcamentoId.toString())).use { c ->
            while (c.moveToNext()) {
                list.add(OrcamentoItem(
                    id           = c.getLong(0),
                    orcamentoId  = c.getLong(1),
                    descricao    = c.getString(2) ?: "",
                    quantidade   = c.getDouble(3),
                    precoUnitario= c.getDouble(4),
                    total        = c.getDouble(5),
                    unidade      = c.getString(6) ?: "",
                    ordem        = c.getInt(7)
                ))
            }
        }
        return list
    }

    /**
     * Subtotal comes from quantity times price of each item, then the discount, then IVA. Example:
     * 2 × 50 + 1 × 100 = 200; a 10 percentagem discount gives 180; IVA 23 gives 221.4. With
     * descontoTipo of anything else, desconto is taken as a fixed amount, so 20 gives 180 and also
     * 221.4.
     */
    fun recalcularTotalOrcamento(orcamentoId: Long) {
        // Unknown quote: returns without writing.
        val orc = getOrcamento(orcamentoId) ?: return
        val itens = getItensOrcamento(orcamentoId)
        val subtotal = itens.sumOf { it.quantidade * it.precoUnitario }
        val comDesconto = when (orc.descontoTipo) {
            "percentagem" -> subtotal - (subtotal * orc.desconto / 100)
            else          -> subtotal - orc.desconto
        }
        val comIva = comDesconto + (comDesconto * orc.iva / 100)
        val values = ContentValues().apply {
            put("total",          comIva)
            put("data_atualizacao", LocalDateTime.now().toString())
        }
        writableDatabase.update("orcamentos", values, "id = ?", arrayOf(orcamentoId.toString()))
    }

    // ================================================================
    // EVENTOS DE ORÇAMENTO CRUD
    // ================================================================

    fun adicionarEventoOrcamento(evento: OrcamentoEvento): Long {
        val values = ContentValues().apply {
            put("orcamento_id", evento.orcamentoId)
            put("tipo",         evento.tipo.name)
            put("conteudo",     evento.conteudo)
            put("autor",        evento.autor)
            put("metadata",     evento.metadata)
            put("data_evento",  evento.dataEvento.ifBlank { LocalDateTime.now().toString() })
        }
        return writableDatabase.insert("orcamento_eventos", null, values)
    }

    fun getEventosOrcamento(orcamentoId: Long): List<OrcamentoEvento> {
        val list = mutableListOf<OrcamentoEvento>()
        // Oldest first, which makes the list a chronological timeline.
        readableDatabase.rawQuery(
            "SELECT id, orcamento_id, tipo, conteudo, autor, metadata, data_evento " +
                    "FROM orcamento_eventos WHERE orcamento_id = ? ORDER BY data_evento ASC",
            arrayOf(orcamentoId.toString())).use { c ->
            while (c.moveToNext()) {
                list.add(OrcamentoEvento(
                    id          = c.getLong(0),
                    orcamentoId = c.getLong(1),
                    tipo        = TipoEventoOrcamento.values().firstOrNull { it.name == c.getString(2) }
                        ?: TipoEventoOrcamento.OUTRO,
                    conteudo    = c.getString(3) ?: "",
                    autor       = c.getString(4) ?: "utilizador",
                    metadata    = c.getString(5) ?: "",
                    dataEvento  = c.getString(6) ?: ""
                ))
            }
        }
        return list
    }

    /**
     * Returns the number of rows deleted.
     */
    fun deletarEventoOrcamento(id: Long): Int =
        writableDatabase.delete("orcamento_eventos", "id = ?", arrayOf(id.toString()))

    // ================================================================
    // KPIs ORÇAMENTOS
    // ================================================================

    fun countOrcamentosPorEstado(): Map<EstadoOrcamento, Int> {
        // Only states that occur appear as keys; a state with no quotes is absent rather than 0.
        val map = mutableMapOf<EstadoOrcamento, Int>()
        readableDatabase.rawQuery(
            "SELECT estado, COUNT(*) FROM orcamentos GROUP BY estado", null).use { c ->
            while (c.moveToNext()) {
                map[EstadoOrcamento.fromString(c.getString(0))] = c.getInt(1)
            }
        }
        return map
    }

    fun getTotalOrcamentosAprovados(): Double {
        val c = readableDatabase.rawQuery(
            "SELECT COALESCE(SUM(total), 0) FROM orcamentos WHERE estado = 'APROVADO'", null)
        val total = if (c.moveToFirst()) c.getDouble(0) else 0.0
        c.close()
        return total
    }

    fun getTotalOrcamentosPendentes(): Double {
        val c = readableDatabase.rawQuery(
            "SELECT COALESCE(SUM(total), 0) FROM orcamentos WHERE estado IN ('PENDENTE','ENVIADO')", null)
        val total = if (c.moveToFirst()) c.getDouble(0) else 0.0
        c.close()
        return total
    }

    // ================================================================
    // PRODUTOS — Categorias
    // ================================================================

    fun getProdutoCategorias(): MutableList<ProdutoCategoria> {
        val list = mutableListOf<ProdutoCategoria>()
        // Sorted by name.
        readableDatabase.rawQuery("SELECT id, nome, cor FROM produto_categorias ORDER BY nome", null).use { c ->
            while (c.moveToNext()) {
                list.add(ProdutoCategoria(c.getLong(0), c.getString(1), c.getString(2)))
            }
        }
        return list
    }

    /**
     * An id of 0 inserts; a duplicate name breaks the UNIQUE constraint, and insert then returns
     * -1. Any other id updates and returns it unchanged.
     */
    fun saveProdutoCategoria(cat: ProdutoCategoria): Long {
        val values = ContentValues().apply {
            put("nome", cat.nome)
            put("cor",  cat.cor)
        }
        return if (cat.id == 0L) {
            writableDatabase.insert("produto_categorias", null, values)
        } else {
            writableDatabase.update("produto_categorias", values, "id = ?", arrayOf(cat.id.toString()))
            cat.id
        }
    }

    fun deleteProdutoCategoria(id: Long) {
        // Move produtos para a categoria id=1
        val upd = ContentValues().apply { put("categoria_id", 1L) }
        // Products are moved before the category is deleted, so none is left pointing at the
        // removed id.
        writableDatabase.update("produtos", upd, "categoria_id = ?", arrayOf(id.toString()))
        writableDatabase.delete("produto_categorias", "id = ?", arrayOf(id.toString()))
    }

    // ================================================================
    // PRODUTOS — CRUD
    // ================================================================

    fun getTodosProdutos(apenasAtivos: Boolean = false): MutableList<Produto> {
        val list = mutableListOf<Produto>()
        // Only a constant is interpolated into the SQL; no caller text reaches the query here.
        val where = if (apenasAtivos) "WHERE p.ativo = 1" else ""
        // The LEFT JOIN keeps products whose category row is missing; COALESCE names them 'Geral'.
        // SQLite sorts NULL category names first.
        readableDatabase.rawQuery(
            """SELECT p.id, p.referencia, p.categoria_id, COALESCE(cat.nome,'Geral'),
               p.nome, p.preco, p.notas, p.ativo
               FROM produtos p
               LEFT JOIN produto_categorias cat ON cat.id = p.categoria_id
               $where ORDER BY cat.nome, p.nome""", null).use { c ->
            while (c.moveToNext()) {
                list.add(Produto(
                    id           = c.getLong(0),
                    referencia   = c.getString(1) ?: "",
                    categoriaId  = c.getLong(2),
                    categoriaNome = c.getString(3) ?: "Geral",
                    nome         = c.getString(4) ?: "",
                    preco        = c.getDouble(5),
                    notas        = c.getString(6) ?: "",
                    ativo        = c.getInt(7) == 1
                ))
            }
        }
        return list
    }

    fun getProduto(id: Long): Produto? {
        // The same projection as getTodosProdutos, for one id; the cursor is closed manually.
        val c = readableDatabase.rawQuery(
            """SELECT p.id, p.referencia, p.categoria_id, COALESCE(cat.nome,'Geral'),
               p.nome, p.preco, p.notas, p.ativo
               FROM produtos p
               LEFT JOIN produto_categorias cat ON cat.id = p.categoria_id
               WHERE p.id = ?""", arrayOf(id.toString()))
        val produto = if (c.moveToFirst()) Produto(
            id = c.getLong(0), referencia = c.getString(1) ?: "",
            categoriaId = c.getLong(2), categoriaNome = c.getString(3) ?: "Geral",
            nome = c.getString(4) ?: "", preco = c.getDouble(5),
            notas = c.getString(6) ?: "", ativo = c.getInt(7) == 1
        ) else null
        c.close()
        return produto
    }

    /**
     * Same rule as the other save methods: id 0 inserts and returns the new id, any other id
     * updates and returns it.
     */
    fun saveProduto(p: Produto): Long {
        val values = ContentValues().apply {
            put("referencia",  p.referencia)
            put("categoria_id",p.categoriaId)
            put("nome",        p.nome)
            put("preco",       p.preco)
            put("notas",       p.notas)
            put("ativo",       if (p.ativo) 1 else 0)
        }
        return if (p.id == 0L) {
            writableDatabase.insert("produtos", null, values)
        } else {
            writableDatabase.update("produtos", values, "id = ?", arrayOf(p.id.toString()))
            p.id
        }
    }

    /**
     * Returns the number of rows deleted.
     */
    fun deleteProduto(id: Long): Int =
        writableDatabase.delete("produtos", "id = ?", arrayOf(id.toString()))
    // ── Produtos / Serviços ──────────────────────────────────────────────────

    fun importarProdutosCSV(linhas: List<Map<String, String>>): Pair<Int, Int> {
        // Rows are header-to-value maps; each field tries several header names in order.
        // Categories are matched case-insensitively, created on first sight and cached. Returns
        // (imported, failed).
        ensureProdutosTables()
        // Keyed by lowercased name, so "Peças" and "peças" resolve to one category id.
        val categorias = getProdutoCategorias().associateBy { it.nome.lowercase() }.mapValues { it.value.id }.toMutableMap()
        var ok = 0; var err = 0
        for (linha in linhas) {
            try {
                // Categoria
                val catNome = (linha["tipo"] ?: linha["categoria"] ?: "Geral").trim()
                // getOrPut stores the new id in the cache, so later rows with the same category do
                // not insert it again.
                val catId = categorias.getOrPut(catNome.lowercase()) {
                    saveProdutoCategoria(ProdutoCategoria(nome = catNome))
                }
                val ref   = linha["referencia"] ?: linha["ref"] ?: ""
                // A row with no name column is skipped by continue and counted in neither result.
                val nome  = linha["nome"] ?: linha["produto"] ?: linha["name"] ?: continue
                // A comma becomes a dot: "12,50" parses as 12.5; "1.234,50" becomes "1.234.50",
                // does not parse and falls back to 0.0.
                val preco = (linha["preco"] ?: linha["price"] ?: linha["preço"] ?: "0")
                    .replace(",", ".").toDoubleOrNull() ?: 0.0
                val notas = linha["notas"] ?: linha["notes"] ?: ""
                saveProduto(Produto(referencia = ref, categoriaId = catId, nome = nome, preco = preco, notas = notas, ativo = true))
                ok++
            } catch (_: Exception) { err++ }
        }
        return ok to err
    }

    fun pesquisarProdutos(query: String): List<Produto> {
        // A blank query returns every active product instead of running LIKE.
        if (query.isBlank()) return getTodosProdutos(true)
        // The trimmed query is wrapped in % for a substring match on name, reference and category
        // name; only active products are returned.
        val q = "%${query.trim()}%"
        return readableDatabase.rawQuery(
            """SELECT p.id, p.referencia, p.categoria_id, COALESCE(cat.nome,'Geral'),
               p.nome, p.preco, p.notas, p.ativo
               FROM produtos p
               LEFT JOIN produto_categorias cat ON cat.id = p.categoria_id
               WHERE p.ativo = 1 AND (p.nome LIKE ? OR p.referencia LIKE ? OR cat.nome LIKE ?)
               ORDER BY p.nome""",
            arrayOf(q, q, q)
        ).use { c ->
            val list = mutableListOf<Produto>()
            while (c.moveToNext()) list.add(Produto(
                c.getLong(0), c.getString(1) ?: "", c.getLong(2),
                c.getString(3) ?: "Geral", c.getString(4) ?: "",
                c.getDouble(5), c.getString(6) ?: "", c.getInt(7) == 1
            ))
            list
        }
    }

    fun criarEventoAgendaParaOrcamento(
        orcamento: Orcamento,
        tipoEvento: String,
        notas: String,
        dataHora: String = java.time.LocalDateTime.now().toString()
    ): Long {
        // The agenda table is ensured first, because quote code may run on a file that never
        // opened the agenda screen.
        ensureEventsTable()
        // The event ends at the same moment it starts.
        return saveEvent(
            AgendaEvent(
                phone = orcamento.clientePhone,
                contactName = orcamento.clienteNome,
                eventType = tipoEvento,
                startAt = dataHora,
                endAt = dataHora,
                notes = notas
            )
        )
    }

    fun criarFollowUpAgendaOrcamento(orcamento: Orcamento, diasApos: Int = 3): Long {
        // now plus diasApos days at 09:00 with seconds cleared; the default of 3 matches the
        // follow-up made when a quote is sent.
        val dataFollowUp = try {
            java.time.LocalDateTime.now()
                .plusDays(diasApos.toLong())
                .withHour(9)
                .withMinute(0)
                .withSecond(0)
                .toString()
        } catch (_: Exception) {
            // If the date arithmetic throws, the follow-up falls back to the current time.
            java.time.LocalDateTime.now().toString()
        }
        // The note names the quote by its title, or by the client name when the title is blank.
        val referencia = orcamento.titulo.ifBlank { orcamento.clienteNome }
        return criarEventoAgendaParaOrcamento(
            orcamento = orcamento,
            tipoEvento = "Follow-up Orçamento",
            notas = "Follow-up do orçamento ${orcamento.numeroOrcamento} ($referencia). Total: ${"%.2f".format(orcamento.total)} ${orcamento.moeda}",
            dataHora = dataFollowUp
        )
    }

    // ── Filtragem de contactos ─────────────────────────────────

    fun getClientesFiltrados(
        csvFilters: List<Triple<String,String,String>>,
        columnTypes: Map<String,String>,
        birthDateColumns: Map<String,Boolean>,
        statusIds: Set<Long>,
        tags: Set<String>,
        selecionarTodos: Boolean
    ): List<Map<String,String>> {
        // Three filters are combined with AND: status ids, tags (a contact must carry every
        // selected tag) and column filters. Empty status and tag sets leave those filters off,
        // which is why they are null rather than empty.
        val db = this.readableDatabase
        // Filtro por status
        val statusPhones: Set<String>? = if (statusIds.isNotEmpty()) {
            // One ? per id, bound as strings, so the IN list needs no string building from values.
            val placeholders = statusIds.joinToString(",") { "?" }
            val c = db.rawQuery("SELECT phone_number FROM clientes WHERE status_id IN ($placeholders)",
                statusIds.map { it.toString() }.toTypedArray())
            val s = mutableSetOf<String>()
            while (c.moveToNext()) s.add(c.getString(0))
            c.close(); s
        } else null
        // Filtro por tags
        val tagPhones: Set<String>? = if (tags.isNotEmpty()) {
            // Contactos que têm TODAS as tags selecionadas
            var result: Set<String>? = null
            for (tag in tags) {
                val c = db.rawQuery("SELECT phone FROM contact_tags WHERE tag = ?", arrayOf(tag))
                val s = mutableSetOf<String>()
                while (c.moveToNext()) s.add(c.getString(0))
                c.close()
                // Intersection across tags: a gives {p1, p2} and b gives {p2, p3}, leaving {p2};
                // tags are compared exactly, so they must be lowercased like addTag stores them.
                result = result?.intersect(s) ?: s
            }
            // Only reached with at least one tag, so result is already set; the fallback keeps the
            // type non-null.
            result ?: emptySet()
        } else null
        // Query base
        val c = db.rawQuery("SELECT * FROM clientes", null)
        val resultados = mutableListOf<Map<String,String>>()
        while (c.moveToNext()) {
            val row = mutableMapOf<String,String>()
            for (i in 0 until c.columnCount) row[c.getColumnName(i)] = c.getString(i) ?: ""
            // Skips every row only when clientes has no phone_number column.
            val phone = row["phone_number"] ?: continue
            // Filtro status
            if (statusPhones != null && phone !in statusPhones) continue
            // Filtro tags
            if (tagPhones != null && phone !in tagPhones) continue
            // Com selecionarTodos ou sem filtros, ignora os filtros de coluna
            if (selecionarTodos || csvFilters.isEmpty()) {
                // Status and tag filters have already been applied above, so only the column
                // filters are skipped here.
                resultados.add(row); continue
            }
            // Aplica filtros por coluna (lógica AND entre filtros)
            val passaTodos = csvFilters.all { (coluna, operador, valor) ->
                val valorCel = row[coluna] ?: return@all false
                // A column marked as a birth date becomes an age filter; example: a date 30 years
                // and 2 months ago gives age 30, which passes "> 29" and fails "> 30".
                val tipo = if (birthDateColumns[coluna] == true) "idade" else columnTypes[coluna] ?: "text"
                when (tipo) {
                    "number", "idade" -> {
                        // Age is whole years from Period.between to today; other numeric columns
                        // are parsed as Double, and a failed parse fails the filter.
                        val num = if (tipo == "idade") {
                            val d = parseDataFlexible(valorCel) ?: return@all false
                            java.time.Period.between(d, java.time.LocalDate.now()).years.toDouble()
                        } else valorCel.toDoubleOrNull() ?: return@all false
                        when (operador) {
                            ">"       -> { val t = valor.toDoubleOrNull() ?: return@all false; num > t }
                            "<"       -> { val t = valor.toDoubleOrNull() ?: return@all false; num < t }
                            "="       -> { val t = valor.toDoubleOrNull() ?: return@all false; num == t }
                            "between" -> {
                                val parts = valor.split(",")
                                if (parts.size != 2) return@all false
                                val t1 = parts[0].toDoubleOrNull() ?: return@all false
                                val t2 = parts[1].toDoubleOrNull() ?: return@all false
                                // Inclusive at both ends: "18,30" keeps ages 18 and 30.
                                num in t1..t2
                            }
                            else -> false
                        }
                    }
                    "date" -> {
                        // Dates compare as LocalDate: ">" and "<" are strict, "=" means the same
                        // day.
                        val d = parseDataFlexible(valorCel) ?: return@all false
                        val parts = valor.split(",")
                        val v1 = parseDataFlexible(parts[0]) ?: return@all false
                        when (operador) {
                            ">"       -> d.isAfter(v1)
                            "<"       -> d.isBefore(v1)
                            "="       -> d == v1
                            "between" -> {
                                val v2 = parseDataFlexible(parts.getOrNull(1) ?: return@all false) ?: return@all false
                                // Between is inclusive at both ends; a missing or unparseable
                                // second date fails the filter.
                                !d.isBefore(v1) && !d.isAfter(v2)
                            }
                            else -> false
                        }
                    }
                    else -> valorCel.contains(valor, ignoreCase = true)
                }
            }
            if (passaTodos) resultados.add(row)
        }
        c.close()
        return resultados
    }

    fun getFiltrosDaCampanhaCompleto(campanhaId: Long): List<FiltroCompleto> {
        val db = this.readableDatabase
        // Returns the saved filters with their types, in the order SQLite returns the rows.
        val cursor = db.rawQuery(
            "SELECT coluna, operador, valor, tipo FROM campanha_filtros WHERE campanha_id = ?",
            arrayOf(campanhaId.toString())
        )
        val list = mutableListOf<FiltroCompleto>()
        while (cursor.moveToNext()) {
            list.add(FiltroCompleto(
                coluna   = cursor.getString(0),
                operador = cursor.getString(1),
                valor    = cursor.getString(2),
                tipo     = cursor.getString(3)
            ))
        }
        cursor.close()
        return list
    }

    // ── Notas avulsas da aplicação (App Notes) ─────────────────────────────

    fun addAppNote(entityType: String, entityKey: String, title: String, note: String): Long {
        val db = this.writableDatabase
        // The table is ensured on every call, so notes work on files that never ran the version 22
        // step.
        createAppNotesTable(db)
        val now = java.time.LocalDateTime.now().toString()
        val values = ContentValues().apply {
            put("entity_type", entityType)
            put("entity_key", entityKey)
            put("title", title)
            put("note", note)
            put("created_at", now)
            put("updated_at", now)
        }
        // Both timestamps start equal, and the insert returns the new id or -1.
        return db.insert("app_notes", null, values)
    }

    fun deleteAppNote(id: Long): Boolean {
        val db = this.writableDatabase
        createAppNotesTable(db)
        // True only when a row was actually deleted.
        return db.delete("app_notes", "id = ?", arrayOf(id.toString())) > 0
    }
    fun getAppNotes(entityType: String? = null, entityKey: String? = null): List<AppNote> {
        // writableDatabase is opened so the table can be created if missing; the query itself runs
        // on readableDatabase.
        val db = this.writableDatabase
        createAppNotesTable(db)
        val where = mutableListOf<String>()
        val args = mutableListOf<String>()

        // A null or blank filter is left out, so (null, null) returns every note and ("client",
        // null) filters by type only.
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
            // The id tie-breaker keeps the order stable for notes that share an updated_at.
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
        // Checklist tables are ensured on each call for the same reason as app notes.
        createAppNoteListsTables(db)
        val now = LocalDateTime.now().toString()
        val cv = ContentValues().apply {
            put("title", title)
            put("entity_type", entityType)
            put("entity_key", entityKey)
            put("created_at", now)
            put("updated_at", now)
            put("completed", 0)
        }
        // A new list starts not completed and with no items.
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

        // Blank filters are dropped like in getAppNotes, so no arguments return every list.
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
            // Item changes bump the list's updated_at, so lists with recent activity come first.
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
        // The list state is refreshed after the insert: adding an unchecked item to a completed
        // list makes it incomplete again.
        val id = writableDatabase.insert("app_note_list_items", null, cv)
        refreshNoteListCompletedState(listId)
        return id
    }

    fun getNoteListItems(listId: Long): List<AppNoteListItem> {
        val db = this.writableDatabase
        createAppNoteListsTables(db)
        val result = mutableListOf<AppNoteListItem>()
        // Ordered by id, so items appear in the order they were added.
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
        // list_id is read before the update so the list's state can be refreshed; an unknown item
        // yields 0, the update matches nothing and no refresh happens.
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
        // Read before the delete, because the row and its list_id are gone afterwards.
        val listId = this.readableDatabase.rawQuery(
            "SELECT list_id FROM app_note_list_items WHERE id = ?",
            arrayOf(itemId.toString())
        ).use { c -> if (c.moveToFirst()) c.getLong(0) else 0L }

        writableDatabase.delete("app_note_list_items", "id = ?", arrayOf(itemId.toString()))
        if (listId > 0L) refreshNoteListCompletedState(listId)
    }

    fun deleteNoteList(listId: Long): Boolean {
        val db = this.writableDatabase
        createAppNoteListsTables(db)
        // Items are deleted explicitly before the list, without relying on the cascade clause; the
        // result reports whether the list row existed.
        writableDatabase.delete("app_note_list_items", "list_id = ?", arrayOf(listId.toString()))
        return writableDatabase.delete("app_note_lists", "id = ?", arrayOf(listId.toString())) > 0
    }

    private fun refreshNoteListCompletedState(listId: Long) {
        val total = this.readableDatabase.rawQuery(
            "SELECT COUNT(*) FROM app_note_list_items WHERE list_id = ?",
            arrayOf(listId.toString())
        ).use { c -> if (c.moveToFirst()) c.getInt(0) else 0 }

        val checked = this.readableDatabase.rawQuery(
            "SELECT COUNT(*) FROM app_note_list_items WHERE list_id = ? AND checked = 1",
            arrayOf(listId.toString())
        ).use { c -> if (c.moveToFirst()) c.getInt(0) else 0 }

        // Completed means at least one item and all of them checked: 3 of 3 gives 1, 2 of 3 gives
        // 0, and an empty list gives 0.
        val completed = if (total > 0 && total == checked) 1 else 0
        val cv = ContentValues().apply {
            put("completed", completed)
            // updated_at is bumped on every refresh, even when completed does not change.
            put("updated_at", LocalDateTime.now().toString())
        }
        writableDatabase.update("app_note_lists", cv, "id = ?", arrayOf(listId.toString()))
    }

    // -------------------------
    // PESQUISA PARA NOTAS
    // -------------------------

    fun searchClientsForNotes(query: String): List<Map<String, String>> {
        // An empty query becomes "%%", which matches any non-NULL value, so the first 50 clients
        // by name come back.
        val q = "%${query.trim()}%"
        val out = mutableListOf<Map<String, String>>()
        val db = this.readableDatabase
        // Email is searched and shown only when the column exists, and each branch binds the
        // number of arguments its SQL expects.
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
                // Every search helper returns the same map shape, and entity_key for a client is
                // its phone, the key under which notes attach to a client.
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
        // Returns an empty list when the quotes table does not exist yet.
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

    fun searchProductsForNotes(query: String): List<Map<String, String>> {
        val db = readableDatabase
        // Returns an empty list when the products table does not exist yet.
        if (!tabelaExiste(db, "produtos")) return emptyList()
        val search = "%${query.trim()}%"
        val results = mutableListOf<Map<String, String>>()
        db.rawQuery(
            """
            SELECT id, COALESCE(nome,''), COALESCE(referencia,''), COALESCE(preco,0)
            FROM produtos
            WHERE nome LIKE ? OR referencia LIKE ?
            ORDER BY nome
            LIMIT 50
            """.trimIndent(),
            arrayOf(search, search)
        ).use { c ->
            while (c.moveToNext()) {
                val id = c.getLong(0)
                val nome = c.getString(1) ?: ""
                // takeIf drops a blank reference, so listOfNotNull leaves it out of the subtitle.
                val ref = c.getString(2)?.takeIf { it.isNotBlank() }
                val preco = c.getDouble(3)
                results.add(
                    mapOf(
                        "id" to id.toString(),
                        "title" to nome,
                        "subtitle" to listOfNotNull(ref, "€ %.2f".format(preco)).joinToString(" · "),
                        "entity_key" to id.toString()
                    )
                )
            }
        }
        return results
    }
    // ==========================================
    // RSVP
    // ==========================================

    fun createRsvp(
        name: String,
        eventDate: String,
        sendSms: Boolean,
        sendEmail: Boolean,
        smsMessage: String,
        emailSubject: String,
        emailMessage: String
    ): Long {
        val db = writableDatabase
        // The RSVP tables are ensured first, then one row is inserted with the flags stored as 0
        // or 1.
        createRsvpTables(db)
        val values = ContentValues().apply {
            put("name", name)
            put("event_date", eventDate)
            put("send_sms", if (sendSms) 1 else 0)
            put("send_email", if (sendEmail) 1 else 0)
            put("message_sms", smsMessage)
            put("subject_email", emailSubject)
            put("message_email", emailMessage)
            put("created_at", java.time.LocalDateTime.now().toString())
        }
        return db.insert(TABLE_RSVPS, null, values)
    }

    fun addRsvpParticipant(
        rsvpId: Long,
        clientPhone: String,
        clientName: String,
        clientEmail: String,
        smsSent: Boolean,
        emailSent: Boolean
    ): Long {
        val db = writableDatabase
        // CONFLICT_REPLACE below works on UNIQUE(rsvp_id, client_phone): adding the same phone
        // again deletes the old row and inserts a new one with a new id, pending status and fresh
        // flags; the old row's values are not carried over.
        createRsvpTables(db)
        val values = ContentValues().apply {
            put("rsvp_id", rsvpId)
            put("client_phone", clientPhone)
            put("client_name", clientName)
            put("client_email", clientEmail)
            put("sms_sent", if (smsSent) 1 else 0)
            put("email_sent", if (emailSent) 1 else 0)
            put("responded", 0)
            put("response_status", "pending")
            put("response_text", "")
            put("created_at", java.time.LocalDateTime.now().toString())
        }
        return db.insertWithOnConflict(TABLE_RSVP_PARTICIPANTS, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun getAllRsvps(): List<Rsvp> {
        // The RSVP tables are ensured before the query, so a file without them returns an empty
        // list.
        val db = writableDatabase
        createRsvpTables(db)
        val results = mutableListOf<Rsvp>()
        db.rawQuery(
            """
            SELECT id, name, event_date, send_sms, send_email, message_sms, subject_email, message_email, created_at
            FROM $TABLE_RSVPS
            ORDER BY created_at DESC, id DESC
            """.trimIndent(),
            null
        ).use { cursor ->
            while (cursor.moveToNext()) {
                results.add(
                    Rsvp(
                        id = cursor.getLong(0),
                        name = cursor.getString(1) ?: "",
                        eventDate = cursor.getString(2) ?: "",
                        sendSms = cursor.getInt(3) == 1,
                        sendEmail = cursor.getInt(4) == 1,
                        smsMessage = cursor.getString(5) ?: "",
                        emailSubject = cursor.getString(6) ?: "",
                        emailMessage = cursor.getString(7) ?: "",
                        createdAt = cursor.getString(8) ?: ""
                    )
                )
            }
        }
        return results
    }

    fun getRsvpsFiltered(nameQuery: String = "", dateQuery: String = ""): List<Rsvp> {
        val db = writableDatabase
        createRsvpTables(db)
        val where = mutableListOf<String>()
        val args = mutableListOf<String>()

        // Name and date queries are substring LIKE matches, combined with AND; both blank returns
        // every RSVP.
        if (nameQuery.isNotBlank()) {
            where.add("name LIKE ?")
            args.add("%${nameQuery.trim()}%")
        }
        if (dateQuery.isNotBlank()) {
            where.add("event_date LIKE ?")
            args.add("%${dateQuery.trim()}%")
        }

        val sql = buildString {
            append("SELECT id, name, event_date, send_sms, send_email, message_sms, subject_email, message_email, created_at\n")
            append("FROM $TABLE_RSVPS")
            if (where.isNotEmpty()) {
                append(" WHERE ")
                append(where.joinToString(" AND "))
            }
            // event_date sorts as text, so the order is by date only if all dates share one
            // format.
            append(" ORDER BY event_date DESC, created_at DESC, id DESC")
        }

        val results = mutableListOf<Rsvp>()
        db.rawQuery(sql, args.toTypedArray()).use { cursor ->
            while (cursor.moveToNext()) {
                results.add(
                    Rsvp(
                        id = cursor.getLong(0),
                        name = cursor.getString(1) ?: "",
                        eventDate = cursor.getString(2) ?: "",
                        sendSms = cursor.getInt(3) == 1,
                        sendEmail = cursor.getInt(4) == 1,
                        smsMessage = cursor.getString(5) ?: "",
                        emailSubject = cursor.getString(6) ?: "",
                        emailMessage = cursor.getString(7) ?: "",
                        createdAt = cursor.getString(8) ?: ""
                    )
                )
            }
        }
        return results
    }

    fun getRsvpStats(rsvpId: Long): RsvpStats {
        val db = writableDatabase
        createRsvpTables(db)
        // One aggregate row per RSVP: yes, no and maybe match the lowercase status exactly, as
        // updateRsvpParticipantResponse stores it; pending also counts NULL or ''; responded
        // counts the flag. Example: 5 rows with 2 yes, 1 no, 2 pending give (5, 2, 1, 0, 2, 3).
        db.rawQuery(
            """
            SELECT
                COUNT(*) AS total,
                SUM(CASE WHEN response_status = 'yes' THEN 1 ELSE 0 END) AS yes_count,
                SUM(CASE WHEN response_status = 'no' THEN 1 ELSE 0 END) AS no_count,
                SUM(CASE WHEN response_status = 'maybe' THEN 1 ELSE 0 END) AS maybe_count,
                SUM(CASE WHEN response_status = 'pending' OR response_status IS NULL OR response_status = '' THEN 1 ELSE 0 END) AS pending_count,
                SUM(CASE WHEN responded = 1 THEN 1 ELSE 0 END) AS responded_count
            FROM $TABLE_RSVP_PARTICIPANTS
            WHERE rsvp_id = ?
            """.trimIndent(),
            arrayOf(rsvpId.toString())
        ).use { cursor ->
            if (cursor.moveToFirst()) {
                return RsvpStats(
                    total = cursor.getInt(0),
                    yes = cursor.getInt(1),
                    no = cursor.getInt(2),
                    maybe = cursor.getInt(3),
                    pending = cursor.getInt(4),
                    responded = cursor.getInt(5)
                )
            }
        }
        return RsvpStats(0, 0, 0, 0, 0, 0)
    }

    fun getRsvpParticipants(rsvpId: Long): List<RsvpParticipant> {
        // The unfiltered form: every participant of the RSVP.
        return getRsvpParticipantsFiltered(rsvpId, searchQuery = "", responseFilter = "all")
    }

    fun getRsvpParticipantsFiltered(
        rsvpId: Long,
        searchQuery: String = "",
        responseFilter: String = "all"
    ): List<RsvpParticipant> {
        val db = writableDatabase
        createRsvpTables(db)
        val results = mutableListOf<RsvpParticipant>()
        val where = mutableListOf("rsvp_id = ?")
        val args = mutableListOf(rsvpId.toString())

        // "all" in any case or spacing turns the status filter off; any other value is lowercased
        // and matched exactly.
        val filter = responseFilter.trim().lowercase()
        if (filter != "all") {
            where.add("response_status = ?")
            args.add(filter)
        }

        // The search term is applied as a substring match on name, phone and email, bound three
        // times to match the three placeholders.
        if (searchQuery.isNotBlank()) {
            where.add("(client_name LIKE ? OR client_phone LIKE ? OR client_email LIKE ?)")
            val like = "%${searchQuery.trim()}%"
            args.add(like)
            args.add(like)
            args.add(like)
        }

        // response_status sorts alphabetically, so groups come out as maybe, no, pending, yes, and
        // then by name without case.
        val sql = """
            SELECT id, rsvp_id, client_phone, client_name, client_email, sms_sent, email_sent, responded, response_status, response_text, created_at
            FROM $TABLE_RSVP_PARTICIPANTS WHERE ${where.joinToString(" AND ")} ORDER BY response_status ASC, client_name COLLATE NOCASE ASC, client_phone ASC
        """.trimIndent()
        db.rawQuery(sql, args.toTypedArray()).use { cursor ->
            while (cursor.moveToNext()) {
                results.add(
                    RsvpParticipant(
                        id = cursor.getLong(0),
                        rsvpId = cursor.getLong(1),
                        clientPhone = cursor.getString(2) ?: "",
                        clientName = cursor.getString(3) ?: "",
                        clientEmail = cursor.getString(4) ?: "",
                        smsSent = cursor.getInt(5) == 1,
                        emailSent = cursor.getInt(6) == 1,
                        responded = cursor.getInt(7) == 1,
                        responseStatus = cursor.getString(8) ?: "pending",
                        responseText = cursor.getString(9) ?: "",
                        createdAt = cursor.getString(10) ?: ""
                    )
                )
            }
        }
        return results
    }

    fun updateRsvpParticipantResponse(
        participantId: Long,
        responded: Boolean,
        responseStatus: String,
        responseText: String
    ) {
        val db = writableDatabase
        createRsvpTables(db)
        // The status is trimmed and lowercased, and a blank one becomes pending, so " YES " is
        // stored as "yes" and counted by getRsvpStats.
        val normalizedStatus = responseStatus.trim().lowercase().ifBlank { "pending" }
        // The stored responded flag follows the normalized status: any status other than pending
        // stores 1.
        val normalizedResponded = normalizedStatus != "pending"
        val values = ContentValues().apply {
            put("responded", if (normalizedResponded) 1 else 0)
            put("response_status", normalizedStatus)
            put("response_text", responseText)
        }
        db.update(TABLE_RSVP_PARTICIPANTS, values, "id = ?", arrayOf(participantId.toString()))
    }

    // Replies to an SMS question come in under its id; no question id is handed out here, so
    // the responses stay as set in the invitation's detail.
    fun syncRsvpRecipientResponses(rsvpId: Long, questionIds: Set<Int>) {}

    fun addRsvpParticipantEvent(rsvpId: Long, participantId: Long, note: String): Long {
        val db = writableDatabase
        // Notes are added only; nothing in this class edits or deletes them.
        createRsvpTables(db)
        val values = ContentValues().apply {
            put("rsvp_id", rsvpId)
            put("participant_id", participantId)
            put("note", note)
            put("created_at", java.time.LocalDateTime.now().toString())
        }
        return db.insert(TABLE_RSVP_EVENTS, null, values)
    }

    fun getRsvpParticipantEvents(participantId: Long): List<RsvpParticipantEvent> {
        // The table is ensured on the writable connection before the query runs on the readable
        // one.
        createRsvpTables(writableDatabase)
        val list = mutableListOf<RsvpParticipantEvent>()
        readableDatabase.rawQuery(
            """
            SELECT id, rsvp_id, participant_id, note, created_at
            FROM rsvp_participant_events
            WHERE participant_id = ?
            ORDER BY created_at DESC, id DESC
            """.trimIndent(),
            arrayOf(participantId.toString())
        ).use { c ->
            while (c.moveToNext()) {
                list.add(
                    RsvpParticipantEvent(
                        id = c.getLong(0),
                        rsvpId = c.getLong(1),
                        participantId = c.getLong(2),
                        note = c.getString(3) ?: "",
                        createdAt = c.getString(4) ?: ""
                    )
                )
            }
        }
        return list
    }
    fun markRsvpParticipantSmsSent(participantId: Long, sent: Boolean = true) {
        // Sets or clears only the SMS flag of one participant.
        createRsvpTables(writableDatabase)
        val cv = ContentValues().apply { put("sms_sent", if (sent) 1 else 0) }
        writableDatabase.update("rsvp_participants", cv, "id = ?", arrayOf(participantId.toString()))
    }
    fun markRsvpParticipantEmailSent(participantId: Long, sent: Boolean = true) {
        // Sets or clears only the email flag of one participant.
        createRsvpTables(writableDatabase)
        val cv = ContentValues().apply { put("email_sent", if (sent) 1 else 0) }
        writableDatabase.update("rsvp_participants", cv, "id = ?", arrayOf(participantId.toString()))
    }
    fun createRsvpWithParticipants(
        name: String,
        eventDate: String,
        sendSms: Boolean,
        sendEmail: Boolean,
        smsMessage: String,
        emailSubject: String,
        emailMessage: String,
        participants: List<Map<String, String>>
    ): Long {
        // createRsvp and addRsvpParticipant use the same writableDatabase, so their writes join
        // this transaction; any exception skips setTransactionSuccessful, and endTransaction then
        // rolls back the RSVP and every participant.
        createRsvpTables(writableDatabase)
        val db = writableDatabase
        db.beginTransaction()
        return try {
            val rsvpId = createRsvp(
                name = name,
                eventDate = eventDate,
                sendSms = sendSms,
                sendEmail = sendEmail,
                smsMessage = smsMessage,
                emailSubject = emailSubject,
                emailMessage = emailMessage
            )
            // insert reports failure as -1; throwing here rolls the transaction back instead of
            // adding participants to a missing RSVP.
            if (rsvpId <= 0) throw IllegalStateException("Failed to create RSVP")
            // Participant maps use the client row keys phone_number, name and email, with "" when
            // a key is missing; several participants with a blank phone replace each other because
            // of the unique phone per RSVP.
            participants.forEach { p ->
                addRsvpParticipant(
                    rsvpId = rsvpId,
                    clientPhone = p["phone_number"].orEmpty(),
                    clientName = p["name"].orEmpty(),
                    clientEmail = p["email"].orEmpty(),
                    smsSent = false,
                    emailSent = false
                )
            }
            db.setTransactionSuccessful()
            rsvpId
        } finally {
            db.endTransaction()
        }
    }

    // ── Trabalhos ────────────────────────────────────────────────────────────

    private fun createTrabalhosTables(db: SQLiteDatabase) {
        // orcamento_id 0 means the job was not made from a quote; converterOrcamentoParaTrabalho
        // sets it, and getTrabalhoIdDoOrcamento looks it up.
        db.execSQL("""CREATE TABLE IF NOT EXISTS trabalhos (
            id               INTEGER PRIMARY KEY AUTOINCREMENT,
            numero           TEXT NOT NULL DEFAULT '',
            tipo             TEXT NOT NULL DEFAULT 'TRABALHO',
            titulo           TEXT NOT NULL DEFAULT '',
            cliente_phone    TEXT NOT NULL DEFAULT '',
            cliente_nome     TEXT NOT NULL DEFAULT '',
            estado           TEXT NOT NULL DEFAULT 'PENDENTE',
            total            REAL NOT NULL DEFAULT 0,
            desconto         REAL NOT NULL DEFAULT 0,
            desconto_tipo    TEXT NOT NULL DEFAULT 'fixo',
            iva              REAL NOT NULL DEFAULT 0,
            moeda            TEXT NOT NULL DEFAULT 'EUR',
            notas            TEXT NOT NULL DEFAULT '',
            cliente_email    TEXT NOT NULL DEFAULT '',
            data_entrega     TEXT NOT NULL DEFAULT '',
            data_criacao     TEXT NOT NULL DEFAULT '',
            data_atualizacao TEXT NOT NULL DEFAULT '',
            orcamento_id     INTEGER NOT NULL DEFAULT 0
        )""".trimIndent())
        // Same layout as orcamento_itens, keyed by trabalho_id.
        db.execSQL("""CREATE TABLE IF NOT EXISTS trabalho_itens (
            id             INTEGER PRIMARY KEY AUTOINCREMENT,
            trabalho_id    INTEGER NOT NULL,
            descricao      TEXT NOT NULL DEFAULT '',
            quantidade     REAL NOT NULL DEFAULT 1,
            preco_unitario REAL NOT NULL DEFAULT 0,
            total          REAL NOT NULL DEFAULT 0,
            unidade        TEXT NOT NULL DEFAULT '',
            ordem          INTEGER NOT NULL DEFAULT 0,
            FOREIGN KEY(trabalho_id) REFERENCES trabalhos(id) ON DELETE CASCADE
        )""".trimIndent())
        // Indexes for jobs by client phone and for items by job.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_trabalhos_phone ON trabalhos(cliente_phone)")
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_trabalho_itens_trab ON trabalho_itens(trabalho_id)")
    }

    /**
     * Public wrapper that ensures the job tables on the current writable connection.
     */
    fun ensureTrabalhosTables() = createTrabalhosTables(writableDatabase)

    /**
     * Same scheme as gerarNumeroOrcamento with a TRB prefix: "TRB-<year>-" is 9 characters, so the
     * numeric suffix starts at position 10, and the highest -004 gives -005.
     */
    fun gerarNumeroTrabalho(): String {
        val year = LocalDate.now().year
        val next = readableDatabase.rawQuery(
            "SELECT MAX(CAST(substr(numero, ${"TRB-$year-".length + 1}) AS INTEGER)) FROM trabalhos WHERE numero LIKE 'TRB-$year-%'", null
        ).use { if (it.moveToFirst()) it.getInt(0) else 0 } + 1
        return "TRB-$year-${next.toString().padStart(3, '0')}"
    }

    /**
     * The number is generated only when blank; unlike criarOrcamento, no event or agenda row is
     * written.
     */
    fun criarTrabalho(t: Trabalho): Long {
        val numero = if (t.numero.isBlank()) gerarNumeroTrabalho() else t.numero
        val agora = LocalDateTime.now().toString()
        val cv = ContentValues().apply {
            put("numero", numero)
            put("tipo", t.tipo.name)
            put("titulo", t.titulo)
            put("cliente_phone", t.clientePhone)
            put("cliente_nome", t.clienteNome)
            put("cliente_email", t.clienteEmail)
            put("estado", t.estado.name)
            put("total", t.total)
            put("desconto", t.desconto)
            put("desconto_tipo", t.descontoTipo)
            put("iva", t.iva)
            put("moeda", t.moeda)
            put("notas", t.notas)
            put("data_entrega", t.dataEntrega)
            put("data_criacao", agora)
            put("data_atualizacao", agora)
            put("orcamento_id", t.orcamentoId)
        }
        return writableDatabase.insert("trabalhos", null, cv)
    }

    /**
     * numero, data_criacao and orcamento_id are left as they are; the stored total is replaced
     * with the given one.
     */
    fun atualizarTrabalho(t: Trabalho) {
        val agora = LocalDateTime.now().toString()
        val cv = ContentValues().apply {
            put("tipo", t.tipo.name)
            put("titulo", t.titulo)
            put("cliente_phone", t.clientePhone)
            put("cliente_nome", t.clienteNome)
            put("cliente_email", t.clienteEmail)
            put("estado", t.estado.name)
            put("total", t.total)
            put("desconto", t.desconto)
            put("desconto_tipo", t.descontoTipo)
            put("iva", t.iva)
            put("moeda", t.moeda)
            put("notas", t.notas)
            put("data_entrega", t.dataEntrega)
            put("data_atualizacao", agora)
        }
        writableDatabase.update("trabalhos", cv, "id = ?", arrayOf(t.id.toString()))
    }

    /**
     * Writes the state by enum name and stamps data_atualizacao; no history is kept.
     */
    fun atualizarEstadoTrabalho(id: Long, estado: EstadoTrabalho) {
        val cv = ContentValues().apply {
            put("estado", estado.name)
            put("data_atualizacao", LocalDateTime.now().toString())
        }
        writableDatabase.update("trabalhos", cv, "id = ?", arrayOf(id.toString()))
    }

    fun deletarTrabalho(id: Long) {
        // Only the trabalhos row is deleted here; its items are left to the ON DELETE CASCADE
        // clause, which SQLite applies only while foreign-key enforcement is on for the
        // connection.
        writableDatabase.delete("trabalhos", "id = ?", arrayOf(id.toString()))
    }

    fun getTrabalho(id: Long): Trabalho? {
        // Null for an unknown id; the cursor is closed before returning.
        val c = readableDatabase.rawQuery(
            "SELECT * FROM trabalhos WHERE id = ?", arrayOf(id.toString())
        )
        val t = if (c.moveToFirst()) cursorToTrabalho(c) else null
        c.close()
        return t
    }

    fun getTodosTrabalhos(): List<Trabalho> {
        // Newest first by creation time.
        val c = readableDatabase.rawQuery(
            "SELECT * FROM trabalhos ORDER BY data_criacao DESC", null
        )
        val list = mutableListOf<Trabalho>()
        while (c.moveToNext()) list.add(cursorToTrabalho(c))
        c.close()
        return list
    }

    fun getTrabalhosDoCliente(phone: String): List<Trabalho> {
        // Matches the stored cliente_phone text exactly.
        val c = readableDatabase.rawQuery(
            "SELECT * FROM trabalhos WHERE cliente_phone = ? ORDER BY data_criacao DESC",
            arrayOf(phone)
        )
        val list = mutableListOf<Trabalho>()
        while (c.moveToNext()) list.add(cursorToTrabalho(c))
        c.close()
        return list
    }

    fun getTrabalhoIdDoOrcamento(orcamentoId: Long): Long? {
        // Returns the first job made from the quote, or null when the quote was never converted.
        val c = readableDatabase.rawQuery(
            "SELECT id FROM trabalhos WHERE orcamento_id = ? LIMIT 1",
            arrayOf(orcamentoId.toString())
        )
        val id = if (c.moveToFirst()) c.getLong(0) else null
        c.close()
        return id
    }

    fun guardarItensTrabalho(trabalhoId: Long, itens: List<TrabalhoItem>) {
        val db = writableDatabase
        // Replaces the whole item list like guardarItensOrcamento, with item totals recomputed
        // from quantity times price.
        db.delete("trabalho_itens", "trabalho_id = ?", arrayOf(trabalhoId.toString()))
        itens.forEachIndexed { i, item ->
            val cv = ContentValues().apply {
                put("trabalho_id", trabalhoId)
                put("descricao", item.descricao)
                put("quantidade", item.quantidade)
                put("preco_unitario", item.precoUnitario)
                put("total", item.quantidade * item.precoUnitario)
                put("unidade", item.unidade)
                put("ordem", i)
            }
            db.insert("trabalho_itens", null, cv)
        }
        // Unlike the quote version, this recomputes the job total right after the items are saved.
        recalcularTotalTrabalho(trabalhoId)
    }

    fun getItensTrabalho(trabalhoId: Long): List<TrabalhoItem> {
        // Columns are read by name, so SELECT * works whatever the physical order.
        val c = readableDatabase.rawQuery(
            "SELECT * FROM trabalho_itens WHERE trabalho_id = ? ORDER BY ordem ASC",
            arrayOf(trabalhoId.toString())
        )
        val list = mutableListOf<TrabalhoItem>()
        while (c.moveToNext()) {
            list.add(TrabalhoItem(
                id = c.getLong(c.getColumnIndexOrThrow("id")),
                trabalhoId = c.getLong(c.getColumnIndexOrThrow("trabalho_id")),
                descricao = c.getString(c.getColumnIndexOrThrow("descricao")) ?: "",
                quantidade = c.getDouble(c.getColumnIndexOrThrow("quantidade")),
                precoUnitario = c.getDouble(c.getColumnIndexOrThrow("preco_unitario")),
                total = c.getDouble(c.getColumnIndexOrThrow("total")),
                unidade = c.getString(c.getColumnIndexOrThrow("unidade")) ?: "",
                ordem = c.getInt(c.getColumnIndexOrThrow("ordem"))
            ))
        }
        c.close()
        return list
    }

    /**
     * The subtotal is the sum of stored item totals, then the discount, then IVA. Example: items
     * 100 and 50 give 150; percentagem 10 removes 15, leaving 135; IVA 23 gives 166.05. A fixed
     * desconto of 30 gives 120 and then 147.6.
     */
    fun recalcularTotalTrabalho(trabalhoId: Long) {
        val c = readableDatabase.rawQuery(
            "SELECT SUM(total) FROM trabalho_itens WHERE trabalho_id = ?",
            arrayOf(trabalhoId.toString())
        )
        val subtotal = if (c.moveToFirst()) c.getDouble(0) else 0.0
        c.close()
        // Unknown job: returns without writing.
        val t = getTrabalho(trabalhoId) ?: return
        val descValor = if (t.descontoTipo == "percentagem") subtotal * t.desconto / 100.0 else t.desconto
        val total = (subtotal - descValor) + (subtotal - descValor) * t.iva / 100.0
        val cv = ContentValues().apply {
            put("total", total)
            put("data_atualizacao", LocalDateTime.now().toString())
        }
        writableDatabase.update("trabalhos", cv, "id = ?", arrayOf(trabalhoId.toString()))
    }

    fun converterOrcamentoParaTrabalho(orcamentoId: Long, tipo: TipoTrabalho): Long {
        // Returns -1 when the quote does not exist; nothing is written in that case.
        val orc = getOrcamento(orcamentoId) ?: return -1L
        val itens = getItensOrcamento(orcamentoId)
        // The job copies client, pricing and total from the quote and starts as PENDENTE; the
        // quote's notes and state are not carried over, and the quote itself is not changed.
        val t = Trabalho(
            tipo = tipo,
            titulo = orc.titulo,
            clientePhone = orc.clientePhone,
            clienteNome = orc.clienteNome,
            clienteEmail = orc.clienteEmail,
            estado = EstadoTrabalho.PENDENTE,
            total = orc.total,
            desconto = orc.desconto,
            descontoTipo = orc.descontoTipo,
            iva = orc.iva,
            moeda = orc.moeda,
            orcamentoId = orcamentoId
        )
        // Calling this twice creates two jobs; getTrabalhoIdDoOrcamento can tell whether one
        // already exists.
        val trabalhoId = criarTrabalho(t)
        // With items, guardarItensTrabalho recomputes the job total from them, replacing the
        // copied quote total; without items, the copied total stays.
        if (trabalhoId > 0 && itens.isNotEmpty()) {
            guardarItensTrabalho(trabalhoId, itens.map { item ->
                TrabalhoItem(
                    descricao = item.descricao,
                    quantidade = item.quantidade,
                    precoUnitario = item.precoUnitario,
                    total = item.total,
                    unidade = item.unidade,
                    ordem = item.ordem
                )
            })
        }
        return trabalhoId
    }

    private fun cursorToTrabalho(c: Cursor): Trabalho {
        // Reads by column name; NULL text becomes "" before the type and state are parsed.
        fun col(name: String) = c.getString(c.getColumnIndexOrThrow(name)) ?: ""
        fun dbl(name: String) = c.getDouble(c.getColumnIndexOrThrow(name))
        return Trabalho(
            id = c.getLong(c.getColumnIndexOrThrow("id")),
            numero = col("numero"),
            tipo = TipoTrabalho.fromString(col("tipo")),
            titulo = col("titulo"),
            clientePhone = col("cliente_phone"),
            clienteNome = col("cliente_nome"),
            clienteEmail = col("cliente_email"),
            estado = EstadoTrabalho.fromString(col("estado")),
            total = dbl("total"),
            desconto = dbl("desconto"),
            descontoTipo = col("desconto_tipo"),
            iva = dbl("iva"),
            moeda = col("moeda"),
            notas = col("notas"),
            dataEntrega = col("data_entrega"),
            dataCriacao = col("data_criacao"),
            dataAtualizacao = col("data_atualizacao"),
            orcamentoId = c.getLong(c.getColumnIndexOrThrow("orcamento_id"))
        )
    }

    fun countTrabalhosNoPeriodo(dataInicio: String, dataFim: String): Int {
        // Half-open range, end exclusive, unlike the quote counts above, which include the end
        // bound.
        val c = readableDatabase.rawQuery(
            "SELECT COUNT(*) FROM trabalhos WHERE data_criacao >= ? AND data_criacao < ?",
            arrayOf(dataInicio, dataFim)
        )
        val count = if (c.moveToFirst()) c.getInt(0) else 0
        c.close()
        return count
    }

    fun countTrabalhosPorEstado(): Map<EstadoTrabalho, Int> {
        // One query per EstadoTrabalho value, so every state is a key, with 0 when no job has it.
        return EstadoTrabalho.values().associateWith { estado ->
            val c = readableDatabase.rawQuery(
                "SELECT COUNT(*) FROM trabalhos WHERE estado = ?", arrayOf(estado.name)
            )
            val count = if (c.moveToFirst()) c.getInt(0) else 0
            c.close()
            count
        }
    }

    /**
     * One campanha_filtros row as returned by getFiltrosDaCampanhaCompleto.
     */
    data class FiltroCompleto(
        val coluna: String,
        val operador: String,
        val valor: String,
        val tipo: String
    )

    // ===============================================================
    // ESTATÍSTICAS DE ITENS COM FATURAÇÃO
    // ===============================================================

    /** Total faturado de trabalhos CONCLUIDOS no período. */
    fun getTotalTrabalhosPeriodo(dataInicio: String, dataFim: String): Double {
        /**
         * Filters on creation date, not on when the job was concluded, with an exclusive end
         * bound.
         */
        val cursor = readableDatabase.rawQuery(
            "SELECT COALESCE(SUM(total), 0) FROM $TABLE_TRABALHOS " +
            "WHERE $COL_DATA_CRIACAO >= ? AND $COL_DATA_CRIACAO < ? " +
            "AND $COL_ESTADO = 'CONCLUIDO'",
            arrayOf(dataInicio, dataFim)
        )
        val v = if (cursor.moveToFirst()) cursor.getDouble(0) else 0.0
        cursor.close()
        return v
    }

    /** Total bruto de TODOS os orçamentos emitidos no período (qualquer estado). */
    fun getSomaTotalOrcamentosNoPeriodo(dataInicio: String, dataFim: String): Double {
        // Every state is included, with an exclusive end bound.
        if (!tabelaExiste(readableDatabase, "orcamentos")) return 0.0
        val cursor = readableDatabase.rawQuery(
            "SELECT COALESCE(SUM(total), 0) FROM orcamentos " +
            "WHERE data_criacao >= ? AND data_criacao < ?",
            arrayOf(dataInicio, dataFim)
        )
        val v = if (cursor.moveToFirst()) cursor.getDouble(0) else 0.0
        cursor.close()
        return v
    }

    /** Soma do total dos orçamentos APROVADOS no período (independente de virarem trabalho). */
    fun getSomaTotalOrcamentosAprovadosNoPeriodo(dataInicio: String, dataFim: String): Double {
        // Filters by data_criacao with an exclusive end, whereas
        // getTotalOrcamentosAprovadosNoPeriodo filters by data_atualizacao and includes the end.
        if (!tabelaExiste(readableDatabase, "orcamentos")) return 0.0
        val cursor = readableDatabase.rawQuery(
            "SELECT COALESCE(SUM(total), 0) FROM orcamentos " +
            "WHERE estado = 'APROVADO' AND data_criacao >= ? AND data_criacao < ?",
            arrayOf(dataInicio, dataFim)
        )
        val v = if (cursor.moveToFirst()) cursor.getDouble(0) else 0.0
        cursor.close()
        return v
    }

    /** Top-N itens por receita em TRABALHOS (apenas trabalhos criados no período). */
    fun getTopItensTrabalhoPorReceita(
        dataInicio: String, dataFim: String, limit: Int = 10
    ): List<ItemVendaStats> {
        // Items are grouped by trimmed, lowercased description, so "Oleo " and "oleo" form one
        // line; the label shown is the trimmed text of a row that SQLite picks from the group.
        // ordens counts distinct jobs, and results are ranked by summed item total.
        val db = readableDatabase
        if (!tabelaExiste(db, "trabalho_itens")) return emptyList()
        val out = mutableListOf<ItemVendaStats>()
        val cursor = db.rawQuery(
            "SELECT TRIM(ti.descricao) as desc,\n" +
            "       SUM(ti.quantidade) as total_qty,\n" +
            "       SUM(ti.total) as total_rev,\n" +
            "       COUNT(DISTINCT ti.trabalho_id) as ordens\n" +
            "FROM trabalho_itens ti\n" +
            "JOIN trabalhos t ON ti.trabalho_id = t.id\n" +
            "WHERE ti.descricao != ''\n" +
            "  AND t.data_criacao >= ? AND t.data_criacao < ?\n" +
            "GROUP BY LOWER(TRIM(ti.descricao))\n" +
            "ORDER BY total_rev DESC\n" +
            "LIMIT ?",
            arrayOf(dataInicio, dataFim, limit.toString())
        )
        cursor.use { c ->
            while (c.moveToNext()) {
                out += ItemVendaStats(
                    c.getString(0),
                    c.getDouble(1),
                    c.getDouble(2),
                    c.getInt(3)
                )
            }
        }
        return out
    }

    /** Top-N itens por receita em ORÇAMENTOS APROVADOS no período. */
    fun getTopItensOrcamentosAprovadosPorReceita(
        dataInicio: String, dataFim: String, limit: Int = 10
    ): List<ItemVendaStats> {
        // Same grouping and ranking as the job version, limited to quotes whose current state is
        // APROVADO and that were created in the window.
        val db = readableDatabase
        if (!tabelaExiste(db, "orcamento_itens")) return emptyList()
        val out = mutableListOf<ItemVendaStats>()
        val cursor = db.rawQuery(
            "SELECT TRIM(oi.descricao) as desc,\n" +
            "       SUM(oi.quantidade) as total_qty,\n" +
            "       SUM(oi.total) as total_rev,\n" +
            "       COUNT(DISTINCT oi.orcamento_id) as ordens\n" +
            "FROM orcamento_itens oi\n" +
            "JOIN orcamentos o ON oi.orcamento_id = o.id\n" +
            "WHERE oi.descricao != ''\n" +
            "  AND o.estado = 'APROVADO'\n" +
            "  AND o.data_criacao >= ? AND o.data_criacao < ?\n" +
            "GROUP BY LOWER(TRIM(oi.descricao))\n" +
            "ORDER BY total_rev DESC\n" +
            "LIMIT ?",
            arrayOf(dataInicio, dataFim, limit.toString())
        )
        cursor.use { c ->
            while (c.moveToNext()) {
                out += ItemVendaStats(
                    c.getString(0),
                    c.getDouble(1),
                    c.getDouble(2),
                    c.getInt(3)
                )
            }
        }
        return out
    }

    /**
     * One client_log row, in the column order that getClientLog selects.
     */
    data class ClientLogEntry(
        val id: Long,
        val action: String,
        val phone: String,
        val clientName: String,
        val fieldName: String,
        val oldValue: String,
        val newValue: String,
        val ts: String
    )

    // ── Membros pedidos pelos ecrãs de contactos, estados e notas ────────────

    /** Um cliente de clientes: id e telefone como texto, email ("" sem coluna) e todas as colunas. */
    data class Client(val id: String, val phone_number: String, val email: String, val readableFields: Map<String, String>)

    /**
     * Wraps every clientes row; readableFields keeps the whole row, id and phone included, and
     * missing keys become "".
     */
    fun getAllClients(): List<Client> = getAllClientData().second.map { row ->
        Client(row["id"].orEmpty(), row["phone_number"].orEmpty(), row["email"].orEmpty(), row)
    }

    /** Eventos da agenda de um telefone, o mais recente primeiro. */
    fun getAgendaEventsForPhone(phone: String): List<AgendaEvent> {
        // The table is ensured first, then every event for that phone comes back newest first.
        ensureEventsTable()
        val list = mutableListOf<AgendaEvent>()
        readableDatabase.rawQuery(
            "SELECT id, phone, contact_name, event_type, start_at, end_at, notes, status, sms_sent " +
                    "FROM agenda_events WHERE phone = ? ORDER BY start_at DESC",
            arrayOf(phone)
        ).use {
            while (it.moveToNext()) list.add(cursorToAgendaEvent(it))
        }
        return list
    }

    /**
     * Labels are UNIQUE, so at most one status matches.
     */
    fun getContactStatusByLabel(label: String): ContactStatus? =
        readableDatabase.rawQuery("SELECT id, label, color FROM contact_statuses WHERE label = ?", arrayOf(label)).use { c ->
            if (c.moveToFirst()) ContactStatus(c.getLong(0), c.getString(1), c.getString(2)) else null
        }

    /** O estado é encontrado pelo label antigo; label e cor mudam juntos. */
    fun updateContactStatusLabelAndColor(oldLabel: String, newLabel: String, color: String): Int =
        writableDatabase.update("contact_statuses", ContentValues().apply {
            // Returns the number of rows changed: 0 when no status has oldLabel, otherwise 1,
            // since labels are unique.
            put("label", newLabel)
            put("color", color)
        }, "label = ?", arrayOf(oldLabel))

    /** Telefone e estado (id e label, "" sem estado) de um cliente. */
    data class Contact(val phoneNumber: String, val statusId: Long?, val status: String)

    /**
     * The LEFT JOIN keeps clients without a status; their status text is "", as it is for a
     * status_id pointing at a deleted status.
     */
    fun getAllContacts(): List<Contact> {
        val list = mutableListOf<Contact>()
        readableDatabase.rawQuery(
            "SELECT c.phone_number, c.status_id, COALESCE(s.label, '') FROM clientes c LEFT JOIN contact_statuses s ON s.id = c.status_id",
            null
        ).use { c ->
            while (c.moveToNext()) list.add(Contact(c.getString(0) ?: "", if (c.isNull(1)) null else c.getLong(1), c.getString(2)))
        }
        return list
    }

    /**
     * Passa o cliente para o estado com este label (criado, cinzento, se ainda não existir), desde
     * que ainda tenha o estado statusId.
     */
    fun updateContactStatus(phone: String, statusLabel: String, statusId: Long?) {
        // An unknown label is created first, so the client always gets a real status id.
        val novoId = getContactStatusByLabel(statusLabel)?.id ?: addStatus(statusLabel, "#757575")
        val cv = ContentValues().apply { put(COL_CLIENTE_STATUS_ID, novoId) }
        // Works as a compare-and-set: the row changes only if its stored status still equals
        // statusId, or is NULL when statusId is null, so a client whose status changed since it
        // was read is left alone.
        if (statusId == null) writableDatabase.update(TABELA_CLIENTES, cv, "$COL_CLIENTE_PHONE = ? AND $COL_CLIENTE_STATUS_ID IS NULL", arrayOf(phone))
        else writableDatabase.update(TABELA_CLIENTES, cv, "$COL_CLIENTE_PHONE = ? AND $COL_CLIENTE_STATUS_ID = ?", arrayOf(phone, statusId.toString()))
    }

    /** Mostra um carimbo ISO (2024-05-03T10:15:30) como "03/05/2024 10:15"; outro texto fica como está. */
    fun formatDate(iso: String): String =
        try { LocalDateTime.parse(iso).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")) } catch (_: Exception) { iso }
}
