/*
 * Refreshes a contact's profile state from the database for one phone number. Each result is
 * written into a Compose MutableState that the caller passes in, so anything observing that state
 * recomposes. Most values come from DatabaseHelper getters, while agenda events are read with a
 * raw SQL query and mapped by hand.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.AgendaEvent
import com.example.mysmsassistant.models.ContactNote
import com.example.mysmsassistant.models.EnvioCampanha
import com.example.mysmsassistant.models.Orcamento

fun reloadContactProfile(
    db: DatabaseHelper,
    phone: String,
    historicoDelegate: MutableState<List<EnvioCampanha>>,
    notasDelegate: MutableState<List<ContactNote>>,
    clientDbIdDelegate: MutableState<String>,
    extraFieldsDelegate: MutableState<Map<String, String>>,
    agendaEventsDelegate: MutableState<List<AgendaEvent>>,
    clientEmailDelegate: MutableState<String>,
    clientLogDelegate: MutableState<List<DatabaseHelper.ClientLogEntry>>,
    orcamentosDoClienteDelegate: MutableState<List<Orcamento>>,
) {
    historicoDelegate.value = db.getHistoricoDoContacto(phone)
    notasDelegate.value = db.getNotasDoContacto(phone)
    val (_, allClients) = db.getAllClientData()
    // Only the first client whose phone_number exactly equals phone is used. With no match, the id
    // becomes "" and the extra fields become an empty map.
    val row = allClients.firstOrNull { it["phone_number"] == phone }
    clientDbIdDelegate.value = row?.get("id") ?: ""
    // Columns not already shown elsewhere on the profile
    extraFieldsDelegate.value = row?.filter { (k, _) ->
        k !in SKIP_COLS
    } ?: emptyMap()

    db.ensureEventsTable()
    // Events come back newest first by start_at. The column indexes read below follow this SELECT
    // order.
    val cursor = db.readableDatabase.rawQuery(
        """SELECT id, phone, contact_name, event_type, start_at, end_at, notes, status, sms_sent
           FROM agenda_events WHERE phone = ? ORDER BY start_at DESC""",
        arrayOf(phone)
    )
    val events = mutableListOf<AgendaEvent>()
    // use closes the cursor even if mapping throws. A null phone becomes "", and smsSent is true
    // only when sms_sent is 1.
    cursor.use {
        while (it.moveToNext()) events.add(
            AgendaEvent(
                id = it.getLong(0),
                phone = it.getString(1) ?: "",
                contactName = it.getString(2),
                eventType = it.getString(3),
                startAt = it.getString(4),
                endAt = it.getString(5),
                notes = it.getString(6),
                status = it.getString(7),
                smsSent = it.getInt(8) == 1
            )
        )
    }
    // The list is assigned once, after the loop, so observers never see a partly filled list.
    agendaEventsDelegate.value = events
    clientEmailDelegate.value = db.getClientEmail(phone)
    // This contact's latest 200 log entries.
    clientLogDelegate.value = db.getClientLog(200, phone)
    orcamentosDoClienteDelegate.value = db.getOrcamentosDoCliente(phone)
}
