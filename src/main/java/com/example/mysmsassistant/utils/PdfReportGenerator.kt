/*
 * Builds a PDF report of the SMS campaigns in the active database, saves it under the app's
 * external documents folder and opens a share chooser for it. Control runs straight through one
 * method: it queries campaigns, draws a cover page with global totals, then gives each campaign a
 * page holding its stats, its word-wrapped message and up to twenty send lines, which can spill
 * onto extra pages. All pages share one PdfDocument and a page counter, so each page must be
 * finished before the next is started. The document is written and closed before it is shared.
 */
package com.example.mysmsassistant.utils

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.os.Environment
import androidx.core.content.FileProvider
import com.example.mysmsassistant.basededados.DatabaseHelper
import com.example.mysmsassistant.basededados.DatabaseSelector
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlin.Triple

object PdfReportGenerator {

    private const val PAGE_WIDTH  = 595   // A4 em pontos
    private const val PAGE_HEIGHT = 842
    private const val MARGIN      = 48f
    private const val LINE_HEIGHT = 22f

    /**
     * The IOException can come from writing the file, so callers must handle it. The context must
     * be able to start an activity for the share chooser.
     */
    @Throws(IOException::class)
    fun generateAndShare(context: Context) {
        val activeDbName = DatabaseSelector.getActiveDbName(context)
        val dbHelper     = DatabaseHelper(context, activeDbName)
        val campanhas    = dbHelper.getTodasCampanhas()

        val document = PdfDocument()
        // Captured and incremented by newPage, so page numbers run 1, 2, 3 across the cover, every
        // campaign page and every continuation page.
        var pageNum  = 0

        // ── Paints e fontes ────────────────────────────────────────────
        val titulPaint   = Paint().apply { color = Color.parseColor("#1565C0"); textSize = 22f; isFakeBoldText = true; isAntiAlias = true }
        // These Paint objects are shared for the whole report. Later calls like secPaint.apply {
        // textSize = ... } change the shared object, so a text size set once stays for every later
        // draw with that paint, including on later campaigns.
        val secPaint     = Paint().apply { color = Color.parseColor("#424242"); textSize = 13f; isFakeBoldText = true; isAntiAlias = true }
        val bodyPaint    = Paint().apply { color = Color.parseColor("#616161"); textSize = 11f; isAntiAlias = true }
        val hintPaint    = Paint().apply { color = Color.parseColor("#9E9E9E"); textSize = 10f; isAntiAlias = true }
        val greenPaint   = Paint().apply { color = Color.parseColor("#43A047"); textSize = 13f; isFakeBoldText = true; isAntiAlias = true }
        val orangePaint  = Paint().apply { color = Color.parseColor("#FB8C00"); textSize = 13f; isFakeBoldText = true; isAntiAlias = true }
        val linePaint    = Paint().apply { color = Color.parseColor("#E0E0E0"); strokeWidth = 1f }
        val bgPaint      = Paint().apply { color = Color.parseColor("#E3F2FD") }
        val bgGreenPaint = Paint().apply { color = Color.parseColor("#E8F5E9") }

        // ── Helper para nova página (página, canvas, y inicial) ────────
        fun newPage(): Triple<PdfDocument.Page, Canvas, Float> {
            // Only one page may be open at a time, so callers finish the current page before
            // calling this.
            pageNum++
            val info = PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pageNum).create()
            val page = document.startPage(info)
            // The third value resets the vertical cursor to the top margin on every new page.
            return Triple(page, page.canvas, MARGIN)
        }

        fun drawText(canvas: Canvas, text: String, x: Float, y: Float, paint: Paint) {
            canvas.drawText(text, x, y, paint)
        }

        // ── CAPA ──────────────────────────────────────────────────────
        var (page, canvas) = newPage()
        // The cover ignores the Triple's y and sets its own start, which has the same value.
        var y = MARGIN

        // Faixa azul no topo
        val headerPaint = Paint().apply { color = Color.parseColor("#1565C0") }
        // The band is 200pt tall, and the text baselines below (80 to 160) sit inside it.
        canvas.drawRect(0f, 0f, PAGE_WIDTH.toFloat(), 200f, headerPaint)

