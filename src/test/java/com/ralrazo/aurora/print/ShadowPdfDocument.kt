package com.ralrazo.aurora.print

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.OutputStream

/**
 * PdfDocument draws through natives that Robolectric does not have: here each started page draws
 * on a bitmap of the page's size, the finished pages' canvases are kept in order, and the file
 * written stays empty.
 */
@Implements(PdfDocument::class)
class ShadowPdfDocument {
    @Implementation
    fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page = ReflectionHelpers.callConstructor(
        PdfDocument.Page::class.java,
        ClassParameter.from(Canvas::class.java, Canvas(Bitmap.createBitmap(info.pageWidth, info.pageHeight, Bitmap.Config.ARGB_8888))),
        ClassParameter.from(PdfDocument.PageInfo::class.java, info)
    )

    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        pages.add(page.canvas)
    }

    @Implementation
    fun writeTo(out: OutputStream) {
    }

    companion object {
        val pages = ArrayList<Canvas>()
    }
}
