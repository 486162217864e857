package app.pdf

import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.print.pdf.PrintedPdfDocument
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.util.Log
import android.view.Gravity
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.database.memo.MemoEntity
import com.ralrazo.aurora.editor.entry.DiaryBodyImage
import com.ralrazo.aurora.editor.entry.DiaryBodyText
import com.ralrazo.aurora.editor.span.MyBulletSpan
import com.ralrazo.aurora.manager.ImageLoader
import com.ralrazo.aurora.utils.BitmapUtils
import com.ralrazo.aurora.utils.DateFormatUtils
import html.HtmlSpanFormatter
import intent.AppLogger
import app.toast.ToastUtils
import kotlin.math.ceil

/**
 * Renders diary entries into a PrintedPdfDocument, starting every entry on a fresh page and
 * letting long text and image grids spill onto further pages.
 */
object DiaryPdfRenderer {
    @JvmStatic
    fun drawDiaryToPdf(
        context: Context,
        diaryEntryList: List<MemoEntity>,
        showFooter: Boolean,
        pdfDocument: PrintedPdfDocument
    ) {
        val textColor30 = context.getColor(R.color.black_30alpha)
        val textColor87 = context.getColor(R.color.black_87alpha)
        val lineColor10 = context.getColor(R.color.black_10alpha)
        val whiteColor = context.getColor(R.color.white)
        context.getColor(R.color.white)
        SkinHelper.getPrimaryColor100FromContext(context)

        val dateTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 12f
            color = textColor30
        }

        val contentPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

