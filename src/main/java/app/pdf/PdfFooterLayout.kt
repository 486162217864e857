package app.pdf

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Rect
import android.text.TextPaint
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.manager.ImageLoader
import intent.DensityUtils

/**
 * Holds dp-based footer geometry for one canvas and draws an app icon, the app name, a store badge
 * and a QR code along the page bottom.
 */
class PdfFooterLayout {
    var canvas: Canvas? = null
    var contentLeft = DensityUtils.dpToPx(20)
    var contentTop = 0
    var contentRight = 0
    var contentWidth = 0
    var pageHeight = 0
    var footerOffset = 0
    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    var iconSize = DensityUtils.dpToPx(24)
    var rowHeight = DensityUtils.dpToPx(24)
    var logoPadding = DensityUtils.dpToPx(12)

    var bottomMargin = DensityUtils.dpToPx(12)

    init {
        bitmapPaint.isAntiAlias = true
        bitmapPaint.isFilterBitmap = true
    }

    /**
     * Clears FILTER_BITMAP_FLAG from every draw on the attached canvas, which also overrides the
     * filtering set on bitmapPaint.
     */
    private val drawFilter = PaintFlagsDrawFilter(
        0,
        Paint.FILTER_BITMAP_FLAG
    )

    /**
     * Must be called before drawFooter, because that method dereferences canvas with !!.
     */
    fun attachCanvas(canvas: Canvas) {
        canvas.drawFilter = drawFilter
        this.canvas = canvas
        contentLeft = DensityUtils.dpToPx(20)
        contentTop = DensityUtils.dpToPx(20)
        contentRight = canvas.width - DensityUtils.dpToPx(20)
        pageHeight = canvas.height
        // Width is measured from contentTop, not contentLeft; both are 20dp here, so the value
        // equals right minus left.
        contentWidth = contentRight - contentTop
    }

    /**
     * This adds to contentLeft, not to a vertical position.
     */
    fun advanceY(d: Int) {
        contentLeft += d
    }

    /**
     * Any exception, including a null canvas or a failed bitmap load, is swallowed so a footer
     * error leaves the page without a footer.
     */
    fun drawFooter(context: Context, textPaint: TextPaint, linePaint: Paint) {
        try {
            /* Draw dividing line */
            val dividerY = pageHeight.toFloat() - DensityUtils.dpToPx(48)
            canvas!!.drawLine(0f, dividerY, canvas!!.width.toFloat(), dividerY, linePaint)

            /* Left ICON APP */
            val appBitmap = ImageLoader.getInstance()
                .loadResourceBitmap(
                    context,
                    R.drawable.logo_round,
                    iconSize
                )
            val appSrc = Rect(
                0,
                0,
                appBitmap.width,
                appBitmap.height
            )
            val sidePadding = DensityUtils.dpToPx(16)
            val appDst = Rect(
                sidePadding,
                pageHeight - bottomMargin - rowHeight,
                sidePadding + iconSize,
                pageHeight - bottomMargin
            )
            canvas!!.drawBitmap(
                appBitmap,
                appSrc,
                appDst,
                bitmapPaint
            )

            /* Left TEXT */
            val appName = context.getString(R.string.app_name)
            /* Measure the app name to center it vertically beside the icon */
            val rect = Rect()
            textPaint.getTextBounds(appName, 0, appName.length, rect)
            canvas!!.drawText(
                appName,
                (appDst.right + DensityUtils.dpToPx(8)).toFloat(),
                (appDst.top + (appDst.bottom - appDst.top) / 2 + rect.height() / 2).toFloat(),
                textPaint
            )

            /* Right ICON QR code */
            val qrBitmap = ImageLoader.getInstance()
                .loadResourceBitmap(
                    context,
                    R.drawable.qr_code_with_logo,
                    iconSize
                )
            val qrSrc = Rect(
                0,
                0,
                qrBitmap.width,
                qrBitmap.height
            )
            val qrDst = Rect(
                canvas!!.width - sidePadding - iconSize,
                pageHeight - bottomMargin - rowHeight,
                canvas!!.width - sidePadding,
                pageHeight - bottomMargin
            )
            canvas!!.drawBitmap(
                qrBitmap,
                qrSrc,
                qrDst,
                bitmapPaint
            )

            val ggPlayBitmap = ImageLoader.getInstance()
                .loadResourceBitmap(
                    context,
                    R.drawable.share_google_play,
                    iconSize
                )
            val ggPlaySrc = Rect(
                0,
                0,
                ggPlayBitmap.width,
                ggPlayBitmap.height
            )
            val ggPlayDst = Rect(
                canvas!!.width - sidePadding - iconSize * 2 - DensityUtils.dpToPx(8),
                pageHeight - bottomMargin - rowHeight,
                canvas!!.width - sidePadding - iconSize - DensityUtils.dpToPx(8),
                pageHeight - bottomMargin
            )
            canvas!!.drawBitmap(
                ggPlayBitmap,
                ggPlaySrc,
                ggPlayDst,
                bitmapPaint
            )
        } catch (e: Exception) {
        }
    }
}
