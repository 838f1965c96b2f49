/*
 * Checks how DatabaseSelector turns a display name into a file name and which database is active.
 * It also checks that a DatabaseHelper built without a name opens the active database.
 */
package com.example.mysmsassistant.basededados

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseSelectorTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun namesAndTheActiveDatabase() {
        // The name is trimmed, lowercased, stripped of accents and has its space turned into an
        // underscore after the db_clients__ prefix; a name made only of symbols falls back to db.
        assertEquals("db_clients__joao_silva.db", DatabaseSelector.buildDbFileName("  João Silva "))
        assertEquals("db_clients__db.db", DatabaseSelector.buildDbFileName("!!!"))
        assertEquals("clientes.db", DatabaseSelector.getActiveDbName(context))

        val nome = DatabaseSelector.buildDbFileName("Loja Norte")
        DatabaseSelector.setActiveDbName(context, nome)
        assertEquals(nome, DatabaseSelector.getActiveDbName(context))
        DatabaseHelper(context).use { db ->
            assertEquals(nome, db.databaseName)
            db.insertOrUpdateClient(mapOf("phone_number" to "911", "name" to "Ana"))
        }
        // The default database is always listed, even before its file exists.
        assertEquals(listOf(nome, "clientes.db"), DatabaseSelector.listDatabases(context))
        assertEquals(1, DatabaseHelper(context, nome).use { it.countClients() })

        // After a blank name is set, the active name reads back as the default clientes.db.
        DatabaseSelector.setActiveDbName(context, " ")
        assertEquals("clientes.db", DatabaseSelector.getActiveDbName(context))
    }
}
