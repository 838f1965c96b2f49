package com.example.mysmsassistant.basededados

import android.content.Context
import android.database.sqlite.SQLiteOpenHelper
import com.example.mysmsassistant.models.ItemVendaStats

class DatabaseHelper(private val context: Context) : SQLiteOpenHelper(
    context,
    DATABASE_NAME,
    null,
    DATABASE_VERSION
) {

    companion object {
        private const val DATABASE_NAME = "sms_assistant.db"
        private const val DATABASE_VERSION = 18

        // Tabelas Trabalhos (MULTI-MOTO)
        private const val TABLE_TRABALHOS = "trabalhos"
        private const val COL_ESTADO = "estado"
        private const val COL_DATA_CRIACAO = "data_criacao"

        // Estados de Trabalho (MULTI-MOTO)
        const val ESTADO_AGENDADOS = "AGENDADOS"
        const val ESTADO_RUA = "RUA"
        const val ESTADO_CONCLUIDO = "CONCLUIDO"

        // Estados de Orçamento
        const val ESTADO_ORCAMENTO_PRONTO = "ORCAMENTO_PRONTO"
        const val ESTADO_ORCAMENTO_APROVADO = "ORCAMENTO_APROVADO"

        /**
         * The pairs are state code to display label, in display order. ESTADO_CONCLUIDO is not in
         * this list.
         */
        val DEFAULT_STATUSES = listOf(
            ESTADO_AGENDADOS to "Agendados",
            ESTADO_RUA to "Na Rua",
            ESTADO_ORCAMENTO_PRONTO to "Orçamento Pronto",
            ESTADO_ORCAMENTO_APROVADO to "Orçamento Aprovado",
        )
    }

    /**
     * Describes one filter as a column, an operator, a value and a type, all kept as plain text.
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
         * The date range is half-open [dataInicio, dataFim) and compares strings. Both bounds must
         * use the same sortable text format as data_criacao. Equal bounds match nothing and give
         * 0.0.
         */
        val cursor = readableDatabase.rawQuery(
            "SELECT COALESCE(SUM(total), 0) FROM $TABLE_TRABALHOS " +
            "WHERE $COL_DATA_CRIACAO >= ? AND $COL_DATA_CRIACAO < ? " +
            "AND $COL_ESTADO = 'CONCLUIDO'",
            arrayOf(dataInicio, dataFim)
        )
        /**
         * COALESCE makes SQL return 0 when no row matches, so there is always one row. The else
         * branch is only a guard.
         */
        val v = if (cursor.moveToFirst()) cursor.getDouble(0) else 0.0
        cursor.close()
        return v
    }

    /** Total bruto de TODOS os orçamentos emitidos no período (qualquer estado). */
    fun getSomaTotalOrcamentosNoPeriodo(dataInicio: String, dataFim: String): Double {
        // If the table does not exist, the result is 0.0 instead of an SQL error.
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
        val db = readableDatabase
        // With no items table, the result is an empty list instead of a query failure.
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
        // use closes the cursor even if reading a row throws, unlike the manual close() in the
        // sums above.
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
     * One client change record: which field changed, its old and new value, and ts as text.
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

}
