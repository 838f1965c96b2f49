package com.example.mysmsassistant.basededados

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.example.mysmsassistant.models.EstadoTrabalho
import com.example.mysmsassistant.models.RsvpParticipantEvent
import com.example.mysmsassistant.models.TipoTrabalho
import com.example.mysmsassistant.models.Trabalho
import com.example.mysmsassistant.models.TrabalhoItem
import java.time.LocalDate
import java.time.LocalDateTime

class DatabaseHelper(context: Context, private val dbName: String, private val currentVersion: Int) : SQLiteOpenHelper(context, dbName, null, currentVersion) {

    fun getRsvpParticipantEvents(participantId: Long): List<RsvpParticipantEvent> {
        // The tables are created on demand before every RSVP access, so these calls work on
        // databases made before they existed.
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
        createRsvpTables(writableDatabase)
        val cv = ContentValues().apply { put("sms_sent", if (sent) 1 else 0) }
        writableDatabase.update("rsvp_participants", cv, "id = ?", arrayOf(participantId.toString()))
    }
    fun markRsvpParticipantEmailSent(participantId: Long, sent: Boolean = true) {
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
        createRsvpTables(writableDatabase)
        val db = writableDatabase
        // The RSVP row and all participant rows commit together; an exception from any insert
        // rolls every one of them back.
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
            // insert returns -1 on failure; throwing here skips setTransactionSuccessful so
            // nothing is kept.
            if (rsvpId <= 0) throw IllegalStateException("Failed to create RSVP")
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
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_trabalhos_phone ON trabalhos(cliente_phone)")
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_trabalho_itens_trab ON trabalho_itens(trabalho_id)")
    }

    fun ensureTrabalhosTables() = createTrabalhosTables(writableDatabase)

    fun gerarNumeroTrabalho(): String {
        val year = LocalDate.now().year
        val count = readableDatabase.rawQuery(
            "SELECT COUNT(*) FROM trabalhos WHERE numero LIKE 'TRB-$year-%'", null
        ).use { if (it.moveToFirst()) it.getInt(0) else 0 } + 1
        return "TRB-$year-${count.toString().padStart(3, '0')}"
    }

