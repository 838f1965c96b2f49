package com.example.mysmsassistant.basededados

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteOpenHelper
import com.example.mysmsassistant.email.EmailTemplate
import com.example.mysmsassistant.models.EstadoOrcamento
import com.example.mysmsassistant.models.Orcamento
import com.example.mysmsassistant.models.OrcamentoEvento
import com.example.mysmsassistant.models.TipoEventoOrcamento
import java.time.LocalDate
import java.time.LocalDateTime

/**
 * Single database helper for the app file "sms_app.db" at schema version 26; the constructor is
 * private, so instances come only from inside this class.
 */
class DatabaseHelper private constructor(context: Context) :
    SQLiteOpenHelper(context, "sms_app.db", null, 26) {

    /**
     * Builds the next quote number from the count of this year's quotes. For example, 4 existing
     * quotes gives ORC-<year>-005. padStart only pads, so a count of 1000 yields a four-digit
     * suffix.
     */
    fun gerarNumeroOrcamento(): String {
        val ano = LocalDate.now().year
        val cursor = readableDatabase.rawQuery(
            "SELECT COUNT(*) FROM orcamentos WHERE numero_orcamento LIKE 'ORC-$ano-%'", null)
        val count = if (cursor.moveToFirst()) cursor.getInt(0) else 0
        cursor.close()
        return "ORC-$ano-${(count + 1).toString().padStart(3, '0')}"
    }

    fun criarOrcamento(orc: Orcamento): Long {
        // A caller-supplied number is kept as is; only a blank one is generated.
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
            // Stored as an empty string rather than null. atualizarEstadoOrcamento fills it in
            // when the state becomes ENVIADO.
            put("data_envio",      "")
            put("data_atualizacao", agora)
        }
        val id = writableDatabase.insert("orcamentos", null, values)
        // insert returns -1 on failure, and no history or calendar event is written then.
        if (id > 0) {
            adicionarEventoOrcamento(OrcamentoEvento(
                orcamentoId = id,
                tipo        = TipoEventoOrcamento.CRIADO,
                titulo      = "Orçamento criado",
                dataHora    = agora
            ))
            // Evento na agenda
            val orc2 = orc.copy(id = id, numeroOrcamento = values.getAsString("numero_orcamento") ?: orc.numeroOrcamento)
            // The calendar entry uses a copy carrying the new row id and the stored number,
            // because the incoming object may still have id 0 and a blank number.
            criarEventoAgendaParaOrcamento(
                orc2, "Orçamento criado",
                "Orçamento ${orc2.numeroOrcamento}${if (orc.titulo.isNotBlank()) " — ${orc.titulo}" else ""} criado. Total: ${String.format("%.2f", orc.total)} ${orc.moeda}",
                agora
            )
        }
        return id
    }

    /**
     * Updates every editable column by id. numero_orcamento, data_criacao and data_envio are left
     * untouched, and a missing id updates nothing without error.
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

    fun atualizarEstadoOrcamento(id: Long, novoEstado: EstadoOrcamento, estadoAnterior: EstadoOrcamento) {
        val agora  = LocalDateTime.now().toString()
        val values = ContentValues().apply {
            put("estado",          novoEstado.name)
            put("data_atualizacao", agora)
            // data_envio is set again on every transition into ENVIADO, so it holds the latest
            // send time.
            if (novoEstado == EstadoOrcamento.ENVIADO) put("data_envio", agora)
        }
        // The caller supplies estadoAnterior. It is used only for the event text and JSON, and is
        // not checked against the stored state.
        writableDatabase.update("orcamentos", values, "id = ?", arrayOf(id.toString()))
        // The history event is written even if the update matched no row.
        adicionarEventoOrcamento(OrcamentoEvento(
            orcamentoId    = id,
            tipo           = TipoEventoOrcamento.ESTADO_ALTERADO,
            titulo         = "Estado alterado: ${estadoAnterior.label} → ${novoEstado.label}",
            detalhesJson   = """{"estado_anterior":"${estadoAnterior.name}","estado_novo":"${novoEstado.name}"}""",
            dataHora       = agora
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
                // A follow-up is scheduled only on the transition to ENVIADO, three days out.
                criarFollowUpAgendaOrcamento(orc, diasApos = 3)
            }
        }
    }

    fun getOrcamento(id: Long): Orcamento? {
        val cursor = readableDatabase.rawQuery("SELECT * FROM orcamentos WHERE id = ?", arrayOf(id.toString()))
        val result = if (cursor.moveToFirst()) cursorToOrcamento(cursor) else null
        cursor.close()
        return result
    }


    // --- KPIs ---

    fun getTotalOrcamentosAprovadosNoPeriodo(dataInicio: String, dataFim: String): Double {
        // KPI queries return neutral values when the table is absent, so dashboards work on
        // databases without it.
        if (!tabelaExiste(readableDatabase, "orcamentos")) return 0.0
        // Approval time is taken from data_atualizacao, so a later edit to an approved quote moves
        // it into a different period. Bounds are compared as strings, which orders correctly only
        // for ISO-8601 text in the same format.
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
        // Every state except RASCUNHO counts as sent for the conversion denominator.
        val cTotal = readableDatabase.rawQuery("SELECT COUNT(*) FROM orcamentos WHERE estado NOT IN ('RASCUNHO')", null)
        val enviados = if (cTotal.moveToFirst()) cTotal.getInt(0) else 0
        cTotal.close()
        // Returns early to avoid dividing by zero when nothing has left draft.
        if (enviados == 0) return 0f
        val cAprov = readableDatabase.rawQuery("SELECT COUNT(*) FROM orcamentos WHERE estado = 'APROVADO'", null)
        val aprovados = if (cAprov.moveToFirst()) cAprov.getInt(0) else 0
        cAprov.close()
        // Result is a fraction from 0 to 1 (for example, 3 approved of 12 gives 0.25), not a
        // percentage.
        return aprovados.toFloat() / enviados
    }

    /** Orçamentos criados por dia: lista de (dia, criados, aprovados) */
    fun getOrcamentosPorDia(dataInicio: String, dataFim: String): List<Triple<String, Int, Int>> {
        if (!tabelaExiste(readableDatabase, "orcamentos")) return emptyList()
        val result = mutableListOf<Triple<String, Int, Int>>()
        // substr(...,1,10) keeps the YYYY-MM-DD prefix of the ISO timestamp, grouping rows by
        // calendar day. Days with no rows are absent from the list.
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
        // The LocalDateTime text is compared with data_agendada as strings. This relies on both
        // using the same ISO format.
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
        // Unlike the other per-day queries, this one has no table-existence check for
        // campanha_envios.
        val result = mutableListOf<Triple<String, Int, Int>>()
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
        // Clients are counted only when the clientes table has created_at; otherwise an empty list
        // is returned.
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
        // COALESCE gives defaults for columns that may be null, for example 'classic' layout and
        // 'filled' CTA. Columns read by position must match the constructor order below.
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
            // criado_em is rewritten on every save, including updates, so the newest-first
            // ordering reflects the last save.
            put("criado_em",         java.time.LocalDateTime.now().toString())
        }
        // An id of 0 means a new template. Otherwise it updates by id and returns that id even if
        // no row matched.
        return if (t.id == 0L) {
            writableDatabase.insert("email_templates", null, values)
        } else {
            writableDatabase.update("email_templates", values, "id = ?", arrayOf(t.id.toString()))
            t.id
        }
    }

    /**
     * Returns the number of rows deleted: 0 if the id does not exist.
     */
    fun deleteEmailTemplate(id: Long): Int =
        writableDatabase.delete("email_templates", "id = ?", arrayOf(id.toString()))


}
