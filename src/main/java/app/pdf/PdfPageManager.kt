package app.pdf

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.pdf.PdfDocument
import android.print.pdf.PrintedPdfDocument
import android.text.TextPaint
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.manager.ImageLoader
import intent.AppLogger

/**
 * Owns the current page, its canvas and the vertical cursor; content is placed between
 * contentRect.top and contentRect.bottom.
 */
class PdfPageManager(val context: Context, var pdfDocument: PrintedPdfDocument) {
    /**
     * Starts at -1 so the first page gets number 1; later pages count up by one.
     */
    private var pageIndex = -1
    lateinit var canvas: Canvas
    var cursorY: Int = 0
    lateinit var curPage: PdfDocument.Page

    val leftMargin: Int = 60
    val rightMargin: Int = 60
    val topMargin: Int = 48
    val bottomMargin: Int = 48

    val contentRect = Rect()

    private val footerPadding = 15
    private val logoSize = 24

    private val textPaint = TextPaint()
    private val linePaint = Paint()

    init {
        textPaint.isAntiAlias = true
        textPaint.textSize = 10f
        textPaint.color = SkinHelper.getPrimaryColor100FromContext(context)

        linePaint.strokeWidth = 2f
        linePaint.style = Paint.Style.FILL
        linePaint.color = Color.parseColor("#1A000000")
    }

    fun advanceY(d: Int) {
        cursorY += d
    }

    fun startPage() {
        pageIndex = if (pageIndex == -1) {
            1
        } else {
            pageIndex + 1
        }
        // PdfDocument needs each page finished before the next one starts, so startPage and
        // finishPage must alternate.
        curPage = pdfDocument.startPage(pageIndex)
        AppLogger.log("PDFUtils", "pageIndex:${pageIndex}")
        val pi = curPage.info.contentRect
        // The bottom also reserves footerPadding plus logoSize, so body content never reaches the
        // footer row.
        contentRect.set(
            pi.left + leftMargin, pi.top + topMargin, pi.right - rightMargin,
            pi.bottom - bottomMargin - footerPadding - logoSize
        )
        canvas = curPage.canvas
        // Every new page resets the cursor to the top of the content area.
        cursorY = contentRect.top
    }

    fun finishPage() {
        // The footer is drawn before finishPage, because the canvas cannot be drawn on after the
        // page is finished.
        drawFooter()
        pdfDocument.finishPage(curPage)
    }

    /**
     * This can go negative once content is drawn past the bottom, for example by a single line
     * taller than a page.
     */
    val remainingHeight: Int
        get() = contentRect.bottom - cursorY

    private fun drawFooter() {
        try {
            // For example, a 792px-high canvas puts the bottom at 777, icons at 753 to 777, and
            // the divider at 738.
            val bottom = canvas.height - footerPadding

            /* Draw dividing line */
            val dividerY = bottom - logoSize - footerPadding
            canvas.drawLine(0f, dividerY.toFloat(), canvas.width.toFloat(), dividerY.toFloat(), linePaint)

            /* Left ICON APP */
            val appBitmap = ImageLoader.getInstance()
                .loadResourceBitmap(
                    context,
                    R.drawable.logo_round,
                    logoSize
                )
            val appSrc = Rect(
                0,
                0,
                appBitmap.width,
                appBitmap.height
            )
            val appDst = Rect(
                leftMargin,
                bottom - logoSize,
                leftMargin + logoSize,
                bottom
            )
            canvas.drawBitmap(
                appBitmap,
                appSrc,
                appDst,
                null
            )

            /* Left TEXT */
            val appName = context.getString(R.string.app_name)
            /* Measure the app name to center it vertically beside the icon */
            val rect = Rect()
            textPaint.getTextBounds(appName, 0, appName.length, rect)
            // The name starts 8px right of the icon, with its baseline half the text height below
            // the icon's center.
            canvas.drawText(
                appName,
                (appDst.right + 8).toFloat(),
                (appDst.top + (appDst.bottom - appDst.top) / 2 + rect.height() / 2).toFloat(),
                textPaint
            )

            /* Right ICON QR code */
            val qrBitmap = ImageLoader.getInstance()
                .loadResourceBitmap(
                    context,
                    R.drawable.qr_code_with_logo,
                    logoSize
                )
            val qrSrc = Rect(
                0,
                0,
                qrBitmap.width,
                qrBitmap.height
            )
            val qrDst = Rect(
                canvas.width - rightMargin - logoSize,
                bottom - logoSize,
                canvas.width - rightMargin,
                bottom
            )
            canvas.drawBitmap(
                qrBitmap,
                qrSrc,
                qrDst,
                null
            )

            val ggPlayBitmap = ImageLoader.getInstance()
                .loadResourceBitmap(
                    context,
                    R.drawable.share_google_play,
                    logoSize
                )
            val ggPlaySrc = Rect(
                0,
                0,
                ggPlayBitmap.width,
                ggPlayBitmap.height
            )
            val ggPlayDst = Rect(
                canvas.width - rightMargin - logoSize * 2 - 8,
                bottom - logoSize,
                canvas.width - rightMargin - logoSize - 8,
                bottom
            )
            canvas.drawBitmap(
                ggPlayBitmap,
                ggPlaySrc,
                ggPlayDst,
                null
            )
        } catch (e: Exception) {
        }
    }
}
