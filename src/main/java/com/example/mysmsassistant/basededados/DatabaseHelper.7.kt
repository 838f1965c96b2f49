package com.example.mysmsassistant.basededados

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.example.mysmsassistant.models.EstadoOrcamento
import com.example.mysmsassistant.models.Orcamento
import com.example.mysmsassistant.models.OrcamentoEvento
import com.example.mysmsassistant.models.OrcamentoItem
import com.example.mysmsassistant.models.OrcamentoResumo
import com.example.mysmsassistant.models.Produto
import com.example.mysmsassistant.models.ProdutoCategoria
import com.example.mysmsassistant.models.TipoEventoOrcamento
import java.time.LocalDateTime

// Order, order item, order event and product queries and their writes.
// getOrcamento(id: Long): Orcamento? is declared with the class's other members.
class DatabaseHelper(context: Context, name: String, factory: SQLiteDatabase.CursorFactory?,
                     version: Int) : SQLiteOpenHelper(context, name, factory, version) {

    // ================================================================
    // ORÇAMENTOS CRUD
    // ================================================================

    fun getTodosOrcamentos(): List<Orcamento> {
        val list = mutableListOf<Orcamento>()
        readableDatabase.rawQuery(
            "SELECT * FROM orcamentos ORDER BY data_criacao DESC", null).use {
            while (it.moveToNext()) list.add(cursorToOrcamento(it))
        }
        return list
    }

    fun getOrcamentosDoCliente(phone: String): List<Orcamento> {
        val list = mutableListOf<Orcamento>()
        readableDatabase.rawQuery(
            "SELECT * FROM orcamentos WHERE cliente_phone = ? ORDER BY data_criacao DESC",
            arrayOf(phone)).use {
            while (it.moveToNext()) list.add(cursorToOrcamento(it))
        }
        return list
    }

    fun getOrcamentosResumidos(): List<OrcamentoResumo> {
        // This runs two extra queries for every order, so the cost grows with the number of
        // orders.
        return getTodosOrcamentos().map { orc ->
            val numItens = readableDatabase.rawQuery(
                "SELECT COUNT(*) FROM orcamento_itens WHERE orcamento_id = ?",
                arrayOf(orc.id.toString())).use { c -> if (c.moveToFirst()) c.getInt(0) else 0 }

            // Only the content of the most recent event is taken. An order with no events, or with
            // null content, gets "".
            val ultimoEvento = readableDatabase.rawQuery(
                "SELECT conteudo FROM orcamento_eventos WHERE orcamento_id = ? ORDER BY data_evento DESC LIMIT 1",
                arrayOf(orc.id.toString())).use { c -> if (c.moveToFirst()) c.getString(0) ?: "" else "" }

            OrcamentoResumo(orc, numItens, ultimoEvento)
        }
    }

    fun deletarOrcamento(id: Long) {
        // Child rows go first so that no event or item is left pointing at a deleted order.
        // Nothing wraps the three deletes in a transaction, so a failure part way leaves the
        // earlier deletes in place.
        writableDatabase.delete("orcamento_eventos", "orcamento_id = ?", arrayOf(id.toString()))
        writableDatabase.delete("orcamento_itens",   "orcamento_id = ?", arrayOf(id.toString()))
        writableDatabase.delete("orcamentos",         "id = ?",           arrayOf(id.toString()))
    }

    private fun cursorToOrcamento(c: Cursor): Orcamento {
        // Null text columns are read as "". getColumnIndexOrThrow fails fast if the schema lacks a
        // column.
        fun col(name: String) = c.getString(c.getColumnIndexOrThrow(name)) ?: ""
        fun dbl(name: String) = c.getDouble(c.getColumnIndexOrThrow(name))
        return Orcamento(
            id              = c.getLong(c.getColumnIndexOrThrow("id")),
            numeroOrcamento = col("numero_orcamento"),
            titulo          = col("titulo"),
            clientePhone    = col("cliente_phone"),
            clienteName     = col("cliente_nome"),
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
        val db = writableDatabase
        // The item list is replaced as a whole: every old row for the order is deleted, then the
        // given list is inserted. An empty list leaves the order with no items. These steps are
        // not run in a transaction.
        db.delete("orcamento_itens", "orcamento_id = ?", arrayOf(orcamentoId.toString()))
        itens.forEachIndexed { idx, item ->
            val values = ContentValues().apply {
                put("orcamento_id",   orcamentoId)
                put("descricao",      item.descricao)
                put("quantidade",     item.quantidade)
                put("preco_unitario", item.precoUnitario)
                // The line total is always computed here, so any total already set on the item is
                // ignored.
                put("total",          item.quantidade * item.precoUnitario)
                put("unidade",        item.unidade)
                // The list position is saved as "ordem", and getItensOrcamento sorts by it, so
                // items come back in the order they were saved.
                put("ordem",          idx)
            }
            db.insert("orcamento_itens", null, values)
        }
    }

    fun getItensOrcamento(orcamentoId: Long): List<OrcamentoItem> {
        val list = mutableListOf<OrcamentoItem>()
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

    fun recalcularTotalOrcamento(orcamentoId: Long) {
        // Returns without writing anything when the order does not exist.
        val orc = getOrcamento(orcamentoId) ?: return
        val itens = getItensOrcamento(orcamentoId)
        // The subtotal is worked out again from quantity × unit price, not read from the stored
        // item totals. With items 2 × 10.0 and 1 × 5.0 it comes to 25.0.
        val subtotal = itens.sumOf { it.quantidade * it.precoUnitario }
        // Only "percentagem" is taken as a percentage. Any other desconto_tipo, including empty,
        // takes desconto off as a fixed amount. With subtotal 25.0 and 10 percent this gives 22.5;
        // as a fixed 10 it gives 15.0. Nothing stops the result going below zero.
        val comDesconto = when (orc.descontoTipo) {
            "percentagem" -> subtotal - (subtotal * orc.desconto / 100)
            else          -> subtotal - orc.desconto
        }
        // IVA is applied after the discount, as a percentage. 22.5 with iva 23 gives 22.5 + 5.175
        // = 27.675. The stored total is not rounded.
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
            // A blank dataEvento is stamped with the current local time in ISO form. Ordering by
            // data_evento is a text sort, which only matches time order while all values share
            // this format.
            put("data_evento",  evento.dataEvento.ifBlank { LocalDateTime.now().toString() })
        }
        // Returns the new row id, or -1 if the insert fails.
        return writableDatabase.insert("orcamento_eventos", null, values)
    }

    fun getEventosOrcamento(orcamentoId: Long): List<OrcamentoEvento> {
        val list = mutableListOf<OrcamentoEvento>()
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

    fun deletarEventoOrcamento(id: Long): Int =
        writableDatabase.delete("orcamento_eventos", "id = ?", arrayOf(id.toString()))

    // ================================================================
    // KPIs ORÇAMENTOS
    // ================================================================

    fun countOrcamentosPorEstado(): Map<EstadoOrcamento, Int> {
        val map = mutableMapOf<EstadoOrcamento, Int>()
        readableDatabase.rawQuery(
            "SELECT estado, COUNT(*) FROM orcamentos GROUP BY estado", null).use { c ->
            while (c.moveToNext()) {
                // If fromString maps several stored strings to the same state, the later group
                // overwrites the earlier count instead of adding to it.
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
        readableDatabase.rawQuery("SELECT id, nome, cor FROM produto_categorias ORDER BY nome", null).use { c ->
            while (c.moveToNext()) {
                list.add(ProdutoCategoria(c.getLong(0), c.getString(1), c.getString(2)))
            }
        }
        return list
    }

    fun saveProdutoCategoria(cat: ProdutoCategoria): Long {
        val values = ContentValues().apply {
            put("nome", cat.nome)
            put("cor",  cat.cor)
        }
        // An id of 0 marks a new row, and the generated id is returned (-1 on failure). For any
        // other id, an update runs and the same id is returned even if no row matched.
        return if (cat.id == 0L) {
            writableDatabase.insert("produto_categorias", null, values)
        } else {
            // The number of updated rows is ignored.
            writableDatabase.update("produto_categorias", values, "id = ?", arrayOf(cat.id.toString()))
            cat.id
        }
    }

    fun deleteProdutoCategoria(id: Long) {
        // Move produtos para a categoria id=1
        val upd = ContentValues().apply { put("categoria_id", 1L) }
        writableDatabase.update("produtos", upd, "categoria_id = ?", arrayOf(id.toString()))
        writableDatabase.delete("produto_categorias", "id = ?", arrayOf(id.toString()))
    }

    // ================================================================
    // PRODUTOS — CRUD
    // ================================================================

    fun getTodosProdutos(apenasAtivos: Boolean = false): MutableList<Produto> {
        val list = mutableListOf<Produto>()
        // This is plain text put into the SQL. It is only ever one of two fixed strings, never
        // user input.
        val where = if (apenasAtivos) "WHERE p.ativo = 1" else ""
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

    fun saveProduto(p: Produto): Long {
        val values = ContentValues().apply {
            put("referencia",  p.referencia)
            put("categoria_id",p.categoriaId)
            put("nome",        p.nome)
            put("preco",       p.preco)
            put("notas",       p.notas)
            put("ativo",       if (p.ativo) 1 else 0)
        }
        // Same rule as for categories: id 0 means insert, otherwise update and return p.id
        // unchanged.
        return if (p.id == 0L) {
            writableDatabase.insert("produtos", null, values)
        } else {
            writableDatabase.update("produtos", values, "id = ?", arrayOf(p.id.toString()))
            p.id
        }
    }

    /**
     * Returns the number of rows deleted, which is 0 when the id does not exist.
     */
    fun deleteProduto(id: Long): Int =
        writableDatabase.delete("produtos", "id = ?", arrayOf(id.toString()))
}