        // Título principal (dentro da faixa)
        val tituloBranco = Paint().apply { color = Color.WHITE; textSize = 26f; isFakeBoldText = true; isAntiAlias = true }
        val subBranco    = Paint().apply { color = Color.WHITE; textSize = 13f; isAntiAlias = true; alpha = 200 }
        drawText(canvas, "SMS Assistant", MARGIN, y + 32f, tituloBranco)
        // apply changes tituloBranco itself, which is fine here because it is not used again.
        drawText(canvas, "Relatório de Campanhas", MARGIN, y + 62f, tituloBranco.apply { textSize = 18f })
        val agora = LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"))
        drawText(canvas, "Gerado em: $agora", MARGIN, y + 92f, subBranco)
        drawText(canvas, "Base de dados: $activeDbName", MARGIN, y + 112f, subBranco)

        // Estatísticas globais
        y = 230f
        val totalCamp   = campanhas.size
        // The total is the size of the list returned for id -1L, not a sum over the campaigns.
        val totalEnvios = dbHelper.getEnviosDaCampanha(-1L).size

        drawText(canvas, "Resumo Geral", MARGIN, y, secPaint.apply { textSize = 16f })
        y += 12f
        // The box covers 242 to 336, and the three text baselines 260, 282 and 304 fall inside it.
        canvas.drawRect(MARGIN, y, PAGE_WIDTH - MARGIN, y + 94f, bgPaint)
        y += 18f
        drawText(canvas, "Total de campanhas: $totalCamp", MARGIN + 10f, y, bodyPaint.apply { textSize = 13f })
        y += LINE_HEIGHT
        drawText(canvas, "Total de SMS enviados: $totalEnvios", MARGIN + 10f, y, bodyPaint)
        y += LINE_HEIGHT
        drawText(canvas, "Campanhas detalhadas nas páginas seguintes.", MARGIN + 10f, y, hintPaint)

        document.finishPage(page)