    fun criarTrabalho(t: Trabalho): Long {
        // A blank numero gets a generated one; a given numero is kept as is, even if it matches
        // another row.
        val numero = if (t.numero.isBlank()) gerarNumeroTrabalho() else t.numero
        // The ISO text of LocalDateTime sorts in time order, which the ORDER BY data_criacao
        // queries and the range comparison in countTrabalhosNoPeriodo rely on.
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
     * numero, data_criacao and orcamento_id are never changed by an update; total is written as
     * given here and is only recomputed when items are saved.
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

    fun atualizarEstadoTrabalho(id: Long, estado: EstadoTrabalho) {
        val cv = ContentValues().apply {
            put("estado", estado.name)
            put("data_atualizacao", LocalDateTime.now().toString())
        }
        writableDatabase.update("trabalhos", cv, "id = ?", arrayOf(id.toString()))
    }

    /**
     * Item rows go with the job only if SQLite foreign key enforcement is on for this connection,
     * because of ON DELETE CASCADE.
     */
    fun deletarTrabalho(id: Long) {
        writableDatabase.delete("trabalhos", "id = ?", arrayOf(id.toString()))
    }

    fun getTrabalho(id: Long): Trabalho? {
        val c = readableDatabase.rawQuery(
            "SELECT * FROM trabalhos WHERE id = ?", arrayOf(id.toString())
        )
        val t = if (c.moveToFirst()) cursorToTrabalho(c) else null
        c.close()
        return t
    }

    fun getTodosTrabalhos(): List<Trabalho> {
        val c = readableDatabase.rawQuery(
            "SELECT * FROM trabalhos ORDER BY data_criacao DESC", null
        )
        val list = mutableListOf<Trabalho>()
        while (c.moveToNext()) list.add(cursorToTrabalho(c))
        c.close()
        return list
    }

    fun getTrabalhosDoCliente(phone: String): List<Trabalho> {
        val c = readableDatabase.rawQuery(
            "SELECT * FROM trabalhos WHERE cliente_phone = ? ORDER BY data_criacao DESC",
            arrayOf(phone)
        )
        val list = mutableListOf<Trabalho>()
        while (c.moveToNext()) list.add(cursorToTrabalho(c))
        c.close()
        return list
    }

    /**
     * Only the first matching job is returned, and null when the quote has none.
     */
    fun getTrabalhoIdDoOrcamento(orcamentoId: Long): Long? {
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
        // Items are replaced wholesale: old rows go before the new list is inserted, so ids change
        // on every save and an empty list leaves the job with no items. The steps run outside a
        // transaction.
        db.delete("trabalho_itens", "trabalho_id = ?", arrayOf(trabalhoId.toString()))
        itens.forEachIndexed { i, item ->
            val cv = ContentValues().apply {
                put("trabalho_id", trabalhoId)
                put("descricao", item.descricao)
                put("quantidade", item.quantidade)
                put("preco_unitario", item.precoUnitario)
                // The stored line total is always recomputed from quantidade and preco_unitario;
                // any total on the incoming item is ignored.
                put("total", item.quantidade * item.precoUnitario)
                put("unidade", item.unidade)
                // ordem follows the list position, so getItensTrabalho returns items in the order
                // they were saved.
                put("ordem", i)
            }
            db.insert("trabalho_itens", null, cv)
        }
        // The job total is refreshed from the new items, so it must run after the inserts.
        recalcularTotalTrabalho(trabalhoId)
    }

    fun getItensTrabalho(trabalhoId: Long): List<TrabalhoItem> {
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

    fun recalcularTotalTrabalho(trabalhoId: Long) {
        val c = readableDatabase.rawQuery(
            "SELECT SUM(total) FROM trabalho_itens WHERE trabalho_id = ?",
            arrayOf(trabalhoId.toString())
        )
        // SUM over no rows gives NULL, which getDouble reads as 0.0, so a job with no items gets a
        // total of just minus the discount plus IVA on that.
        val subtotal = if (c.moveToFirst()) c.getDouble(0) else 0.0
        c.close()
        // A missing trabalho leaves nothing to update, so the recalculation stops after the sum
        // query.
        val t = getTrabalho(trabalhoId) ?: return
        // Only the exact string "percentagem" is read as a percentage; any other desconto_tipo,
        // including the default "fixo", treats desconto as an amount in moeda.
        val descValor = if (t.descontoTipo == "percentagem") subtotal * t.desconto / 100.0 else t.desconto
        // Discount comes off the subtotal first, then IVA is added on the discounted amount.
        // Example: subtotal 200, desconto 10 percentagem, iva 23 gives 200 - 20 = 180, plus 41.4,
        // total 221.4. With desconto_tipo "fixo" and desconto 10 it is 190 + 43.7 = 233.7.
        val total = (subtotal - descValor) + (subtotal - descValor) * t.iva / 100.0
        val cv = ContentValues().apply {
            put("total", total)
            put("data_atualizacao", LocalDateTime.now().toString())
        }
        writableDatabase.update("trabalhos", cv, "id = ?", arrayOf(trabalhoId.toString()))
    }

    fun converterOrcamentoParaTrabalho(orcamentoId: Long, tipo: TipoTrabalho): Long {
        // -1 signals that no quote exists, matching what insert returns on failure.
        val orc = getOrcamento(orcamentoId) ?: return -1L
        val itens = getItensOrcamento(orcamentoId)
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
        // The quote's total is stored first and then overwritten by recalcularTotalTrabalho when
        // items are saved; with no items the quote's total stays unchanged.
        val trabalhoId = criarTrabalho(t)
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

    /**
     * The range is half-open: dataInicio is included and dataFim is excluded, compared as text.
     */
    fun countTrabalhosNoPeriodo(dataInicio: String, dataFim: String): Int {
        val c = readableDatabase.rawQuery(
            "SELECT COUNT(*) FROM trabalhos WHERE data_criacao >= ? AND data_criacao < ?",
            arrayOf(dataInicio, dataFim)
        )
        val count = if (c.moveToFirst()) c.getInt(0) else 0
        c.close()
        return count
    }

    /**
     * One COUNT query per state; states with no rows still appear with 0.
     */
    fun countTrabalhosPorEstado(): Map<EstadoTrabalho, Int> {
        return EstadoTrabalho.values().associateWith { estado ->
            val c = readableDatabase.rawQuery(
                "SELECT COUNT(*) FROM trabalhos WHERE estado = ?", arrayOf(estado.name)
            )
            val count = if (c.moveToFirst()) c.getInt(0) else 0
            c.close()
            count
        }
    }

}
