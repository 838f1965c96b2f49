/*
 * Draws a work or sale record and its line items as pages of 595 × 842 points (A4) with Android's
 * PdfDocument. generateAndShare builds a detailed layout with client data, an item table and a
 * breakdown of totals, saves it in the app cache and opens a share chooser. generateToFile builds
 * a shorter layout into a file the caller names. Both keep their page, canvas, page number and
 * vertical cursor in a PdfState. Each block reads state.y, draws, and moves it down. checkBreak
 * runs before rows and sections and can hand back a new page's canvas. newPage has to come first
 * and finishPage has to come before writeTo and close.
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
import com.example.mysmsassistant.models.EstadoTrabalho
import com.example.mysmsassistant.models.Trabalho
import com.example.mysmsassistant.models.TrabalhoItem
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

object TrabalhosPdfGenerator {

    /**
     * Page size in PostScript points (1/72 inch), which is A4.
     */
    private const val PAGE_WIDTH = 595
    private const val PAGE_HEIGHT = 842
    private const val MARGIN = 48f
    /**
     * Right edge of the content area (595 − 48 = 547); right-aligned text is anchored here.
     */
    private const val COL_RIGHT = PAGE_WIDTH - MARGIN

    // Paleta de cores
    private val COR_PRIMARIA      = Color.parseColor("#E65100")  // laranja escuro principal
    private val COR_PRIMARIA_L    = Color.parseColor("#FBE9E7")  // laranja claro
    private val COR_CINZA_ESC     = Color.parseColor("#212121")
    private val COR_CINZA_MED     = Color.parseColor("#616161")
    private val COR_CINZA_CLA     = Color.parseColor("#EEEEEE")
    private val COR_LINHA         = Color.parseColor("#BDBDBD")
    private val COR_VERDE         = Color.parseColor("#2E7D32")

    /**
     * Draws, in order, the header band, the client and date block, the item table, the totals, the
     * notes and the footer. It then writes the PDF to the cache and starts an ACTION_SEND chooser.
     * The footer is drawn only on the page that is current at the end.
     */
    fun generateAndShare(context: Context, trabalho: Trabalho, itens: List<TrabalhoItem>) {
        val document = PdfDocument()
        val state = PdfState(document)
        var canvas = state.newPage()

        // These paints are shared by later blocks, which change their color, textSize and
        // textAlign. Each block therefore sets the properties it needs before drawing.
        val pTitulo = Paint().apply {
            color = COR_PRIMARIA; textSize = 26f; isFakeBoldText = true; isAntiAlias = true
        }
        val pSubTitulo = Paint().apply {
            color = COR_CINZA_MED; textSize = 11f; isAntiAlias = true
        }
        val pLabel = Paint().apply {
            color = COR_PRIMARIA; textSize = 12f; isFakeBoldText = true; isAntiAlias = true
        }
        val pBody = Paint().apply {
            color = COR_CINZA_ESC; textSize = 11f; isAntiAlias = true
        }
        val pBodyGray = Paint().apply {
            color = COR_CINZA_MED; textSize = 10f; isAntiAlias = true
        }
        val pBodyBold = Paint().apply {
            color = COR_CINZA_ESC; textSize = 11f; isFakeBoldText = true; isAntiAlias = true
        }
        val pTotal = Paint().apply {
            color = COR_PRIMARIA; textSize = 18f; isFakeBoldText = true; isAntiAlias = true
        }
        val pWhite = Paint().apply {
            color = Color.WHITE; textSize = 10f; isFakeBoldText = true; isAntiAlias = true
        }
        val pItemText = Paint().apply {
            color = COR_CINZA_ESC; textSize = 10f; isAntiAlias = true
        }
        val pItemNum = Paint().apply {
            color = COR_CINZA_ESC; textSize = 10f; isAntiAlias = true; textAlign = Paint.Align.RIGHT
        }
        val pFill = Paint().apply { style = Paint.Style.FILL; isAntiAlias = true }
        val pStroke = Paint().apply { style = Paint.Style.STROKE; strokeWidth = 0.5f; isAntiAlias = true }

        // ─── Header ───────────────────────────────────────────────────────────
        pFill.color = COR_PRIMARIA
        // Full-width band 90 points tall, drawn on the first page only.
        canvas.drawRect(0f, 0f, PAGE_WIDTH.toFloat(), 90f, pFill)

        pTitulo.color = Color.WHITE
        canvas.drawText("SMSAssistant", MARGIN, 38f, pTitulo)
        pSubTitulo.color = Color.parseColor("#FFCCBC")
        canvas.drawText("Sistema de Gestão Comercial", MARGIN, 55f, pSubTitulo)

        val pDocTipo = Paint().apply {
            color = Color.WHITE; textSize = 22f; isFakeBoldText = true; isAntiAlias = true; textAlign = Paint.Align.RIGHT
        }
        // The type label and number are right-aligned at COL_RIGHT. The same paint is shrunk from
        // 22 to 14 points for the number line.
        canvas.drawText(trabalho.tipo.label.uppercase(), COL_RIGHT, 35f, pDocTipo)
        pDocTipo.textSize = 14f
        canvas.drawText(trabalho.numero, COL_RIGHT, 55f, pDocTipo)

        // Estado pill
        val estadoColor = when (trabalho.estado) {
            EstadoTrabalho.CONCLUIDO   -> COR_VERDE
            EstadoTrabalho.CANCELADO   -> Color.parseColor("#C62828")
            EstadoTrabalho.EM_CURSO    -> Color.parseColor("#1E88E5")
            else                       -> Color.parseColor("#FB8C00")
        }
        pFill.color = estadoColor
        // The pill spans the last 80 points before COL_RIGHT. Its label is centred at COL_RIGHT −
        // 40, the middle of the pill.
        val pill = RectF(COL_RIGHT - 80f, 62f, COL_RIGHT, 78f)
        canvas.drawRoundRect(pill, 4f, 4f, pFill)
        val pStatus = Paint().apply {
            color = Color.WHITE; textSize = 9f; isFakeBoldText = true; isAntiAlias = true; textAlign = Paint.Align.CENTER
        }
        canvas.drawText(trabalho.estado.label.uppercase(), COL_RIGHT - 40f, 73f, pStatus)

        // newPage left y at MARGIN (48), inside the 90-point band, so the cursor is moved below
        // it.
        state.y = 110f

        // ─── Título do trabalho ───────────────────────────────────────────────
        if (trabalho.titulo.isNotBlank()) {
            pTitulo.color = COR_PRIMARIA
            pTitulo.textSize = 18f
            canvas.drawText(trabalho.titulo, MARGIN, state.y, pTitulo)
            state.y += 24f
        }

        // ─── Bloco cliente ────────────────────────────────────────────────────
        pLabel.color = COR_PRIMARIA
        canvas.drawText("CLIENTE", MARGIN, state.y, pLabel)
        state.y += 16f
        pStroke.color = COR_LINHA
        // The rule under the label runs from the margin to the middle of the page (297.5).
        canvas.drawLine(MARGIN, state.y, PAGE_WIDTH / 2f, state.y, pStroke)
        state.y += 10f

        // Remembers the top of the client rows so that the date column on the right starts on the
        // same baseline.
        val y1 = state.y
        // drawInfo never breaks pages, so it returns the same canvas. Blank values draw nothing
        // and take no space.
        canvas = drawInfo("Nome:", trabalho.clienteNome, pBodyGray, pBody, canvas, state)
        canvas = drawInfo("Telef.:", trabalho.clientePhone, pBodyGray, pBody, canvas, state)
        val yAfterLeft = state.y

        val fmt = DateTimeFormatter.ofPattern("dd/MM/yyyy")
        // An ISO local date-time string is shown as day/month/year. If parsing fails, the first
        // ten characters are shown as they are.
        val dataCriacao = try { LocalDateTime.parse(trabalho.dataCriacao).format(fmt) }
                          catch (_: Exception) { trabalho.dataCriacao.take(10) }
        val dataEntrega = trabalho.dataEntrega

        // The right-hand column starts 20 points past the page middle, at 317.5.
        val colX2 = PAGE_WIDTH / 2f + 20f
        val y2 = y1
        var curY = y2
        // drawMeta does not touch state.y; the right column keeps its own cursor in curY.
        curY = drawMeta("Data:", dataCriacao, pBodyGray, pBody, canvas, colX2, curY)
        if (dataEntrega.isNotBlank())
            curY = drawMeta("Entrega:", dataEntrega, pBodyGray, pBody, canvas, colX2, curY)
        curY = drawMeta("Moeda:", trabalho.moeda, pBodyGray, pBody, canvas, colX2, curY)

        // The block continues below the taller column. For example, two client rows end at y1 + 28
        // and three meta rows at y1 + 42, so y becomes y1 + 62.
        state.y = maxOf(yAfterLeft, curY) + 20f

        // ─── Tabela de itens ──────────────────────────────────────────────────
        canvas = state.checkBreak(60f)
        pLabel.color = COR_PRIMARIA
        canvas.drawText("DESCRIÇÃO DO SERVIÇO / PRODUTO", MARGIN, state.y, pLabel)
        state.y += 8f

        // Column x positions are 54, 308, 368 and 448. Totals are right-aligned at 541.
        val colDesc  = MARGIN + 6f
        val colQty   = MARGIN + 260f
        val colUn    = MARGIN + 320f
        val colUnit  = MARGIN + 400f
        val colTot   = COL_RIGHT - 6f

        // Cabeçalho da tabela
        pFill.color = COR_PRIMARIA
        canvas.drawRect(MARGIN, state.y, COL_RIGHT, state.y + 20f, pFill)
        canvas.drawText("Descrição",   colDesc,       state.y + 14f, pWhite)
        canvas.drawText("Qtd",         colQty,        state.y + 14f, pWhite)
        canvas.drawText("Unid.",       colUn,         state.y + 14f, pWhite)
        canvas.drawText("Preço Unit.", colUnit,       state.y + 14f, pWhite)
        // pWhite is right-aligned only for "Total" and then put back to left, because the paint is
        // shared.
        pWhite.textAlign = Paint.Align.RIGHT
        canvas.drawText("Total", colTot, state.y + 14f, pWhite)
        pWhite.textAlign = Paint.Align.LEFT

        state.y += 22f

        // Each row advances 20 points after a checkBreak(22). After a page break the rows go on
        // from y = 48 on the new page without a repeated table header.
        itens.forEachIndexed { idx, item ->
            canvas = state.checkBreak(22f)
            // Rows at odd indices (the second, fourth and so on) get an 18-point grey background.
            if (idx % 2 == 1) {
                pFill.color = COR_CINZA_CLA
                canvas.drawRect(MARGIN, state.y, COL_RIGHT, state.y + 18f, pFill)
            }
            // The line total is quantity × unit price; for example 2.5 × 12.00 = 30.00.
            val total = item.quantidade * item.precoUnitario
            // The description is cut to 42 characters and the unit to 8 so they stay inside their
            // columns. String.format uses the device's default locale for the decimal separator.
            canvas.drawText(item.descricao.take(42), colDesc, state.y + 13f, pItemText)
            canvas.drawText(String.format("%.2f", item.quantidade), colQty, state.y + 13f, pItemText)
            canvas.drawText(item.unidade.take(8), colUn, state.y + 13f, pItemText)
            // Unit prices and line totals always carry "€". The totals section below prints
            // trabalho.moeda instead.
            canvas.drawText(String.format("%.2f €", item.precoUnitario), colUnit, state.y + 13f, pItemText)
            pItemNum.textAlign = Paint.Align.RIGHT
            canvas.drawText(String.format("%.2f €", total), colTot, state.y + 13f, pItemNum)

            state.y += 20f
            // Linha do item
            pStroke.color = COR_LINHA
            canvas.drawLine(MARGIN, state.y, COL_RIGHT, state.y, pStroke)
        }

        state.y += 14f

        // ─── Totais ───────────────────────────────────────────────────────────
        canvas = state.checkBreak(120f)

        // The subtotal is recomputed from the items. When descontoTipo is "percentagem", desconto
        // is a percentage of the subtotal; otherwise it is a fixed amount. For example, subtotal
        // 200 with a 10 percent discount gives 20, and IVA 23 gives (200 − 20) × 0.23 = 41.40.
        val subtotal = itens.sumOf { it.quantidade * it.precoUnitario }
        val descontoVal = if (trabalho.descontoTipo == "percentagem")
            subtotal * trabalho.desconto / 100.0 else trabalho.desconto
        val ivaVal = (subtotal - descontoVal) * trabalho.iva / 100.0

        // The totals column is 200 wide, so its labels start at 547 − 200 = 347.
        val totalBox = 200f
        val totalBoxX = COL_RIGHT - totalBox

        // This local function reads the captured canvas variable when it is called, so it draws on
        // whichever page is current. It changes the shared pBody or pBodyBold, right-aligns the
        // value at COL_RIGHT and puts the alignment back to left.
        fun drawTotalRow(label: String, value: Double, bold: Boolean = false, color: Int = COR_CINZA_ESC) {
            val p = if (bold) pBodyBold.apply { this.color = color; textSize = 12f } else pBody.apply { this.color = COR_CINZA_MED; textSize = 11f }
            val pv = if (bold) pBodyBold.apply { this.color = color; textSize = 12f } else pBody.apply { this.color = color; textSize = 11f }
            canvas.drawText(label, totalBoxX, state.y, p)
            pv.textAlign = Paint.Align.RIGHT
            canvas.drawText(String.format("%.2f %s", value, trabalho.moeda), COL_RIGHT, state.y, pv)
            pv.textAlign = Paint.Align.LEFT
        }

        drawTotalRow("Subtotal", subtotal)
        state.y += 16f

        // The discount row appears only when the discount is positive, and shows it negated. The
        // IVA row appears only when the rate is above zero.
        if (descontoVal > 0) {
            drawTotalRow("Desconto", -descontoVal, color = Color.parseColor("#C62828"))
            state.y += 16f
        }

        if (trabalho.iva > 0) {
            drawTotalRow("IVA (${trabalho.iva}%)", ivaVal)
            state.y += 16f
        }

        // Linha total
        pStroke.color = COR_PRIMARIA
        pStroke.strokeWidth = 1.5f
        // The rule is drawn 1.5 wide and pStroke is then set back to 0.5, since the notes rule
        // reuses it.
        canvas.drawLine(totalBoxX - 10f, state.y, COL_RIGHT, state.y, pStroke)
        pStroke.strokeWidth = 0.5f
        state.y += 8f
        pFill.color = COR_PRIMARIA_L
        // The highlight box reaches 14 points above and 8 below the TOTAL baseline.
        canvas.drawRect(totalBoxX - 12f, state.y - 14f, COL_RIGHT + 4f, state.y + 8f, pFill)
        pTotal.color = COR_PRIMARIA
        canvas.drawText("TOTAL", totalBoxX, state.y, pTotal)
        pTotal.textAlign = Paint.Align.RIGHT
        // The amount printed is the stored trabalho.total, not the subtotal, discount and IVA
        // computed above.
        canvas.drawText(String.format("%.2f %s", trabalho.total, trabalho.moeda), COL_RIGHT, state.y, pTotal)
        pTotal.textAlign = Paint.Align.LEFT

        state.y += 28f

        // ─── Notas ────────────────────────────────────────────────────────────
        if (trabalho.notas.isNotBlank()) {
            canvas = state.checkBreak(60f)
            pLabel.color = COR_CINZA_MED
            pLabel.textSize = 10f
            canvas.drawText("NOTAS", MARGIN, state.y, pLabel)
            state.y += 10f
            pStroke.color = COR_LINHA
            canvas.drawLine(MARGIN, state.y, PAGE_WIDTH - MARGIN, state.y, pStroke)
            state.y += 12f
            // Each newline-separated line is cut to 90 characters without wrapping. Each takes 14
            // points and a checkBreak(16).
            val linhas = trabalho.notas.split("\n")
            for (linha in linhas) {
                canvas = state.checkBreak(16f)
                pBody.color = COR_CINZA_MED
                canvas.drawText(linha.take(90), MARGIN, state.y, pBody)
                state.y += 14f
            }
        }

        // ─── Rodapé ───────────────────────────────────────────────────────────
        pFill.color = COR_PRIMARIA
        // The footer band sits at fixed coordinates, 808 to 830, whatever y has reached.
        canvas.drawRect(0f, (PAGE_HEIGHT - 34).toFloat(), PAGE_WIDTH.toFloat(), (PAGE_HEIGHT - 12).toFloat(), pFill)

        val footerPaint = Paint().apply { color = Color.WHITE; textSize = 9f; isAntiAlias = true }
        val dataEmissao = try { LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")) } catch (_: Exception) { "" }
        canvas.drawText("Documento gerado em $dataEmissao  ·  SMSAssistant", MARGIN, PAGE_HEIGHT - 19f, footerPaint)
        footerPaint.textAlign = Paint.Align.RIGHT
        // pageNum is the number of the page that holds the footer, which is the last page.
        canvas.drawText("${trabalho.numero}  ·  pág. ${state.pageNum}", COL_RIGHT, PAGE_HEIGHT - 19f, footerPaint)

        // Closes the last open page before the document is written.
        state.finishPage()

        // ─── Guardar e partilhar ──────────────────────────────────────────────
        val dir = File(context.cacheDir, "trabalhos").also { it.mkdirs() }
        val file = File(dir, "trabalho_${trabalho.numero.replace("/", "-")}.pdf")
        document.writeTo(FileOutputStream(file))
        document.close()

        // The content URI authority is the package name plus ".provider".
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.provider", file)
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, "${trabalho.tipo.label} ${trabalho.numero} — ${trabalho.clienteNome}")
            // Lets the receiving app read the content URI, since it cannot open the private cache
            // file directly.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(shareIntent, "Partilhar ${trabalho.tipo.label.lowercase()}"))
    }

    /**
     * Draws the label at the margin and the value 55 points to its right on state.y, then advances
     * y by 14. A blank value draws nothing and leaves y unchanged.
     */
    private fun drawInfo(
        label: String, value: String, labelPaint: Paint, valuePaint: Paint,
        canvas: Canvas, state: PdfState
    ): Canvas {
        if (value.isBlank()) return canvas
        labelPaint.color = COR_CINZA_MED
        canvas.drawText(label, MARGIN, state.y, labelPaint)
        valuePaint.color = COR_CINZA_ESC
        canvas.drawText(value, MARGIN + 55f, state.y, valuePaint)
        state.y += 14f
        return canvas
    }

    /**
     * Draws the label at x and the value 65 points further right on the given baseline. It returns
     * y + 14, or y itself when the value is blank.
     */
    private fun drawMeta(
        label: String, value: String, labelPaint: Paint, valuePaint: Paint,
        canvas: Canvas, x: Float, y: Float
    ): Float {
        if (value.isBlank()) return y
        labelPaint.color = COR_CINZA_MED
        canvas.drawText(label, x, y, labelPaint)
        valuePaint.color = COR_CINZA_ESC
        canvas.drawText(value, x + 65f, y, valuePaint)
        return y + 14f
    }

    /**
     * A compact layout: an 80-point header, one item line per entry with quantity × price = total,
     * a total box, one line of notes and a fixed notice at the bottom. An IOException while
     * writing reaches the caller.
     */
    @Throws(IOException::class)
    fun generateToFile(context: Context, trabalho: Trabalho, itens: List<TrabalhoItem>, outputFile: File) {
        val document = PdfDocument()
        val state = PdfState(document)
        var canvas = state.newPage()

        val pFill     = Paint().apply { style = Paint.Style.FILL; isAntiAlias = true }
        val pBodyDark = Paint().apply { color = COR_CINZA_ESC; textSize = 11f; isAntiAlias = true }
        val pBodyBold = Paint().apply { color = COR_CINZA_ESC; textSize = 12f; isFakeBoldText = true; isAntiAlias = true }
        val pTitle    = Paint().apply { color = COR_PRIMARIA; textSize = 18f; isFakeBoldText = true; isAntiAlias = true }
        val pSub      = Paint().apply { color = COR_CINZA_MED; textSize = 10f; isAntiAlias = true }
        val pWhite    = Paint().apply { color = Color.WHITE; textSize = 10f; isFakeBoldText = true; isAntiAlias = true }
        val pItem     = Paint().apply { color = COR_CINZA_ESC; textSize = 10f; isAntiAlias = true }
        val pStroke   = Paint().apply { style = Paint.Style.STROKE; strokeWidth = 0.5f; isAntiAlias = true; color = COR_LINHA }

        // Header
        pFill.color = COR_PRIMARIA
        canvas.drawRect(0f, 0f, PAGE_WIDTH.toFloat(), 80f, pFill)
        val pH = Paint().apply { color = Color.WHITE; textSize = 20f; isFakeBoldText = true; isAntiAlias = true }
        canvas.drawText("${trabalho.tipo.label.uppercase()}  ${trabalho.numero}", MARGIN, 35f, pH)
        pH.textSize = 12f
        canvas.drawText(trabalho.clienteNome, MARGIN, 55f, pH)

        // Puts the cursor below the 80-point header, since newPage left it at 48.
        state.y = 100f
        if (trabalho.titulo.isNotBlank()) {
            canvas.drawText(trabalho.titulo, MARGIN, state.y, pTitle); state.y += 22f
        }

        // Itens
        pFill.color = COR_PRIMARIA
        canvas.drawRect(MARGIN, state.y, COL_RIGHT, state.y + 18f, pFill)
        canvas.drawText("Descrição", MARGIN + 4f, state.y + 13f, pWhite)
        pWhite.textAlign = Paint.Align.RIGHT
        canvas.drawText("Qtd × Preço = Total", COL_RIGHT - 4f, state.y + 13f, pWhite)
        pWhite.textAlign = Paint.Align.LEFT
        state.y += 22f

        // Rows are 20 points apart, and a separating rule is drawn after every row except the
        // last.
        itens.forEachIndexed { idx, item ->
            canvas = state.checkBreak(20f)
            val total = item.quantidade * item.precoUnitario
            canvas.drawText(item.descricao.take(50), MARGIN + 4f, state.y + 13f, pItem)
            val pTot = Paint().apply { color = COR_CINZA_ESC; textSize = 10f; isAntiAlias = true; textAlign = Paint.Align.RIGHT }
            canvas.drawText("${String.format("%.2f", item.quantidade)} × ${String.format("%.2f", item.precoUnitario)}€ = ${String.format("%.2f", total)}€", COL_RIGHT - 4f, state.y + 13f, pTot)
            state.y += 20f
            if (idx < itens.lastIndex) canvas.drawLine(MARGIN, state.y, COL_RIGHT, state.y, pStroke)
        }
        // Adds a gap after the last row before the total box.
        state.y += 8f

        // Total
        canvas = state.checkBreak(30f)
        pFill.color = COR_PRIMARIA_L
        canvas.drawRect(MARGIN, state.y, COL_RIGHT, state.y + 22f, pFill)
        canvas.drawText("TOTAL", MARGIN + 8f, state.y + 15f, pBodyBold)
        val pTotT = Paint().apply { color = COR_PRIMARIA; textSize = 14f; isFakeBoldText = true; isAntiAlias = true; textAlign = Paint.Align.RIGHT }
        canvas.drawText("${String.format("%.2f", trabalho.total)} ${trabalho.moeda}", COL_RIGHT - 8f, state.y + 15f, pTotT)
        state.y += 30f

        if (trabalho.notas.isNotBlank()) {
            canvas = state.checkBreak(40f)
            // Only the first 120 characters of the notes are drawn, as a single text call.
            canvas.drawText(trabalho.notas.take(120), MARGIN, state.y, pSub); state.y += 16f
        }

        // Rodapé legal
        pFill.color = Color.parseColor("#F5F5F5")
        // The notice box sits at fixed coordinates, 793 to 827, on the current page.
        canvas.drawRect(MARGIN, 793f, COL_RIGHT, 827f, pFill)
        val pFoot = Paint().apply { color = COR_CINZA_MED; textSize = 8f; isAntiAlias = true }
        canvas.drawText("Este documento é um registo de trabalho/venda. Não substitui uma fatura certificada.", MARGIN + 4f, 806f, pFoot)
        canvas.drawText("Para efeitos fiscais utilize software de faturação certificado pela AT (Portugal).", MARGIN + 4f, 817f, pFoot)

        state.finishPage()
        document.writeTo(FileOutputStream(outputFile))
        document.close()
    }

    /**
     * Holds the open page, its canvas, a 1-based page count and the baseline for the next drawing.
     */
    private class PdfState(private val doc: PdfDocument) {
        /**
         * Set only by newPage, so finishPage and checkBreak need a prior newPage.
         */
        lateinit var page: PdfDocument.Page
        lateinit var canvas: Canvas
        var pageNum = 0
        /**
         * Set back to MARGIN on every new page.
         */
        var y = MARGIN

        fun newPage(): Canvas {
            pageNum++
            val info = PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pageNum).create()
            page = doc.startPage(info)
            canvas = page.canvas
            y = MARGIN
            return canvas
        }

        fun finishPage() = doc.finishPage(page)

        /**
         * The bottom limit is 842 − 48 = 794. With y = 780 and needed = 22, 802 > 794, so the page
         * is finished and a new one starts at y = 48. Otherwise the current canvas is returned
         * unchanged.
         */
        fun checkBreak(needed: Float = 80f): Canvas {
            if (y + needed > PAGE_HEIGHT - 48f) {
                finishPage()
                return newPage()
            }
            return canvas
        }
    }
}
