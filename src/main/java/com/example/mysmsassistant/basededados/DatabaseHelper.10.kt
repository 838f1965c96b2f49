package com.example.mysmsassistant.basededados

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.example.mysmsassistant.models.Rsvp
import com.example.mysmsassistant.models.RsvpParticipant

// The RSVP and product search queries of DatabaseHelper.
// Members used here that are declared elsewhere in the class:
//   DATABASE_NAME, DATABASE_VERSION
//   fun tabelaExiste(db: SQLiteDatabase, nome: String): Boolean
class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        const val TABLE_RSVPS = "rsvps"
        const val TABLE_RSVP_PARTICIPANTS = "rsvp_participants"
        const val TABLE_RSVP_PARTICIPANT_EVENTS = "rsvp_participant_events"
    }

    /**
     * Counts for one RSVP's participants; responded counts rows flagged responded, which can
     * differ from total minus pending for statuses outside the four known ones.
     */
    data class RsvpStats(
        val total: Int,
        val yes: Int,
        val no: Int,
        val maybe: Int,
        val pending: Int,
        val responded: Int
    )

    fun searchProductsForNotes(query: String): List<Map<String, String>> {
        val db = readableDatabase
        /**
         * Returns an empty list when the produtos table does not exist, instead of letting the
         * query fail.
         */
        if (!tabelaExiste(db, "produtos")) return emptyList()
        /**
         * A blank query becomes "%%", which matches every non-NULL nome or referencia, so up to 50
         * products are returned.
         */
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
                // A blank reference is dropped so the subtitle shows only the price rather than a
                // leading separator.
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

    private fun createRsvpTables(db: SQLiteDatabase) {
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS $TABLE_RSVPS (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                name TEXT NOT NULL DEFAULT '',
                event_date TEXT NOT NULL DEFAULT '',
                send_sms INTEGER NOT NULL DEFAULT 0,
                send_email INTEGER NOT NULL DEFAULT 0,
                message_sms TEXT NOT NULL DEFAULT '',
                subject_email TEXT NOT NULL DEFAULT '',
                message_email TEXT NOT NULL DEFAULT '',
                created_at TEXT NOT NULL DEFAULT ''
            )
            """.trimIndent()
        )

        db.execSQL(
            """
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
                created_at TEXT NOT NULL DEFAULT '',
                UNIQUE(rsvp_id, client_phone)
            )
            """.trimIndent()
        )

        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS $TABLE_RSVP_PARTICIPANT_EVENTS (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                rsvp_id INTEGER NOT NULL,
                participant_id INTEGER NOT NULL,
                note TEXT NOT NULL DEFAULT '',
                created_at TEXT NOT NULL DEFAULT ''
            )
            """.trimIndent()
        )
    }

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
        // Tables are created on demand before every RSVP access; CREATE TABLE IF NOT EXISTS makes
        // repeat calls no-ops.
        createRsvpTables(db)
        val values = ContentValues().apply {
            put("name", name)
            put("event_date", eventDate)
            put("send_sms", if (sendSms) 1 else 0)
            put("send_email", if (sendEmail) 1 else 0)
            put("message_sms", smsMessage)
            put("subject_email", emailSubject)
            put("message_email", emailMessage)
            // ISO-8601 local time text, so ordering by created_at as a string matches
            // chronological order within the same time zone.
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
        // With UNIQUE(rsvp_id, client_phone), adding the same phone twice to one RSVP deletes the
        // old row and inserts a new one with a new id, resetting its response back to pending.
        // Events that point at the old participant id are not moved.
        return db.insertWithOnConflict(TABLE_RSVP_PARTICIPANTS, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun getAllRsvps(): List<Rsvp> {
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
                        messageSms = cursor.getString(5) ?: "",
                        subjectEmail = cursor.getString(6) ?: "",
                        messageEmail = cursor.getString(7) ?: "",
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

        if (nameQuery.isNotBlank()) {
            where.add("name LIKE ?")
            // The input is trimmed and wrapped in % so it matches anywhere in the name; % or _
            // typed by the user still act as LIKE wildcards.
            args.add("%${nameQuery.trim()}%")
        }
        if (dateQuery.isNotBlank()) {
            where.add("event_date LIKE ?")
            args.add("%${dateQuery.trim()}%")
        }

        val sql = buildString {
            append("SELECT id, name, event_date, send_sms, send_email, message_sms, subject_email, message_email, created_at\n")
            append("FROM $TABLE_RSVPS")
            // Filters are combined with AND; with both queries blank every RSVP is returned.
            if (where.isNotEmpty()) {
                append(" WHERE ")
                append(where.joinToString(" AND "))
            }
            // event_date is free text, so this order is by string value, not by parsed date.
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
                        messageSms = cursor.getString(5) ?: "",
                        subjectEmail = cursor.getString(6) ?: "",
                        messageEmail = cursor.getString(7) ?: "",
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
                // SUM over zero rows yields NULL, and getInt reads NULL as 0, so an RSVP with no
                // participants gives all zeros here rather than failing.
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
        // Only reached if the aggregate returns no row; an aggregate without GROUP BY always
        // returns one, so this is a fallback.
        return RsvpStats(0, 0, 0, 0, 0, 0)
    }

    fun getRsvpParticipants(rsvpId: Long): List<RsvpParticipant> {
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
        // The rsvp_id condition is always first, so the WHERE clause is never empty and the args
        // list stays in the same order as the placeholders.
        val where = mutableListOf("rsvp_id = ?")
        val args = mutableListOf(rsvpId.toString())

        val filter = responseFilter.trim().lowercase()
        // Any value other than "all" is matched exactly against response_status after trimming and
        // lowercasing, so an unknown filter returns an empty list rather than everything.
        if (filter != "all") {
            where.add("response_status = ?")
            args.add(filter)
        }

        if (searchQuery.isNotBlank()) {
            where.add("(client_name LIKE ? OR client_phone LIKE ? OR client_email LIKE ?)")
            val like = "%${searchQuery.trim()}%"
            args.add(like)
            args.add(like)
            args.add(like)
        }

        // Status sorts alphabetically (maybe, no, pending, yes), then name without case, then
        // phone to break ties.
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
        // Blank or whitespace-only status becomes "pending"; otherwise trimmed and lowercased, so
        // " Yes " is stored as "yes" and matches the 'yes' bucket in getRsvpStats.
        val normalizedStatus = responseStatus.trim().lowercase().ifBlank { "pending" }
        // The responded flag is derived from the status, not taken from the argument, so the two
        // columns stay consistent: any non-pending status marks the participant as responded.
        val normalizedResponded = normalizedStatus != "pending"
        val values = ContentValues().apply {
            put("responded", if (normalizedResponded) 1 else 0)
            put("response_status", normalizedStatus)
            put("response_text", responseText)
        }
        // Updating an id that does not exist changes no rows and raises no error.
        db.update(TABLE_RSVP_PARTICIPANTS, values, "id = ?", arrayOf(participantId.toString()))
    }

    fun addRsvpParticipantEvent(rsvpId: Long, participantId: Long, note: String): Long {
        val db = writableDatabase
        createRsvpTables(db)
        val values = ContentValues().apply {
            put("rsvp_id", rsvpId)
            put("participant_id", participantId)
            put("note", note)
            put("created_at", java.time.LocalDateTime.now().toString())
        }
        // Returns the new row id, or -1 if the insert fails.
        return db.insert(TABLE_RSVP_PARTICIPANT_EVENTS, null, values)
    }

}
