/*
 * Draws a quotation and its line items onto A4 pages of an Android PdfDocument with Canvas calls,
 * in two layouts. The detailed layout is saved to the app cache and offered through a share
 * chooser. The compact layout is written to a file the caller supplies. Both paths create a
 * PdfState and open the first page with newPage, then move its shared vertical cursor y down as
 * each block is drawn. Before blocks that could run past the bottom margin they call checkBreak,
 * and they finish the last page before writeTo and close the document afterwards.
 */
package com.example.mysmsassistant.utils

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.pdf.PdfDocument
import androidx.core.content.FileProvider
import com.example.mysmsassistant.models.EstadoOrcamento
import com.example.mysmsassistant.models.Orcamento
import com.example.mysmsassistant.models.OrcamentoItem
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * Gerador de PDF profissional para orçamentos.
 * Layout A4.
 */
object OrcamentoPdfGenerator {

    /**
     * A4 size in PDF points, 595 × 842, passed to every PageInfo that newPage builds.
     */
    private const val PAGE_WIDTH = 595   // A4
    private const val PAGE_HEIGHT = 842
    private const val MARGIN = 48f
    /**
     * The right margin, 595 − 48 = 547, is the right-hand x used by right-aligned text and as the
     * end of table bars and separator lines.
     */
    private const val COL_RIGHT = (595 - MARGIN)

    // Cores
    private val COR_PRIMARIA   = Color.parseColor("#1565C0")
    private val COR_PRIMARIA_L = Color.parseColor("#E3F2FD")
    private val COR_CINZA_ESC  = Color.parseColor("#212121")
    private val COR_CINZA_MED  = Color.parseColor("#616161")
    private val COR_CINZA_CLA  = Color.parseColor("#EEEEEE")
    private val COR_LINHA      = Color.parseColor("#BDBDBD")
    private val COR_VERDE      = Color.parseColor("#2E7D32")
    private val COR_LARANJA    = Color.parseColor("#E65100")

    // Estado de paginação: página actual, canvas e posição vertical
    private class PdfState(val doc: PdfDocument) {
        // page and canvas are only assigned by newPage, so finishPage or checkBreak before the
        // first newPage throws UninitializedPropertyAccessException.
        lateinit var page: PdfDocument.Page
        lateinit var canvas: Canvas
        // Incremented before each PageInfo is built, so the first page is number 1, and the footer
        // prints the current value.
        var pageNum = 0
        // Vertical cursor in points from the page top. Drawing code reads and advances it
        // directly, and newPage resets it to the top margin.
        var y = MARGIN

        // Starts a page with the next number, stores its canvas and puts y back at 48.
        fun newPage(): Canvas {
            pageNum++
            val info = PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pageNum).create()
            // PdfDocument allows one open page at a time, so the previous page must already be
            // finished when this runs.
            page = doc.startPage(info)
            canvas = page.canvas
            y = MARGIN
            return canvas
        }

        fun finishPage() {
            doc.finishPage(page)
        }

