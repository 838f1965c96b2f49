package com.example.mysmsassistant.utils

import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.example.mysmsassistant.basededados.DatabaseHelper
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExcelImporterTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun file(name: String, text: String) = Uri.fromFile(File(context.cacheDir, name).apply { writeText(text) })

    @Test
    fun csvRowsWithAPhoneBecomeClientsWithTheirExtraColumnsAndACreationLog() {
        // Saved as UTF-8 with a byte-order mark, as spreadsheets do.
        ExcelImporter.importFileFromUri(context,
            file("Clientes.CSV", "\uFEFFName,Phone Number,Cidade\nAna,912000001,Porto\n\nRui,,Braga\nEva, 912000002 ,Faro\n"), "importados.db")

        val db = DatabaseHelper(context, "importados.db")
        val (columns, rows) = db.getAllClientData()
        assertEquals(true, "cidade" in columns)
        // A row without a phone is refused by the database and skipped; the others go on.
        assertEquals(listOf("Ana" to "Porto", "Eva" to "Faro"), rows.map { it["name"] to it["cidade"] })
        assertEquals(setOf("912000001", "912000002"), db.getClientLog().map { it.phone }.toSet())
    }

    @Test
    fun aFileThatIsNotCsvIsRefused() {
        assertThrows(Exception::class.java) { ExcelImporter.importFileFromUri(context, file("clientes.xlsx", "x"), "importados.db") }
    }
}