        val bodyTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 16f
            color = textColor87
        }

        val dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeWidth = 1f
            style = Paint.Style.FILL
            color = lineColor10
            colorFilter = ColorMatrixColorFilter(
                ColorMatrix().apply {
                    setSaturation(0f)
                }
            )
        }

        val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = whiteColor
            style = Paint.Style.FILL
        }

        val dateTextHeight = 24
        val blockSpacing = 5

        // One manager is shared by all entries, so page numbers keep counting up across the whole
        // document.
        val pdfPageManager = PdfPageManager(context, pdfDocument)
        diaryEntryList.forEach { entryItem ->
            pdfPageManager.startPage()
            try {
                // The canvas is read after startPage because each page brings its own canvas.
                val canvas = pdfPageManager.canvas
                Log.e("PDFUtils", "canvas ${canvas.width} ${canvas.height}")
                val dateValue = DateFormatUtils.formatDate(
                    context,
                    entryItem.createTime
                )

                pdfPageManager.drawSingleLine(
                    content = dateValue,
                    paint = dateTextPaint,
                    height = dateTextHeight
                )

                val titleBody = DiaryBodyText().apply {
                    this.content = entryItem.title
                    this.contentHtml = entryItem.title
                }

                // The size is reset here because text bodies of the previous entry leave the
                // shared paint at 14f.
                bodyTextPaint.textSize = 16f
                pdfPageManager.drawTextBody(titleBody, bodyTextPaint, Typeface.BOLD)

                // A null body list still produces a page holding only the date and the title.
                entryItem.bodyList?.forEach { bodyItem ->
                    when (bodyItem) {
                        is DiaryBodyText -> {
                            pdfPageManager.advanceY(blockSpacing)
                            bodyTextPaint.color = textColor87
                            bodyTextPaint.textSize = 14f
                            pdfPageManager.drawTextBody(bodyItem, bodyTextPaint, Typeface.NORMAL)
                        }

                        is DiaryBodyImage -> {
                            pdfPageManager.advanceY(blockSpacing)
                            drawImages(pdfPageManager, bodyItem)
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("ImageUtils", "drawDiaryToBitmap e " + e.message)
            } catch (e: OutOfMemoryError) {
                ToastUtils.show(R.string.waring_out_of_memory)
            } finally {
                // This runs even after a failure, so every started page is finished and the
                // document stays consistent.
                pdfPageManager.finishPage()
            }
        }
    }

    /**
     * Fills in START and TOP where a gravity has no horizontal or vertical part; an explicit part
     * is kept as it is.
     */
    fun normalizeGravity(gravity: Int): Int {
        var result = gravity
        if ((result and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
            result = result or Gravity.START
        }
        return if ((result and Gravity.VERTICAL_GRAVITY_MASK) == 0) result or Gravity.TOP else result
    }

    fun markBulletSpans(spanned: SpannableStringBuilder) {
        val bullets = spanned.getSpans(0, spanned.length, MyBulletSpan::class.java)
        // getSpans may yield null entries, which filterNotNull removes before print mode is
        // switched on.
        bullets?.filterNotNull()?.forEach { bullet ->
            bullet.myImageSpan.setPrintMode(
                true
            )
        }
    }

    fun createStaticLayout(
        text: CharSequence?,
        start: Int,
        end: Int,
        paint: TextPaint,
        width: Int,
        spacingMult: Float,
        gravity: Int
    ): StaticLayout {
        // Zero or negative multipliers fall back to 1 so lines never collapse or overlap.
        var lineSpacing = spacingMult
        if (lineSpacing <= 0f) {
            lineSpacing = 1f
        }
        var alignment = Layout.Alignment.ALIGN_NORMAL
        // Only an exact CENTER or END match changes the alignment; any other gravity, including 0,
        // stays normal.
        if (gravity == Gravity.CENTER) {
            alignment = Layout.Alignment.ALIGN_CENTER
        } else if (gravity == normalizeGravity(Gravity.END)) {
            alignment = Layout.Alignment.ALIGN_OPPOSITE
        }
        val sdkInt = Build.VERSION.SDK_INT
        val builder = StaticLayout.Builder.obtain(text!!, start, end, paint, width)
            .setAlignment(alignment)
            .setLineSpacing(0f, lineSpacing)
            .setIncludePad(true)
            .setMaxLines(Int.MAX_VALUE)
        // setUseLineSpacingFromFallbacks exists only from API 28, so older devices keep the
        // builder default.
        if (sdkInt >= Build.VERSION_CODES.P) {
            val context = MainApplication.appContext!!
            builder.setUseLineSpacingFromFallbacks(
                context.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.P
            )
        }
        return builder.build()
    }

    fun drawImages(pdfPageManager: PdfPageManager, bodyImage: DiaryBodyImage) {
        try {
            val imageList = bodyImage.imageList
            // Half the content width per column, for example 475 - 60 = 415, 415 / 2 = 207, drawn
            // at 202 to leave a 5px gap.
            val imageSize =
                (pdfPageManager.contentRect.right - pdfPageManager.contentRect.left) / 2
            val bitmapSize = imageSize - 5
            pdfPageManager.canvas.save()
            imageList.forEachIndexed { index, imageItem ->
                val media = imageItem.mediaBean
                // Before any image that would overrun the content bottom, the saved canvas state
                // is closed and the grid continues on a new page.
                if (pdfPageManager.remainingHeight < bitmapSize) {
                    pdfPageManager.canvas.restore()
                    pdfPageManager.finishPage()
                    pdfPageManager.startPage()
                    pdfPageManager.canvas.save()
                }
                AppLogger.log("PDFUtils", "index:${index}  RetainHeight:${pdfPageManager.remainingHeight}  bitmapWidth:${bitmapSize}")
                val bitmapItem =
                    ImageLoader.getInstance().loadMedia(media, bitmapSize, true)
                bitmapItem?.let {
                    // Two images per row: even indices on the left, odd indices on the right
                    val oddRow = index % 2 == 0
                    val dstRect = Rect(
                        if (oddRow) pdfPageManager.contentRect.left else (pdfPageManager.contentRect.right - bitmapSize),
                        pdfPageManager.cursorY,
                        if (oddRow) (pdfPageManager.contentRect.left + bitmapSize) else pdfPageManager.contentRect.right,
                        pdfPageManager.cursorY + bitmapSize,
                    )
                    BitmapUtils.drawBitmapCenterCrop(
                        bitmapSize,
                        bitmapSize,
                        pdfPageManager.canvas,bitmapItem,
                        dstRect
                    )
                }
                // The cursor moves down only after a right-hand image or the last image, so
                // the two images of a row share one top.
                val lastRow = index == imageList.size - 1
                // A null bitmap still takes this step, so a missing image keeps its row's
                // vertical advance.
                if(lastRow || index % 2 != 0){
                    pdfPageManager.advanceY(imageSize + 5)
                }
            }
            pdfPageManager.canvas.restore()
        } catch (e: Exception) {
            Log.e("ImageUtils", "e " + e.message)
        }
    }

    fun PdfPageManager.drawTextBody(
        body: DiaryBodyText,
        paint: TextPaint,
        typefaceStyle: Int
    ) {
        val diaryText =
            HtmlSpanFormatter.fromHtml(body.gravity, body.contentHtml)!!
        markBulletSpans(diaryText)
        applyTypeface(paint, typefaceStyle)
        // An empty text draws nothing and leaves the cursor where it was.
        if (diaryText.isNotEmpty()) {
            drawMultilineText(diaryText, 0, diaryText.length, paint, body.gravity)
        }
    }

    fun PdfPageManager.drawSingleLine(content: String, paint: TextPaint, height: Int) {
        canvas.save()
        val left = contentRect.left
        val layout: Layout = createStaticLayout(
            content,
            0,
            content.length,
            paint,
            ceil(paint.measureText(content)).toInt(),
            1f,
            0
        )
        val layoutHeight = layout.height
        // Center the line vertically within the given height
        val top = cursorY + (height - layoutHeight) / 2
        canvas.translate(left.toFloat(), top.toFloat())
        layout.draw(canvas)
        canvas.restore()
        // The cursor moves by the fixed slot height, not by the layout height.
        advanceY(height)
    }

    fun PdfPageManager.drawMultilineText(
        spanned: Spanned?,
        start: Int,
        end: Int,
        paint: TextPaint,
        gravity: Int
    ) {
        var layoutStart = start
        var layoutEnd = end
        // Each pass lays out the text that remains and stops once it fits on the current page.
        while (true) {
            val layout = createStaticLayout(
                spanned,
                layoutStart,
                layoutEnd,
                paint,
                contentRect.right - contentRect.left,
                1.3f,
                gravity
            )
            val lineCount = layout.lineCount
            if (lineCount <= 0) {
                return
            }
            // Line heights are summed in order until they exceed the space left; the start of that
            // line becomes the break offset.
            if (remainingHeight < layout.height) {
                // Find the first line that no longer fits, draw the part before it
                // and continue with the rest on a new page
                var breakIndex = 0
                var usedHeight = 0
                for (line in 0 until lineCount) {
                    usedHeight += layout.getLineBottom(line) - layout.getLineTop(line)
                    if (usedHeight > remainingHeight) {
                        breakIndex = layout.getLineStart(line)
                        break
                    }
                }
                // A break at offset 0 means even the first line did not fit, so nothing is drawn
                // before the page turns.
                if (breakIndex > 0) {
                    // The part ends at the break, dropping only a trailing newline of the last
                    // fitting line.
                    val partEnd = if (spanned!![breakIndex - 1] == '\n') breakIndex - 1 else breakIndex
                    if (layoutStart < partEnd) {
                        val partLayout = createStaticLayout(
                            spanned,
                            layoutStart,
                            partEnd,
                            paint,
                            contentRect.width(),
                            1.3f,
                            gravity
                        )
                        if (partLayout.lineCount > 0) {
                            canvas.save()
                            canvas.translate(contentRect.left.toFloat(), cursorY.toFloat())
                            partLayout.draw(canvas)
                            canvas.restore()
                            advanceY(partLayout.height)
                        }
                    }
                }
                finishPage()
                startPage()
                // The leftover always runs to the end of the whole text, so any end passed in
                // limits only the first pass.
                if (breakIndex < spanned!!.length) {
                    layoutEnd = spanned.length
                    layoutStart = breakIndex
                    continue
                }
                return
            }
            canvas.save()
            canvas.translate(contentRect.left.toFloat(), cursorY.toFloat())
            layout.draw(canvas)
            canvas.restore()
            advanceY(layout.height)
            return
        }
    }

    fun applyTypeface(paint: TextPaint, typefaceStyle: Int) {
        val typeface = Typeface.defaultFromStyle(typefaceStyle)
        paint.typeface = typeface
    }
}
