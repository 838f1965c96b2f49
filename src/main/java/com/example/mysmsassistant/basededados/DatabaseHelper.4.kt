package com.example.mysmsassistant.basededados

import android.content.Context
import android.database.sqlite.SQLiteOpenHelper
import com.example.mysmsassistant.models.EnvioCampanha

class DatabaseHelper(context: Context) :
    SQLiteOpenHelper(context, "clientes_loja.db", null, 9) {

    fun registrarEnvioSmsParaCampanha(campanhaId: Long, numeroTelemovel: String, nome: String, mensagem: String, tipoSms: String, quantidade: Int) {
        val db = writableDatabase
        // data_envio is taken from SQLite's datetime('now'), which is UTC in "YYYY-MM-DD HH:MM:SS"
        // form, so ordering by it as text follows time order.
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

    fun registrarEnvioEmailParaCampanha(campanhaId: Long, email: String, nome: String, assunto: String, tipoSms: String = "email") {
        val db = writableDatabase
        // An e-mail send is stored in the SMS columns: the address goes in phone_number, the
        // subject in mensagem, and quantidade is fixed at 1.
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
        // Soft-deleted campaigns are hidden here; a NULL tipo is reported as "sms".
        readableDatabase.rawQuery("SELECT id, nome, data_criacao, COALESCE(tipo,'sms') FROM campanhas WHERE apagada = 0 ORDER BY data_criacao DESC", null).use { cursor ->
            while (cursor.moveToNext()) {
                lista.add(Campanha(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)))
            }
        }
        return lista
    }

    /**
     * Only sets the flag; filters, sends and exclusions stay, unlike deleteCampanha, which removes
     * rows from all four tables.
     */
    fun softDeleteCampanha(campanhaId: Long) {
        writableDatabase.execSQL("UPDATE campanhas SET apagada = 1 WHERE id = ?", arrayOf(campanhaId))
    }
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
        stmt.executeUpdateDelete()
    }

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

    fun removerClienteDaCampanha(campanhaId: Long, numeroTelemovel: String) {
        val db = writableDatabase
        // Excluding a client adds a row each call, so the same number can be stored more than
        // once; lookups read it into a set, so duplicates have no effect there.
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
        
        // -1 means all campaigns; the unfiltered query has no placeholder, so it must get no
        // arguments.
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
                        phone = it.getString(1),
                        data = it.getString(2),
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
        // A number sent several times counts once, and sends to numbers that no longer match the
        // filters still count, so concluidos can exceed total.
        val concluidos = db.rawQuery(
            "SELECT COUNT(DISTINCT phone_number) FROM campanha_envios WHERE campanha_id = ?",
            arrayOf("$campanhaId")
        ).use { c -> if (c.moveToFirst()) c.getInt(0) else 0 }
        // The total is recomputed from the current filters, exclusions and clientes rows, so it
        // changes when any of them change.
        val total = getClientesDaCampanha(campanhaId).size
        return Pair(concluidos, total)
    }

    /**
     * Devolve todos os clientes da campanha com sms_enviado, data_envio_real e mensagem_enviada.
     */
    fun getClientesDaCampanhaComEstado(campanhaId: Long): List<Map<String, String>> {
        val clientes = getClientesDaCampanha(campanhaId)
        // Mantém o envio mais recente por número
        val enviados = mutableMapOf<String, Pair<String, String>>() // phone → (data, mensagem)
        // Rows arrive newest first, so keeping only the first row seen per number leaves the
        // latest send; data_envio comes from datetime('now'), whose text form sorts in time order.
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
        return clientes.map { cliente ->
            val num = cliente["phone_number"] ?: ""
            val info = enviados[num]
            cliente.toMutableMap().apply {
                // The status here comes from this method's own query and overwrites the
                // sms_enviado already set by getClientesDaCampanha.
                this["sms_enviado"] = if (info != null) "1" else "0"
                this["data_envio_real"] = info?.first ?: ""
                this["mensagem_enviada"] = info?.second ?: ""
            }
        }
    }

    /**
     * True if at least one send row exists for this number in this campaign, whether SMS or
     * e-mail.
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

    fun getClientesDaCampanha(campanhaId: Long): List<Map<String, String>> {
        val filtros = mutableListOf<Triple<String, String, String>>()
        val tiposColuna = mutableMapOf<String, String>()
        val db = readableDatabase
        db.rawQuery("SELECT coluna, operador, valor, tipo FROM campanha_filtros WHERE campanha_id = ?", arrayOf("$campanhaId")).use {
            while (it.moveToNext()) {
                filtros.add(Triple(it.getString(0), it.getString(1), it.getString(2)))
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
        // Every clientes column is copied as text with NULL turned into "", so filters and callers
        // cannot tell NULL from an empty value.
        db.rawQuery("SELECT * FROM clientes", null).use { cursor ->
            while (cursor.moveToNext()) {
                val cliente = mutableMapOf<String, String>()
                val cols = cursor.columnCount
                for (i in 0 until cols) {
                    cliente[cursor.getColumnName(i)] = cursor.getString(i) ?: ""
                }
                // Rows with a NULL phone_number are stored as "" above, so this continue is
                // reached only when the clientes table has no phone_number column.
                val phone = cliente["phone_number"] ?: continue
                // Exclusions match the stored number text exactly; a differently formatted number
                // is not excluded.
                if (phone in clientesExcluidos) continue

                // A filter whose column is absent from the clientes row rejects the client; with
                // no filters at all, every non-excluded client passes.
                val passouTodos = filtros.all { (coluna, operador, valor) ->
                    val valorColuna = cliente[coluna] ?: return@all false
                    // The type comes from the last filter row read for that column, so two filters
                    // on one column with different tipo values share one type. Unknown types fall
                    // back to a case-insensitive substring match.
                    val tipo = tiposColuna[coluna] ?: "text"
                    when (tipo) {
                        "number" -> {
                            val n = valorColuna.toDoubleOrNull() ?: return@all false
                            when (operador) { ">" -> valor.toDoubleOrNull()?.let { n > it } ?: false; "<" -> valor.toDoubleOrNull()?.let { n < it } ?: false; "=" -> n == valor.toDoubleOrNull(); "between" -> {
                                // The value must be exactly two comma-separated numbers and the
                                // range is inclusive at both ends, e.g. "10,20" accepts 10, 15 and
                                // 20; an unparsable bound rejects the client.
                                val p = valor.split(","); if (p.size != 2) false else ((p[0].toDoubleOrNull() ?: return@all false) <= n && n <= (p[1].toDoubleOrNull() ?: return@all false))
                            }; else -> false }
                        }
                        "date" -> {
                            val d = parseDataFlexible(valorColuna) ?: return@all false
                            val p = valor.split(",")
                            // The first comma-separated part is the reference date for every
                            // operator; the second part is read only by "between", and if it is
                            // missing or unparsable "between" is always false.
                            val i = parseDataFlexible(p[0]) ?: return@all false
                            val f = p.getOrNull(1)?.let { parseDataFlexible(it) }
                            val e = d.isEqual(i) || d.isAfter(i)
                            // "between" is inclusive at both ends; ">" and "<" are strict, so a
                            // date equal to the reference fails both.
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
}
