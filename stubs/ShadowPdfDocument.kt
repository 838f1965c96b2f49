// A stand-in for Android's PdfDocument on Robolectric, which has none (its startPage throws
// "document is closed!"). Each page's canvas draws on a bitmap of the page's size (Robolectric's
// Bitmap/Canvas); writeTo writes a minimal PDF with one page per finished page, each page an
// RGB image of the bitmap's pixels. Registered by shadows= in robolectric.properties.
// Robolectric's default (legacy) graphics put only rectangle outlines into a bitmap, no text.
package com.example.mysmsassistant.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfDocument
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.util.zip.DeflaterOutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Pages draw on bitmaps that finishPage queues and writeTo encodes in order.
 */
@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private val finished = mutableListOf<Bitmap>()
    private var current: Bitmap? = null

    @Implementation
    fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page {
        val bitmap = Bitmap.createBitmap(info.pageWidth, info.pageHeight, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        // A second startPage before finishPage replaces the open page here, where Android throws
        // IllegalStateException.
        current = bitmap
        return ReflectionHelpers.callConstructor(PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, Canvas(bitmap)), ClassParameter.from(PdfDocument.PageInfo::class.java, info))
    }

    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        // The page argument is ignored here, where Android throws for a null, foreign or already
        // finished page.
        finished += current ?: throw IllegalStateException("no current page")
        current = null
    }

    @Implementation
    fun writeTo(out: OutputStream) {
        val pdf = ByteArrayOutputStream()
        val offsets = mutableListOf<Int>()
        fun text(s: String) = pdf.write(s.toByteArray(Charsets.ISO_8859_1))
        fun obj(dict: String, stream: ByteArray? = null) {
            offsets += pdf.size()
            text("${offsets.size} 0 obj\n$dict\n")
            if (stream != null) { text("stream\n"); pdf.write(stream); text("\nendstream\n") }
            text("endobj\n")
        }
        text("%PDF-1.4\n")
        obj("<< /Type /Catalog /Pages 2 0 R >>")
        obj("<< /Type /Pages /Kids [${finished.indices.joinToString(" ") { "${3 + 3 * it} 0 R" }}] /Count ${finished.size} >>")
        finished.forEachIndexed { i, bitmap ->
            val (w, h, n) = Triple(bitmap.width, bitmap.height, 3 + 3 * i)
            obj("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $w $h] /Resources << /XObject << /Im ${n + 2} 0 R >> >> /Contents ${n + 1} 0 R >>")
            val draw = "q $w 0 0 $h 0 0 cm /Im Do Q".toByteArray(Charsets.ISO_8859_1)
            obj("<< /Length ${draw.size} >>", draw)
            val pixels = IntArray(w * h).also { bitmap.getPixels(it, 0, w, 0, 0, w, h) }
            val rgb = ByteArray(w * h * 3)
            pixels.forEachIndexed { j, p -> rgb[3 * j] = (p shr 16).toByte(); rgb[3 * j + 1] = (p shr 8).toByte(); rgb[3 * j + 2] = p.toByte() }
            val packed = ByteArrayOutputStream().also { DeflaterOutputStream(it).use { z -> z.write(rgb) } }.toByteArray()
            obj("<< /Type /XObject /Subtype /Image /Width $w /Height $h /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length ${packed.size} >>", packed)
        }
        val xref = pdf.size()
        text("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n" + offsets.joinToString("") { "%010d 00000 n \n".format(it) })
        text("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        pdf.writeTo(out)
    }

    @Implementation
    fun close() {
        // Calls after close still work here, where Android's PdfDocument throws once closed.
        finished.clear()
    }
}
