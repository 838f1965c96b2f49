package com.example.mysmsassistant.basededados

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.example.mysmsassistant.models.AgendaEvent
import com.example.mysmsassistant.models.Orcamento
import com.example.mysmsassistant.models.Produto
import com.example.mysmsassistant.models.ProdutoCategoria

class DatabaseHelper(context: Context, name: String, factory: SQLiteDatabase.CursorFactory?, version: Int)
    : SQLiteOpenHelper(context, name, factory, version) {

    // ── Produtos / Serviços ──────────────────────────────────────────────────

    fun importarProdutosCSV(linhas: List<Map<String, String>>): Pair<Int, Int> {
        ensureProdutosTables()
        val categorias = getProdutoCategorias().associateBy { it.nome.lowercase() }.mapValues { it.value.id }.toMutableMap()
        var ok = 0; var err = 0
        for (linha in linhas) {
            try {
                // Categoria
                val catNome = (linha["tipo"] ?: linha["categoria"] ?: "Geral").trim()
                // Keys are lowercased, so categories differing only by case share one id, and a
                // category created here is cached so later rows in the same import reuse it.
                val catId = categorias.getOrPut(catNome.lowercase()) {
                    saveProdutoCategoria(ProdutoCategoria(nome = catNome))
                }
                val ref   = linha["referencia"] ?: linha["ref"] ?: ""
                // Rows with no name are skipped and counted neither as imported nor as errors.
                val nome  = linha["nome"] ?: linha["produto"] ?: linha["name"] ?: continue
                val preco = (linha["preco"] ?: linha["price"] ?: linha["preço"] ?: "0")
                    .replace(",", ".").toDoubleOrNull() ?: 0.0
                val notas = linha["notas"] ?: linha["notes"] ?: ""
                saveProduto(Produto(referencia = ref, categoriaId = catId, nome = nome, preco = preco, notas = notas, ativo = true))
                ok++
            } catch (_: Exception) { err++ }
        }
        // First value is the count of saved rows, second the count of rows that threw.
        return ok to err
    }

    fun pesquisarProdutos(query: String): List<Produto> {
        // A blank query returns the full list from getTodosProdutos(true) instead of filtering.
        if (query.isBlank()) return getTodosProdutos(true)
        // The text is wrapped in wildcards for a substring match; any % or _ typed by the user
        // also acts as a LIKE wildcard.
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
            // Cursor indexes follow the SELECT column order, so the two must change together.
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
        ensureEventsTable()
        // The alarm is set to the same moment as the event.
        return saveEvent(
            AgendaEvent(
                clientePhone = orcamento.clientePhone,
                clienteNome = orcamento.clienteNome,
                tipo = tipoEvento,
                dataHora = dataHora,
                alarmeHora = dataHora,
                notas = notas,
                origem = "Orçamento"
            )
        )
    }

    fun criarFollowUpAgendaOrcamento(orcamento: Orcamento, diasApos: Int = 3): Long {
        // The follow-up lands diasApos days from now at 09:00:00, e.g. diasApos = 3 gives three
        // days later at nine in the morning; any failure falls back to the current time.
        val dataFollowUp = try {
            java.time.LocalDateTime.now()
                .plusDays(diasApos.toLong())
                .withHour(9)
                .withMinute(0)
                .withSecond(0)
                .toString()
        } catch (_: Exception) {
            java.time.LocalDateTime.now().toString()
        }
        // A blank title falls back to the client name in the note text.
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
        val db = this.readableDatabase
        // Filtro por status
        val statusPhones: Set<String>? = if (statusIds.isNotEmpty()) {
            // One placeholder per status id keeps the id values as bound arguments.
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
                // The first tag seeds the set and each later tag intersects it, so a contact must
                // carry every selected tag; if any tag has no rows the result becomes empty.
                result = result?.intersect(s) ?: s
            }
            result ?: emptySet()
        } else null
        // Query base
        val c = db.rawQuery("SELECT * FROM clientes", null)
        val resultados = mutableListOf<Map<String,String>>()
        while (c.moveToNext()) {
            val row = mutableMapOf<String,String>()
            // Null cells are stored as empty strings, so text filters see "" rather than a missing
            // key.
            for (i in 0 until c.columnCount) row[c.getColumnName(i)] = c.getString(i) ?: ""
            val phone = row["phone_number"] ?: continue
            // Filtro status
            if (statusPhones != null && phone !in statusPhones) continue
            // Filtro tags
            if (tagPhones != null && phone !in tagPhones) continue
            // Com selecionarTodos ou sem filtros, ignora os filtros de coluna
            if (selecionarTodos || csvFilters.isEmpty()) {
                resultados.add(row); continue
            }
            // Aplica filtros por coluna (lógica AND entre filtros)
            val passaTodos = csvFilters.all { (coluna, operador, valor) ->
                val valorCel = row[coluna] ?: return@all false
                // Columns marked as birth dates are always compared as age in whole years,
                // overriding whatever type columnTypes gives them; unknown columns default to text
                // matching.
                val tipo = if (birthDateColumns[coluna] == true) "idade" else columnTypes[coluna] ?: "text"
                when (tipo) {
                    "number", "idade" -> {
                        val num = if (tipo == "idade") {
                            val d = parseDataFlexible(valorCel) ?: return@all false
                            // Only completed years count, so someone one day short of their 30th
                            // birthday has age 29.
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
                                // The range includes both ends; if the first value is greater than
                                // the second the range is empty and no row passes.
                                num in t1..t2
                            }
                            else -> false
                        }
                    }
                    "date" -> {
                        val d = parseDataFlexible(valorCel) ?: return@all false
                        val parts = valor.split(",")
                        // Comparison operators use only the first comma-separated value; a value
                        // that does not parse as a date makes the row fail.
                        val v1 = parseDataFlexible(parts[0]) ?: return@all false
                        when (operador) {
                            ">"       -> d.isAfter(v1)
                            "<"       -> d.isBefore(v1)
                            "="       -> d == v1
                            "between" -> {
                                val v2 = parseDataFlexible(parts.getOrNull(1) ?: return@all false) ?: return@all false
                                // Both limits are inclusive, so a date equal to either end passes
                                // the between filter.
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
        // The table is created if needed before writing, so notes work on databases that predate
        // it.
        createAppNotesTable(db)
        val now = java.time.LocalDateTime.now().toString()
        val values = ContentValues().apply {
            put("entity_type", entityType)
            put("entity_key", entityKey)
            put("title", title)
            put("note", note)
            put("created_at", now)
            // Creation and update times start equal on insert.
            put("updated_at", now)
        }
        return db.insert("app_notes", null, values)
    }

    fun deleteAppNote(id: Long) {
        val db = this.writableDatabase
        createAppNotesTable(db)
        db.delete("app_notes", "id = ?", arrayOf(id.toString()))
    }
}
