package com.example.mysmsassistant.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import androidx.core.content.FileProvider
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.models.Orcamento
import com.example.mysmsassistant.models.OrcamentoItem
import com.example.mysmsassistant.models.TipoTrabalho
import com.example.mysmsassistant.models.Trabalho
import com.example.mysmsassistant.models.TrabalhoItem
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class PdfGeneratorsTest {
    // The generators share from a screen, so from an Activity.
    private val context: Activity = Robolectric.buildActivity(Activity::class.java).create().get()

    // FileProvider keeps its roots in a static cache, which outlives each test's own data folder here.
    @Before
    fun forgetFileProviderRoots() = ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()

    // The PDF's page count; the bytes must start as a PDF does.
    private fun pages(bytes: ByteArray): Int {
        val text = String(bytes, Charsets.ISO_8859_1)
        assertEquals("%PDF", text.take(4))
        return Regex("/Count (\\d+)").find(text)!!.groupValues[1].toInt()
    }

    // The shared chooser's PDF: its URI names the cache file through the FileProvider's "cache" root.
    private fun sharedPdf(subject: String, path: String): ByteArray {
        val share = shadowOf(context).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/pdf", share.type)
        assertEquals(subject, share.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("content://com.example.mysmsassistant.provider/cache/$path", share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java).toString())
        return File(context.cacheDir, path).readBytes()
    }

    private val orcamento = Orcamento(numeroOrcamento = "ORC/2024/001", titulo = "Pintura", clienteNome = "Ana Silva",
        clienteEmail = "ana@example.pt", total = 150.0, iva = 23.0, notasCliente = "Válido 30 dias")
    private val trabalho = Trabalho(numero = "TRB-7", tipo = TipoTrabalho.TRABALHO, titulo = "Montagem", clienteNome = "Rui Costa", total = 90.0)

    @Test
    fun quoteWithTwoItemsIsSharedAsAOnePagePdf() {
        OrcamentoPdfGenerator.generateAndShare(context, orcamento,
            listOf(OrcamentoItem(descricao = "Tinta", quantidade = 2.0, precoUnitario = 25.0), OrcamentoItem(descricao = "Mão de obra", precoUnitario = 100.0)))
        assertEquals(1, pages(sharedPdf("Orçamento ORC/2024/001 — Ana Silva", "orcamentos/orcamento_ORC-2024-001.pdf")))
    }

    @Test
    fun jobWithTwoItemsFitsOnePageAndALongListBreaksOntoASecond() {
        val file = File(context.cacheDir, "trabalho.pdf")
        TrabalhosPdfGenerator.generateToFile(context, trabalho,
            listOf(TrabalhoItem(descricao = "Prateleira", precoUnitario = 40.0), TrabalhoItem(descricao = "Parafusos", quantidade = 10.0, precoUnitario = 5.0)), file)
        assertEquals(1, pages(file.readBytes()))
        TrabalhosPdfGenerator.generateToFile(context, trabalho, List(40) { TrabalhoItem(descricao = "Peça $it", precoUnitario = 1.0) }, file)
        assertEquals(2, pages(file.readBytes()))
    }

    @Test
    fun withoutItemsTheGeneratorsStillWriteTheirPage() {
        val file = File(context.cacheDir, "orcamento.pdf")
        OrcamentoPdfGenerator.generateToFile(context, orcamento, emptyList(), file)
        assertEquals(1, pages(file.readBytes()))
        TrabalhosPdfGenerator.generateAndShare(context, trabalho, emptyList())
        assertEquals(1, pages(sharedPdf("Trabalho TRB-7 — Rui Costa", "trabalhos/trabalho_TRB-7.pdf")))
    }

    @Test
    fun campaignsReportHasACoverAndOnePagePerCampaign() {
        DatabaseHelper(context).apply {
            criarCampanhaComMensagem("Promo", "Olá", false)
            criarCampanhaComMensagem("Natal", "Boas festas", false)
        }
        PdfReportGenerator.generateAndShare(context)
        val share = shadowOf(context).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        val file = File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "SMSAssistant/${uri.lastPathSegment}")
        assertEquals(3, pages(file.readBytes()))
    }
}