        // ── PÁGINAS POR CAMPANHA ──────────────────────────────────────
        for (campanha in campanhas) {
            val (entregues, totalContatos) = dbHelper.getEstatisticasEnvio(campanha.id)
            // Clamped so that a delivered count above the contact count never shows a negative
            // pending value.
            val pendentes    = (totalContatos - entregues).coerceAtLeast(0)
            // Integer division truncates, for example 7 delivered of 9 gives 700 / 9 = 77. Zero
            // contacts yields 0 instead of dividing by zero.
            val taxa         = if (totalContatos > 0) (entregues * 100 / totalContatos) else 0
            // A null message becomes empty and takes the blank branch below.
            val mensagem     = dbHelper.getMensagemDaCampanha(campanha.id) ?: ""
            val envios       = dbHelper.getEnviosDaCampanha(campanha.id)

            var (cPage, cCanvas) = newPage()
            var cy = MARGIN

            // Cabeçalho da campanha
            cCanvas.drawRect(MARGIN - 8f, cy - 18f, PAGE_WIDTH - MARGIN + 8f, cy + 12f, bgPaint)
            drawText(cCanvas, campanha.nome, MARGIN, cy, titulPaint.apply { textSize = 16f })
            cy += LINE_HEIGHT
            // Shows only the first ten characters of the stored creation value, or the whole
            // string if it is shorter.
            drawText(cCanvas, "Criada em: ${campanha.dataCriacao.take(10)}", MARGIN, cy, hintPaint)
            cy += LINE_HEIGHT + 8f

            // Linha separadora
            cCanvas.drawLine(MARGIN, cy, PAGE_WIDTH - MARGIN, cy, linePaint)
            cy += 14f

            // Estatísticas
            drawText(cCanvas, "Estatísticas", MARGIN, cy, secPaint.apply { textSize = 12f })
            cy += LINE_HEIGHT
            // 90 or more is green, 50 to 89 is orange, and anything lower is red. The red paint is
            // a copy, so orangePaint itself keeps its color. The 77 above would be orange.
            val taxaPaint = if (taxa >= 90) greenPaint else if (taxa >= 50) orangePaint else Paint(orangePaint).apply { color = Color.parseColor("#E53935") }
            drawText(cCanvas, "Taxa de entrega: $taxa%", MARGIN + 10f, cy, taxaPaint)
            cy += LINE_HEIGHT
            drawText(cCanvas, "Total de clientes: $totalContatos", MARGIN + 10f, cy, bodyPaint)
            cy += LINE_HEIGHT
            drawText(cCanvas, "SMS enviados: $entregues", MARGIN + 10f, cy, bodyPaint)
            cy += LINE_HEIGHT
            drawText(cCanvas, "Pendentes: $pendentes", MARGIN + 10f, cy, if (pendentes > 0) orangePaint else greenPaint)
            cy += LINE_HEIGHT + 8f

            cCanvas.drawLine(MARGIN, cy, PAGE_WIDTH - MARGIN, cy, linePaint)
            cy += 14f

            // Mensagem
            drawText(cCanvas, "Mensagem enviada", MARGIN, cy, secPaint)
            cy += LINE_HEIGHT
            // Desenha mensagem múltiplas linhas
            val palavras = mensagem.split(" ")
            var linha = ""
            // 595 - 96 - 20 = 479pt, the page width less both margins and the 10pt indent on each
            // side.
            val maxW  = (PAGE_WIDTH - MARGIN * 2 - 20).toFloat()
            if (mensagem.isBlank()) {
                drawText(cCanvas, "(sem mensagem guardada)", MARGIN + 10f, cy, hintPaint)
                cy += LINE_HEIGHT
            } else {
                // Greedy wrap: words are added to the line until the measured width passes maxW,
                // then the line is drawn and the word starts a new one. A single word wider than
                // maxW is not split.
                palavras.forEach { palavra ->
                    val teste = if (linha.isEmpty()) palavra else "$linha $palavra"
                    if (bodyPaint.measureText(teste) > maxW) {
                        drawText(cCanvas, linha, MARGIN + 10f, cy, bodyPaint)
                        cy += LINE_HEIGHT; linha = palavra
                    } else { linha = teste }
                }
                // Draws whatever remains after the last word.
                if (linha.isNotEmpty()) { drawText(cCanvas, linha, MARGIN + 10f, cy, bodyPaint); cy += LINE_HEIGHT }
            }
            cy += 8f

            cCanvas.drawLine(MARGIN, cy, PAGE_WIDTH - MARGIN, cy, linePaint)
            cy += 14f

            // Lista de clientes/envios
            drawText(cCanvas, "Envios (${envios.size})", MARGIN, cy, secPaint)
            cy += LINE_HEIGHT

            // Only the first 20 sends are listed. Each row is checked against the bottom limit 842
            // - 48 - 22 = 772.
            envios.take(20).forEach { envio ->
                if (cy > PAGE_HEIGHT - MARGIN - LINE_HEIGHT) {
                    // Sem espaço: termina a página e continua numa nova
                    document.finishPage(cPage)
                    // Continuation pages start at the top margin with no campaign header.
                    val (nextPage, nextCanvas, nextY) = newPage()
                    cPage = nextPage; cCanvas = nextCanvas; cy = nextY
                }
                // Keeps the first 16 characters and replaces "T" with a space, so an ISO-style
                // date-time is shown as date plus hours and minutes.
                val dataStr = envio.dataEnvio.take(16).replace("T", " ")
                val linhaEnvio = "• ${envio.nome}  ${envio.numero}  $dataStr"
                drawText(cCanvas, linhaEnvio, MARGIN + 10f, cy, bodyPaint.apply { textSize = 10f })
                // Rows use an 18pt step, tighter than LINE_HEIGHT, to match the 10pt text.
                cy += LINE_HEIGHT - 4f
            }
            if (envios.size > 20) {
                // With 25 sends this prints "... e mais 5 envios".
                drawText(cCanvas, "... e mais ${envios.size - 20} envios", MARGIN + 10f, cy, hintPaint)
            }

            // Finishes whichever page is open, either the campaign page or its last continuation
            // page.
            document.finishPage(cPage)
        }

        // ── GUARDAR FICHEIRO ──────────────────────────────────────────
        val fileName = "relatorio_sms_${LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmm"))}.pdf"
        val dir = File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "SMSAssistant")
        if (!dir.exists()) dir.mkdirs()
        val file = File(dir, fileName)
        document.writeTo(FileOutputStream(file))
        // Closing releases the document, so no more pages can be added after this.
        document.close()

        // ── PARTILHAR ─────────────────────────────────────────────────
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.provider", file)
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, "Relatório SMS Assistant")
            // Lets the app the user picks read the content URI without any storage permission.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(shareIntent, "Partilhar relatório PDF"))
    }
}