        // Abre nova página se o espaço restante não chegar
        fun checkBreak(needed: Float = 80f): Canvas {
            // The usable bottom is 842 − 48 = 794. For example, with y = 780 and needed = 22, 802
            // > 794 starts a new page, while y = 770 stays on the current one.
            if (y + needed > PAGE_HEIGHT - MARGIN) {
                finishPage()
                // Callers must reassign their canvas from the return value, because the old page's
                // canvas belongs to a finished page.
                newPage()
            }
            return canvas
        }
    }

    /**
     * Draws the detailed layout in order: header band, title, client and meta columns, item table,
     * totals, notes and footer. It then writes the PDF to cacheDir/orcamentos and launches an
     * ACTION_SEND chooser for it.
     */
    fun generateAndShare(context: Context, orcamento: Orcamento, itens: List<OrcamentoItem>) {
        val doc = PdfDocument()
        val state = PdfState(doc)
        var canvas = state.newPage()

        // Paints
        val titleP = Paint().apply { color = COR_PRIMARIA; textSize = 26f; isFakeBoldText = true; isAntiAlias = true }
        // These paints are local to this call, and several are recolored or resized between
        // sections, so each draw sets the color and size it needs just before use.
        val subP = Paint().apply { color = COR_CINZA_MED; textSize = 11f; isAntiAlias = true }
        val secP = Paint().apply { color = COR_PRIMARIA; textSize = 12f; isFakeBoldText = true; isAntiAlias = true }
        val bodyP = Paint().apply { color = COR_CINZA_ESC; textSize = 11f; isAntiAlias = true }
        val labelP = Paint().apply { color = COR_CINZA_MED; textSize = 10f; isAntiAlias = true }
        val boldP = Paint().apply { color = COR_CINZA_ESC; textSize = 11f; isFakeBoldText = true; isAntiAlias = true }
        val totalP = Paint().apply { color = COR_PRIMARIA; textSize = 18f; isFakeBoldText = true; isAntiAlias = true }
        val hPaint = Paint().apply { color = Color.WHITE; textSize = 10f; isFakeBoldText = true; isAntiAlias = true }
        val bPaint = Paint().apply { color = COR_CINZA_ESC; textSize = 10f; isAntiAlias = true }
        val bPaintR = Paint().apply { color = COR_CINZA_ESC; textSize = 10f; isAntiAlias = true; textAlign = Paint.Align.RIGHT }
        // fillP and strokeP are shared by every filled shape and line, and their color is set
        // before each use.
        val fillP = Paint().apply { style = Paint.Style.FILL; isAntiAlias = true }
        val strokeP = Paint().apply { style = Paint.Style.STROKE; strokeWidth = 0.5f; isAntiAlias = true }

        // ── HEADER DO DOCUMENTO ───────────────────────────────────────────────
        // Banda de cabeçalho
        fillP.color = COR_PRIMARIA
        // Full-width band 90 points high. The white header text that follows sits on top of it.
        canvas.drawRect(0f, 0f, PAGE_WIDTH.toFloat(), 90f, fillP)

        // titleP turns white for the band and is set back to the primary color and 18pt for the
        // title further down.
        titleP.color = Color.WHITE
        canvas.drawText("SMSAssistant", MARGIN, 38f, titleP)
        subP.color = Color.parseColor("#90CAF9")
        canvas.drawText("Sistema de Gestão Comercial", MARGIN, 55f, subP)

        // Número orçamento + badge estado (direita)
        val numP = Paint().apply { color = Color.WHITE; textSize = 22f; isFakeBoldText = true; isAntiAlias = true; textAlign = Paint.Align.RIGHT }
        // Right-aligned at 547, so the text ends at the right margin.
        canvas.drawText("ORÇAMENTO", COL_RIGHT, 35f, numP)
        numP.textSize = 14f
        canvas.drawText(orcamento.numeroOrcamento, COL_RIGHT, 55f, numP)

        // Badge estado (rectângulo pequeno)
        val estadoColor = when (orcamento.estado) {
            EstadoOrcamento.APROVADO  -> COR_VERDE
            EstadoOrcamento.REJEITADO -> Color.parseColor("#C62828")
            EstadoOrcamento.ENVIADO   -> COR_PRIMARIA
            EstadoOrcamento.EXPIRADO  -> Color.parseColor("#757575")
            else                      -> COR_LARANJA
        }
        // The badge is an 80 × 16 box ending at the right margin (x 467 to 547), with the centered
        // label at x 507 and baseline 73. Any estado not listed in the when gets orange.
        val badgeL = COL_RIGHT - 80f; val badgeT = 62f
        fillP.color = estadoColor
        canvas.drawRoundRect(RectF(badgeL, badgeT, badgeL + 80f, badgeT + 16f), 4f, 4f, fillP)
        val bp = Paint().apply { color = Color.WHITE; textSize = 9f; isFakeBoldText = true; isAntiAlias = true; textAlign = Paint.Align.CENTER }
        canvas.drawText(orcamento.estado.label.uppercase(), badgeL + 40f, badgeT + 11f, bp)

        // Content starts at a fixed 110, below the 90-point band, on the first page without a
        // break check.
        state.y = 110f

        // ── TÍTULO ────────────────────────────────────────────────────────────
        if (orcamento.titulo.isNotBlank()) {
            titleP.color = COR_PRIMARIA
            titleP.textSize = 18f
            // Drawn on one line at the left margin, without wrapping.
            canvas.drawText(orcamento.titulo, MARGIN, state.y, titleP)
            state.y += 24f
        }

        // ── INFO CLIENTE + INFO DOC (2 colunas) ──────────────────────────────
        val col2 = PAGE_WIDTH / 2f + 20f // início coluna direita
        secP.color = COR_PRIMARIA
        canvas.drawText("CLIENTE", MARGIN, state.y, secP)
        state.y += 16f
        strokeP.color = COR_LINHA
        // The underline runs only from the left margin to the page middle (297.5), the width of
        // the client column. The right column starts at col2 = 317.5.
        canvas.drawLine(MARGIN, state.y, PAGE_WIDTH / 2f, state.y, strokeP)
        state.y += 10f

        // Skips blank values without advancing y, so missing fields leave no gap. It uses the
        // canvas variable of the enclosing function, so it sees any later reassignment.
        fun drawInfo(label: String, value: String, xOff: Float = 0f) {
            if (value.isBlank()) return
            labelP.color = COR_CINZA_MED
            canvas.drawText(label, MARGIN + xOff, state.y, labelP)
            bodyP.color = COR_CINZA_ESC
            canvas.drawText(value, MARGIN + xOff + 55f, state.y, bodyP)
            state.y += 14f
        }

        // The right column starts at the same height as the client rows, and the two columns are
        // laid out independently.
        val yTop = state.y
        drawInfo("Nome:",   orcamento.clienteNome)
        drawInfo("Email:",  orcamento.clienteEmail)
        drawInfo("Telef.:", orcamento.clientePhone)
        val yAfterLeft = state.y

        // Coluna direita (data, validade, moeda)
        val dtFmt = DateTimeFormatter.ofPattern("dd/MM/yyyy")
        // The text is parsed as an ISO local date-time and shown as dd/MM/yyyy. If parsing throws,
        // the first 10 characters of the raw text are shown instead.
        val dataCriacao = try { LocalDateTime.parse(orcamento.dataCriacao).format(dtFmt) } catch (e: Exception) { orcamento.dataCriacao.take(10) }
        val dataEnvio = try { LocalDateTime.parse(orcamento.dataEnvio).format(dtFmt) } catch (e: Exception) { orcamento.dataEnvio.take(10) }

        // A separate cursor for the right column, so state.y keeps only the left column's
        // progress.
        var metaY = yTop
        fun drawMeta(label: String, value: String) {
            if (value.isBlank()) return
            labelP.color = COR_CINZA_MED
            canvas.drawText(label, col2, metaY, labelP)
            bodyP.color = COR_CINZA_ESC
            canvas.drawText(value, col2 + 65f, metaY, bodyP)
            metaY += 14f
        }
        drawMeta("Data:", dataCriacao)
        if (orcamento.dataEnvio.isNotBlank())      drawMeta("Enviado:", dataEnvio)
        // dataValidade is printed as stored, without the parsing and reformatting applied to the
        // other two dates.
        if (orcamento.dataValidade.isNotBlank())   drawMeta("Válido até:", orcamento.dataValidade)
        drawMeta("Moeda:", orcamento.moeda)

        // Continues below the taller column. For example, 3 client rows end at yTop + 42 and 4
        // meta rows at yTop + 56, so y becomes yTop + 76.
        state.y = maxOf(yAfterLeft, metaY) + 20f

        // ── TABELA DE ITENS ───────────────────────────────────────────────────
        canvas = state.checkBreak(60f)

        secP.color = COR_PRIMARIA
        canvas.drawText("DESCRIÇÃO DO SERVIÇO / PRODUTO", MARGIN, state.y, secP)
        state.y += 8f

        // Cabeçalho da tabela
        fillP.color = COR_PRIMARIA
        // Header bar 20 points tall, with white labels at baseline +14. The x positions 308, 368
        // and 448 match the row cells below.
        canvas.drawRect(MARGIN, state.y, COL_RIGHT, state.y + 20f, fillP)

        canvas.drawText("Descrição",   MARGIN + 6f, state.y + 14f, hPaint)
        canvas.drawText("Qtd",         308f,        state.y + 14f, hPaint)
        canvas.drawText("Unid.",       368f,        state.y + 14f, hPaint)
        canvas.drawText("Preço Unit.", 448f,        state.y + 14f, hPaint)
        // Right alignment is only for the Total label, and it is reset so later uses of hPaint
        // start left-aligned.
        hPaint.textAlign = Paint.Align.RIGHT
        canvas.drawText("Total",       COL_RIGHT - 6f, state.y + 14f, hPaint)
        hPaint.textAlign = Paint.Align.LEFT
        state.y += 22f

        // Linhas de itens
        itens.forEachIndexed { idx, item ->
            canvas = state.checkBreak(22f)
            // Each row uses 18 points plus a 2-point gap, and checkBreak reserves 22 so the row
            // and its separator fit.
            val rowH = 18f
            // Odd indexes get a light gray background, which gives alternating row shading
            // starting from the second row.
            if (idx % 2 == 1) {
                fillP.color = COR_CINZA_CLA
                canvas.drawRect(MARGIN, state.y, COL_RIGHT, state.y + rowH, fillP)
            }

            val total = item.quantidade * item.precoUnitario
            // The description is cut to 42 characters and the unit to 8 characters, so the text
            // stays inside its fixed-width column.
            canvas.drawText(item.descricao.take(42), MARGIN + 6f,  state.y + 13f, bPaint)
            canvas.drawText("%.2f".format(item.quantidade), 308f, state.y + 13f, bPaint)
            canvas.drawText(item.unidade.take(8), 368f, state.y + 13f, bPaint)
            canvas.drawText("%.2f €".format(item.precoUnitario), 448f, state.y + 13f, bPaint)
            bPaintR.textAlign = Paint.Align.RIGHT
            canvas.drawText("%.2f €".format(total), COL_RIGHT - 6f, state.y + 13f, bPaintR)
            // y now points at the gap under the row, where the separator line is drawn.
            state.y += rowH + 2f

            // Linha separadora
            strokeP.color = COR_LINHA
            canvas.drawLine(MARGIN, state.y, COL_RIGHT, state.y, strokeP)
        }

        state.y += 14f
        // Reserves 120 points so the subtotal, discount, IVA and total rows start on the same
        // page.
        canvas = state.checkBreak(120f)

        // ── TOTAIS ────────────────────────────────────────────────────────────
        val subtotal = itens.sumOf { it.quantidade * it.precoUnitario }
        // When the type is "percentagem", desconto is a percent of the subtotal, so 10 on a
        // subtotal of 200 gives 20. Any other type treats it as an absolute amount.
        val desconto = if (orcamento.descontoTipo == "percentagem")
            orcamento.desconto * subtotal / 100.0 else orcamento.desconto
        // IVA is charged on the discounted amount. With subtotal 200, discount 20 and iva 23, it
        // gives 180 × 0.23 = 41.4.
        val ivaVal   = (subtotal - desconto) * orcamento.iva / 100.0

        val totX = COL_RIGHT - 200f
        // Reuses boldP or bodyP, changing their color and size. Labels are drawn at totX = 347 and
        // values right-aligned at 547 in orcamento.moeda, and the alignment is reset to left
        // afterwards.
        fun drawTotalRow(label: String, value: Double, bold: Boolean = false, color: Int = COR_CINZA_ESC) {
            val lp = if (bold) boldP.apply { this.color = color; textSize = 12f } else bodyP.apply { this.color = COR_CINZA_MED; textSize = 11f }
            canvas.drawText(label, totX, state.y, lp)
            val vp = if (bold) boldP.apply { this.color = color; textSize = 12f } else bodyP.apply { this.color = color; textSize = 11f }
            vp.textAlign = Paint.Align.RIGHT
            canvas.drawText("%.2f %s".format(value, orcamento.moeda), COL_RIGHT, state.y, vp)
            vp.textAlign = Paint.Align.LEFT
        }

        drawTotalRow("Subtotal", subtotal)
        state.y += 16f
        if (desconto > 0) {
            // Passed as a negative value, so the amount prints with a minus sign.
            drawTotalRow("Desconto", -desconto, color = Color.parseColor("#C62828"))
            state.y += 16f
        }
        if (orcamento.iva > 0) {
            drawTotalRow("IVA (${orcamento.iva}%)", ivaVal)
            state.y += 16f
        }

        // Linha separadora
        strokeP.color = COR_PRIMARIA
        // The stroke is thickened only for this rule and set back to 0.5 so later separators stay
        // thin.
        strokeP.strokeWidth = 1.5f
        canvas.drawLine(totX - 10f, state.y, COL_RIGHT, state.y, strokeP)
        strokeP.strokeWidth = 0.5f
        state.y += 8f

        // Total final destacado
        fillP.color = COR_PRIMARIA_L
        // The highlight box spans from 14 above to 8 below the TOTAL baseline, so it surrounds the
        // 18pt text.
        canvas.drawRect(totX - 12f, state.y - 14f, COL_RIGHT + 4f, state.y + 8f, fillP)
        totalP.color = COR_PRIMARIA
        canvas.drawText("TOTAL", totX, state.y, totalP)
        totalP.textAlign = Paint.Align.RIGHT
        // The figure shown is the stored orcamento.total, not a sum of the subtotal, desconto and
        // ivaVal computed above.
        canvas.drawText("%.2f %s".format(orcamento.total, orcamento.moeda), COL_RIGHT, state.y, totalP)
        totalP.textAlign = Paint.Align.LEFT
        state.y += 28f

        // ── NOTAS / CONDIÇÕES ─────────────────────────────────────────────────
        if (orcamento.notasCliente.isNotBlank()) {
            canvas = state.checkBreak(60f)
            secP.color = COR_CINZA_MED
            // secP is shrunk to 10pt here, and nothing later draws with it.
            secP.textSize = 10f
            canvas.drawText("CONDIÇÕES E NOTAS", MARGIN, state.y, secP)
            state.y += 10f
            strokeP.color = COR_LINHA
            canvas.drawLine(MARGIN, state.y, COL_RIGHT, state.y, strokeP)
            state.y += 12f
            // The notes are split on newlines, each line is cut to 90 characters, and each line
            // gets its own break check, so long notes can continue onto further pages.
            orcamento.notasCliente.split("\n").forEach { linha ->
                canvas = state.checkBreak(16f)
                bodyP.color = COR_CINZA_MED
                canvas.drawText(linha.take(90), MARGIN, state.y, bodyP)
                state.y += 14f
            }
        }

        // ── RODAPÉ ────────────────────────────────────────────────────────────
        fillP.color = COR_PRIMARIA
        // Drawn once, on whatever canvas is current, so the band and page number appear only on
        // the last page.
        canvas.drawRect(0f, PAGE_HEIGHT - 34f, PAGE_WIDTH.toFloat(), PAGE_HEIGHT - 12f, fillP)
        val fP2 = Paint().apply { color = Color.WHITE; textSize = 9f; isAntiAlias = true }
        val geradoEm = try { LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")) } catch (e: Exception) { "" }
        canvas.drawText("Documento gerado em $geradoEm  ·  SMSAssistant", MARGIN, PAGE_HEIGHT - 19f, fP2)
        fP2.textAlign = Paint.Align.RIGHT
        canvas.drawText("${orcamento.numeroOrcamento}  ·  pág. ${state.pageNum}", COL_RIGHT, PAGE_HEIGHT - 19f, fP2)

        // The last page must be finished before writeTo, because PdfDocument does not write a page
        // that is still open.
        state.finishPage()

        // ── Guardar e partilhar ───────────────────────────────────────────────
        val dir  = File(context.cacheDir, "orcamentos").apply { mkdirs() }
        // Slashes in the number are replaced with dashes so the number cannot act as a directory
        // separator in the file name.
        val file = File(dir, "orcamento_${orcamento.numeroOrcamento.replace("/", "-")}.pdf")
        // use closes the stream even if writeTo throws.
        FileOutputStream(file).use { doc.writeTo(it) }
        doc.close()

        // The authority must match a FileProvider configured for the app, otherwise getUriForFile
        // throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.provider", file)
        context.startActivity(
            Intent(Intent.ACTION_SEND).apply {
                type = "application/pdf"
                putExtra(Intent.EXTRA_STREAM, uri)
                putExtra(Intent.EXTRA_SUBJECT, "Orçamento ${orcamento.numeroOrcamento} — ${orcamento.clienteNome}")
                // Lets the app chosen in the chooser read the content URI without holding storage
                // permissions.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }.let { Intent.createChooser(it, "Partilhar orçamento") }
        )
    }

    /**
     * Gera PDF e guarda em ficheiro especificado (retorna ao chamador em vez de partilhar).
     */
    @Throws(IOException::class)
    fun generateToFile(context: Context, orcamento: Orcamento, itens: List<OrcamentoItem>, outputFile: File) {
        // Compact layout: a header band with number and client, a single-column item table, a
        // total box, a short note and a fixed disclaimer footer. It writes to outputFile instead
        // of sharing.
        val doc = PdfDocument()
        val state = PdfState(doc)
        var canvas = state.newPage()

        val bg = Paint().apply { style = Paint.Style.FILL; isAntiAlias = true }
        val fp = Paint().apply { this.color = COR_CINZA_ESC; isAntiAlias = true; textSize = 10f }
        val bp = Paint().apply { this.color = COR_CINZA_ESC; isAntiAlias = true; textSize = 12f; isFakeBoldText = true }
        val hp = Paint().apply { textSize = 18f; isFakeBoldText = true; isAntiAlias = true; color = COR_PRIMARIA }
        val sp = Paint().apply { textSize = 10f; isAntiAlias = true; color = COR_CINZA_MED }
        // Stroke paint for the thin row separators.
        val lp = Paint().apply { this.color = COR_LINHA; strokeWidth = 0.5f; isAntiAlias = true; style = Paint.Style.STROKE }

        // Header
        bg.color = COR_PRIMARIA
        canvas.drawRect(0f, 0f, PAGE_WIDTH.toFloat(), 80f, bg)
        val hpWhite = Paint().apply { color = Color.WHITE; textSize = 20f; isFakeBoldText = true; isAntiAlias = true }
        // The quotation number and client name both sit in the 80-point band, and the content
        // below starts at y = 100.
        canvas.drawText("ORÇAMENTO  ${orcamento.numeroOrcamento}", MARGIN, 35f, hpWhite)
        hpWhite.textSize = 12f
        canvas.drawText(orcamento.clienteNome, MARGIN, 55f, hpWhite)
        state.y = 100f

        if (orcamento.titulo.isNotBlank()) {
            canvas.drawText(orcamento.titulo, MARGIN, state.y, hp); state.y += 22f
        }

        // Tabela simplificada
        bg.color = COR_PRIMARIA; canvas.drawRect(MARGIN, state.y, COL_RIGHT, state.y + 18f, bg)
        val wp = Paint().apply { color = Color.WHITE; textSize = 10f; isFakeBoldText = true; isAntiAlias = true }
        canvas.drawText("Descrição", MARGIN + 4f, state.y + 13f, wp)
        wp.textAlign = Paint.Align.RIGHT
        // Quantity, unit price and line total share one right-aligned column instead of separate
        // table cells.
        canvas.drawText("Qtd × Preço = Total", COL_RIGHT - 4f, state.y + 13f, wp)
        wp.textAlign = Paint.Align.LEFT
        state.y += 22f

        itens.forEachIndexed { idx, item ->
            canvas = state.checkBreak(20f)
            // Each row advances y by 20, and checkBreak reserves exactly that.
            val total = item.quantidade * item.precoUnitario
            canvas.drawText(item.descricao.take(50), MARGIN + 4f, state.y + 13f, fp)
            val rp = Paint().apply { color = COR_CINZA_ESC; textSize = 10f; isAntiAlias = true; textAlign = Paint.Align.RIGHT }
            // The result is a string such as "2.00 × 15.00€ = 30.00€", right-aligned at 543.
            val right = "%.2f × %.2f€ = %.2f€".format(item.quantidade, item.precoUnitario, total)
            canvas.drawText(right, COL_RIGHT - 4f, state.y + 13f, rp)
            state.y += 20f
            // Separators are drawn only between rows. An empty list has lastIndex −1, so no rows
            // and no lines are drawn.
            if (idx < itens.lastIndex) canvas.drawLine(MARGIN, state.y, COL_RIGHT, state.y, lp)
        }

        state.y += 8f
        // Reserves 30 points for the 22-point total box and the spacing after it.
        canvas = state.checkBreak(30f)
        bg.color = COR_PRIMARIA_L
        canvas.drawRect(MARGIN, state.y, COL_RIGHT, state.y + 22f, bg)
        canvas.drawText("TOTAL", MARGIN + 8f, state.y + 15f, bp)
        val totP = Paint().apply { color = COR_PRIMARIA; textSize = 14f; isFakeBoldText = true; isAntiAlias = true; textAlign = Paint.Align.RIGHT }
        canvas.drawText("%.2f %s".format(orcamento.total, orcamento.moeda), COL_RIGHT - 8f, state.y + 15f, totP)
        state.y += 30f

        if (orcamento.notasCliente.isNotBlank()) {
            canvas = state.checkBreak(40f)
            // Only the first 120 characters of the notes are drawn, on a single line, with no
            // splitting on newlines.
            canvas.drawText(orcamento.notasCliente.take(120), MARGIN, state.y, sp); state.y += 16f
        }

        // Rodapé
        bg.color = Color.parseColor("#F5F5F5")
        // The disclaimer box is drawn only on the last page, at a fixed distance from the bottom
        // edge.
        canvas.drawRect(MARGIN, PAGE_HEIGHT - 49f, COL_RIGHT, PAGE_HEIGHT - 15f, bg)
        val fP2 = Paint().apply { color = COR_CINZA_MED; textSize = 8f; isAntiAlias = true }
        canvas.drawText("Este documento é uma proposta comercial. Não substitui uma fatura certificada.", MARGIN + 4f, PAGE_HEIGHT - 36f, fP2)
        canvas.drawText("Para efeitos fiscais utilize software de faturação certificado pela AT (Portugal).", MARGIN + 4f, PAGE_HEIGHT - 25f, fP2)

        state.finishPage()
        // Errors opening or writing outputFile propagate as the IOException declared on this
        // method.
        FileOutputStream(outputFile).use { doc.writeTo(it) }
        doc.close()
    }
}
