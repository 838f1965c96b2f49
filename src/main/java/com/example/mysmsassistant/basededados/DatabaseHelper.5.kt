package com.example.mysmsassistant.basededados

import android.content.Context
import android.database.sqlite.SQLiteOpenHelper
import com.example.mysmsassistant.models.AgendaEvent

class DatabaseHelper(context: Context, name: String, version: Int) :
    SQLiteOpenHelper(context, name, null, version) {

    /**
     * Date bounds are compared as text, so startDate and endDate must use the same year-first
     * format as start_at for the ordering to match time order. The end bound is exclusive, so
     * consecutive weeks never share an event.
     */
    fun getEventsForWeek(startDate: String, endDate: String): List<AgendaEvent> {
        val list = mutableListOf<AgendaEvent>()
        val cursor = readableDatabase.rawQuery(
            "SELECT id, phone, contact_name, event_type, start_at, end_at, notes, status, sms_sent " +
                    "FROM agenda_events WHERE start_at >= ? AND start_at < ? ORDER BY start_at ASC",
            arrayOf(startDate, endDate)
        )
        cursor.use {
            while (it.moveToNext()) {
                list.add(AgendaEvent(
                    id = it.getLong(0),
                    phone = it.getString(1) ?: "",
                    contactName = it.getString(2),
                    eventType = it.getString(3),
                    startAt = it.getString(4),
                    endAt = it.getString(5),
                    notes = it.getString(6),
                    status = it.getString(7),
                    smsSent = it.getInt(8) == 1
                ))
            }
        }
        return list
    }

    /**
     * Matches any start_at that begins with date, so date must be the leading part of start_at as
     * stored (for example just the day part of a date-time).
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
                list.add(AgendaEvent(
                    id = it.getLong(0),
                    phone = it.getString(1) ?: "",
                    contactName = it.getString(2),
                    eventType = it.getString(3),
                    startAt = it.getString(4),
                    endAt = it.getString(5),
                    notes = it.getString(6),
                    status = it.getString(7),
                    smsSent = it.getInt(8) == 1
                ))
            }
        }
        return list
    }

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
        // An id of 0 means the event is new: it is inserted and the new row id (or -1 on failure)
        // is returned. Any other id updates that row and returns the same id, even if no row
        // matched.
        return if (event.id == 0L) writableDatabase.insert("agenda_events", null, cv)
        else { writableDatabase.update("agenda_events", cv, "id = ?", arrayOf(event.id.toString())); event.id }
    }

    fun deleteEvent(id: Long): Int =
        writableDatabase.delete("agenda_events", "id = ?", arrayOf(id.toString()))

    fun markEventSmsSent(id: Long) {
        val cv = android.content.ContentValues().apply { put("sms_sent", 1) }
        writableDatabase.update("agenda_events", cv, "id = ?", arrayOf(id.toString()))
    }

    fun updateEventStatus(id: Long, status: String) {
        val cv = android.content.ContentValues().apply { put("status", status) }
        writableDatabase.update("agenda_events", cv, "id = ?", arrayOf(id.toString()))
    }

    /**
     * Returns each distinct day prefix (first 10 characters of start_at) whose start_at begins
     * with month; duplicates within a day collapse into one entry.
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
        writableDatabase.execSQL(
            "INSERT INTO client_log (action, phone, client_name, ts) VALUES ('CREATE', ?, ?, datetime('now'))",
            arrayOf(phone, name)
        )
    }

    fun logClientUpdated(phone: String, name: String, fieldName: String, oldValue: String, newValue: String) {
        // Equal old and new values write no log row, so the log only holds real changes.
        if (oldValue == newValue) return // no-op, sem mudança real
        writableDatabase.execSQL(
            "INSERT INTO client_log (action, phone, client_name, field_name, old_value, new_value, ts) " +
            "VALUES ('UPDATE', ?, ?, ?, ?, ?, datetime('now'))",
            arrayOf(phone, name, fieldName, oldValue, newValue)
        )
    }

    /**
     * Newest entries come first; ts is the text from datetime('now'), which sorts in time order.
     */
    fun getClientLog(limit: Int = 200): List<ClientLogEntry> {
        val list = mutableListOf<ClientLogEntry>()
        val db = readableDatabase
        // Returns an empty list instead of failing when client_log has not been created.
        if (!tabelaExiste(db, "client_log")) return list  // tabela pode não existir
        val cursor = db.rawQuery(
            "SELECT id, action, phone, client_name, field_name, old_value, new_value, ts " +
            "FROM client_log ORDER BY ts DESC LIMIT ?",
            arrayOf(limit.toString())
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
     * The default end "9999-12-31" sorts after any stored date text of the same year-first form,
     * so omitting dataFim counts everything from dataInicio onward.
     */
    fun countClientesNoPeriodo(dataInicio: String, dataFim: String = "9999-12-31"): Int {
        val db = readableDatabase
        // Returns 0 when clientes lacks created_at, so callers get a count instead of a SQL error.
        if (!colunaExiste(db, "clientes", "created_at")) return 0
        val cursor = db.rawQuery(
            "SELECT COUNT(*) FROM clientes WHERE created_at >= ? AND created_at <= ?",
            arrayOf(dataInicio, dataFim)
        )
        // COUNT(*) always yields one row, so the 0 fallback only applies if the cursor cannot
        // move.
        val result = if (cursor.moveToFirst()) cursor.getInt(0) else 0
        cursor.close()
        return result
    }

    fun countClientesAlteradosNoPeriodo(dataInicio: String, dataFim: String = "9999-12-31"): Int {
        val db = readableDatabase
        // Both columns are checked because the query reads updated_at and created_at; if either is
        // absent the count is 0 rather than a SQL error.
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
     * Rows with tipo_sms NULL count as SMS, so SMS and email counts together cover every row in
     * the period.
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
     * Same split as countSmsPorPeriodo: anything not marked 'email', including NULL, counts as
     * SMS.
     */
    fun countTotalSms(): Int {
        val cursor = readableDatabase.rawQuery(
            "SELECT COUNT(*) FROM campanha_envios WHERE (tipo_sms IS NULL OR tipo_sms != 'email')", null
        )
        val result = if (cursor.moveToFirst()) cursor.getInt(0) else 0
        cursor.close()
        return result
    }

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
        val cursor = readableDatabase.rawQuery("SELECT COUNT(*) FROM contact_notes", null)
        val result = if (cursor.moveToFirst()) cursor.getInt(0) else 0
        cursor.close()
        return result
    }

    fun countNotasPorPeriodo(dataInicio: String, dataFim: String = "9999-12-31"): Int {
        val cursor = readableDatabase.rawQuery(
            "SELECT COUNT(*) FROM contact_notes WHERE created_at >= ? AND created_at <= ?",
            arrayOf(dataInicio, dataFim)
        )
        val result = if (cursor.moveToFirst()) cursor.getInt(0) else 0
        cursor.close()
        return result
    }

    /**
     * Only rows with done exactly 0 are pending; a NULL done is not counted.
     */
    fun countFollowUpsPendentes(): Int {
        val cursor = readableDatabase.rawQuery(
            "SELECT COUNT(*) FROM contact_followups WHERE done = 0", null
        )
        val result = if (cursor.moveToFirst()) cursor.getInt(0) else 0
        cursor.close()
        return result
    }

    /**
     * The result is the agenda_events count plus the orcamento_followups count, so the same period
     * can be counted from two tables; both bounds are inclusive here.
     */
    fun countEventosPorPeriodo(dataInicio: String, dataFim: String = "9999-12-31"): Int {
        // Eventos normais (tabela agenda_events)
        val cursor = readableDatabase.rawQuery(
            "SELECT COUNT(*) FROM agenda_events WHERE start_at >= ? AND start_at <= ?",
            arrayOf(dataInicio, dataFim)
        )
        var totalEventos = if (cursor.moveToFirst()) cursor.getInt(0) else 0
        cursor.close()

        // Follow-ups de orçamento com data agendada no período
        val db = readableDatabase
        // orcamento_followups is optional: when the table is absent only agenda_events contributes
        // and no query is run against it.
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
        if (!tabelaExiste(db, "orcamentos")) return 0
        val cursor = db.rawQuery(
            "SELECT COUNT(*) FROM orcamentos WHERE data_criacao >= ? AND data_criacao <= ?",
            arrayOf(dataInicio, dataFim)
        )
        val result = if (cursor.moveToFirst()) cursor.getInt(0) else 0
        cursor.close()
        return result
    }

    /**
     * Only quotes whose current estado is APROVADO count, dated by data_atualizacao; a quote
     * approved in the period and changed to another state later drops out.
     */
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

    /**
     * Counts by current estado, dated by data_atualizacao, so any later change to the row moves it
     * to the period of that change.
     */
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
}
