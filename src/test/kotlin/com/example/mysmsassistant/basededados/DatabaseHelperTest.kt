/*
 * Exercises DatabaseHelper against real SQLite files under Robolectric. It covers client rows with
 * extra columns, statuses, notes and follow-ups; quotes with discount and IVA totals, their
 * numbering and their conversion into jobs; and invitations with participants and reply
 * statistics. It also covers an upgrade from a hand-built version-10 schema. Most tests share one
 * helper on teste.db, which is closed after each test, while the upgrade test writes its own file
 * first and opens a separate helper on it.
 */
package com.example.mysmsassistant.basededados

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import com.example.mysmsassistant.models.Orcamento
import com.example.mysmsassistant.models.OrcamentoItem
import com.example.mysmsassistant.models.TipoTrabalho
import java.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseHelperTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val db = DatabaseHelper(context, "teste.db")

    @After
    fun close() = db.close()

    @Test
    fun clientWithStatusNoteAndFollowUp() {
        // The phone is given first with surrounding spaces and then without, yet only one row
        // results and it holds the later name, so the number is trimmed before matching. The
        // unknown key nascimento also becomes a column.
        db.insertOrUpdateClient(mapOf("phone_number" to " 912345678 ", "name" to "Ana", "nascimento" to "05/03/1990"))
        db.insertOrUpdateClient(mapOf("phone_number" to "912345678", "name" to "Ana Silva"))
        val (cols, rows) = db.getAllClientData()
        assertEquals(1, rows.size)
        assertEquals("Ana Silva", rows[0]["name"])
        assertTrue("nascimento" in cols)
        // created_at is filled even though no value was passed for it.
        assertTrue(rows[0]["created_at"]!!.isNotBlank())

        val lead = db.getAllStatuses().first { it.label == "Lead" }
        db.setClientStatus("912345678", lead.id)
        assertEquals(lead.id, db.getClientStatusId("912345678"))
        // Deleting a status leaves the client with no status instead of an id that no longer
        // exists.
        db.deleteStatus(lead.id)
        assertNull(db.getClientStatusId("912345678"))

        val nota = db.addNota("912345678", "Ligar depois")
        // updateNota replaces the text in place, so the contact still has a single note.
        db.updateNota(nota, "Ligar na segunda")
        assertEquals(listOf("Ligar na segunda"), db.getNotasDoContacto("912345678").map { it.note })

        val fu = db.addFollowUp("912345678", "2030-01-10T09:00", "Proposta")
        db.markFollowUpDone(fu, true)
        assertTrue(db.getFollowUpsForContact("912345678").single().done)

        // Date filters read dd/MM/yyyy and ISO alike; "between" includes both ends.
        fun filtrar(valor: String) = db.getClientesFiltrados(listOf(Triple("nascimento", "between", valor)),
            mapOf("nascimento" to "date"), emptyMap(), emptySet(), emptySet(), false).size
        // The birth date 05/03/1990 sits exactly on the lower end of 1990-03-05 to 31/12/1990, so
        // one client matches; a range starting on 06/03/1990 misses it by one day and matches
        // none.
        assertEquals(1, filtrar("1990-03-05,31/12/1990"))
        assertEquals(0, filtrar("06/03/1990,1991-01-01"))

        // A column whose name needs quoting, as a CSV header "E-mail" makes, lets others be deleted.
        db.addMissingColumn("e-mail")
        db.apagarColunas(listOf("nascimento"))
        assertEquals(false, "nascimento" in db.getAllClientData().first)
        // After the client base is wiped, the next open still adds and dates clients.
        db.apagarBaseDeDadosClientes()
        // The helper is closed first so that the new one opens the file afresh.
        db.close()
        DatabaseHelper(context, "teste.db").use { again ->
            again.insertOrUpdateClient(mapOf("phone_number" to "913000000", "name" to "Rui"))
            assertTrue(again.getAllClientData().second.single()["created_at"]!!.isNotBlank())
        }
    }

    @Test
    fun quoteTotalsWithDiscountAndIvaAndItsConversionToAJob() {
        // Worked total: items give 2 × 10 + 1 × 5 = 25, the 10% discount leaves 22.5, and 23% IVA
        // gives 22.5 × 1.23 = 27.675.
        val id = db.criarOrcamento(Orcamento(titulo = "Portão", clientePhone = "912345678", clienteNome = "Ana",
            desconto = 10.0, descontoTipo = "percentagem", iva = 23.0))
        // The first quote of the year is numbered 001, after the ORC- prefix and the current year.
        assertEquals("ORC-${LocalDate.now().year}-001", db.getOrcamento(id)!!.numeroOrcamento)
        db.guardarItensOrcamento(id, listOf(OrcamentoItem(descricao = "Chapa", quantidade = 2.0, precoUnitario = 10.0),
            OrcamentoItem(descricao = "Mão de obra", quantidade = 1.0, precoUnitario = 5.0)))
        db.recalcularTotalOrcamento(id)
        assertEquals(27.675, db.getOrcamento(id)!!.total, 1e-9)

        // Converting returns the new job's id, links the job to the quote, and copies the total
        // and the items in their order.
        val trabalhoId = db.converterOrcamentoParaTrabalho(id, TipoTrabalho.TRABALHO)
        assertEquals(trabalhoId, db.getTrabalhoIdDoOrcamento(id))
        val trabalho = db.getTrabalho(trabalhoId)!!
        assertEquals(27.675, trabalho.total, 1e-9)
        assertEquals(listOf("Chapa", "Mão de obra"), db.getItensTrabalho(trabalhoId).map { it.descricao })

        // A fixed discount comes off the subtotal before IVA: (25 - 10) * 1.23.
        db.atualizarTrabalho(trabalho.copy(desconto = 10.0, descontoTipo = "fixo"))
        db.recalcularTotalTrabalho(trabalhoId)
        assertEquals(18.45, db.getTrabalho(trabalhoId)!!.total, 1e-9)
        // A quote id that does not exist gives -1 instead of a job.
        assertEquals(-1L, db.converterOrcamentoParaTrabalho(999, TipoTrabalho.VENDA))

        // A deleted quote takes its follow-ups along, and the numbers go on from the highest of the
        // year, so the second quote's and job's numbers are not issued again.
        val segundo = db.criarOrcamento(Orcamento(titulo = "Muro", clientePhone = "912345678", clienteNome = "Ana"))
        db.converterOrcamentoParaTrabalho(segundo, TipoTrabalho.TRABALHO)
        db.adicionarFollowUpOrcamento(db.getOrcamento(id)!!, "2030-01-10 09:00", "Ligar")
        db.deletarOrcamento(id)
        db.deletarTrabalho(trabalhoId)
        assertTrue(db.getFollowUpsOrcamento(id).isEmpty())
        val terceiro = db.criarOrcamento(Orcamento(titulo = "Telhado", clientePhone = "912345678", clienteNome = "Ana"))
        assertEquals("ORC-${LocalDate.now().year}-003", db.getOrcamento(terceiro)!!.numeroOrcamento)
        assertEquals("TRB-${LocalDate.now().year}-003", db.getTrabalho(db.converterOrcamentoParaTrabalho(terceiro, TipoTrabalho.TRABALHO))!!.numero)
    }

    @Test
    fun invitationParticipantsRepliesAndStats() {
        val participantes = listOf("911" to "Ana", "922" to "Rui", "933" to "Eva")
            .map { (tel, nome) -> mapOf("phone_number" to tel, "name" to nome, "email" to "$nome@x.pt") }
        // Creates the invitation and one participant per map in a single call; each map carries a
        // phone, a name and an email.
        val rsvp = db.createRsvpWithParticipants("Jantar", "2030-06-01", true, false, "Vem {nome}?", "", "", participantes)
        val (ana, rui) = db.getRsvpParticipants(rsvp).sortedBy { it.clientPhone }
        // The reply Yes is given with spaces around it and still counts as yes in the stats and
        // the filter below, so replies are trimmed and compared without regard to case.
        db.updateRsvpParticipantResponse(ana.id, false, " Yes ", "Conta comigo")
        db.updateRsvpParticipantResponse(rui.id, true, "no", "")
        db.markRsvpParticipantSmsSent(ana.id)
        db.addRsvpParticipantEvent(rsvp, ana.id, "SMS enviado")

        // Of three participants, one replied yes, one replied no and the third never replied, so
        // pending is 1 and responded is 2.
        assertEquals(RsvpStats(total = 3, yes = 1, no = 1, maybe = 0, pending = 1, responded = 2), db.getRsvpStats(rsvp))
        val anaAgora = db.getRsvpParticipantsFiltered(rsvp, responseFilter = "yes").single()
        // The filtered row carries both the reply and the SMS-sent mark set above.
        assertTrue(anaAgora.responded && anaAgora.smsSent)
        assertEquals(listOf("SMS enviado"), db.getRsvpParticipantEvents(ana.id).map { it.note })
        assertEquals(listOf("Jantar"), db.getAllRsvps().map { it.name })
    }

    @Test
    fun upgradeFromAnOlderSchemaKeepsTheRows() {
        // Builds a version-10 database by hand with only the clientes and campanhas tables and a
        // few rows, then lets DatabaseHelper open and upgrade it.
        val file = context.getDatabasePath("antiga.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            old.execSQL("CREATE TABLE clientes (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, phone_number TEXT UNIQUE)")
            old.execSQL("CREATE TABLE campanhas (id INTEGER PRIMARY KEY AUTOINCREMENT, nome TEXT, mensagem TEXT, selecionar_todos INTEGER, data_criacao TEXT, apagada INTEGER DEFAULT 0)")
            old.execSQL("INSERT INTO clientes (name, phone_number) VALUES ('Ana', '911'), ('Rui', '922')")
            old.execSQL("INSERT INTO campanhas (nome, data_criacao) VALUES ('Verão', '2023-07-01')")
            old.version = 10
        }
        DatabaseHelper(context, "antiga.db").use { up ->
            assertEquals(27, up.readableDatabase.version)
            assertEquals(2, up.countClients())
            // The old campaign was created without a type column and reads back with type sms.
            assertEquals(listOf("Verão" to "sms"), up.getTodasCampanhas().map { it.nome to it.tipo })
            val sql = up.readableDatabase
            // The new client columns and tables exist after the upgrade, and the two original
            // clients are still counted.
            assertTrue(listOf("status_id", "created_at", "updated_at").all { up.colunaExiste(sql, "clientes", it) })
            assertTrue(listOf("orcamentos", "trabalhos", "rsvps", "app_note_lists", "client_log").all { up.tabelaExiste(sql, it) })
            assertTrue(up.colunaExiste(sql, "trabalhos", "cliente_email"))
            assertFalse(up.getAllStatuses().isEmpty())
        }
    }
}
