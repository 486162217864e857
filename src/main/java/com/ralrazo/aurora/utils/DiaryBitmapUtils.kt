package com.ralrazo.aurora.utils

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Layout
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.util.Log
import android.view.Gravity
import androidx.fragment.app.FragmentActivity
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.database.memo.MemoEntity
import com.ralrazo.aurora.editor.entry.DiaryBodyImage
import com.ralrazo.aurora.editor.entry.DiaryBodyText
import com.ralrazo.aurora.manager.ImageLoader
import html.HtmlSpanFormatter
import intent.AppLogger
import intent.dpToPx
import intent.getDisplayHeight
import intent.getDisplayWidth
import app.pdf.PdfFooterLayout
import app.toast.ToastUtils
import kotlin.math.ceil

abstract class DiaryBitmapUtils {
    companion object {
        /**
         * Fills in START when no horizontal gravity is set and TOP when no vertical gravity is
         * set; bits already present are kept.
         */
        fun adjustGravity(gravity: Int): Int {
            var newGravity = gravity
            val horizontalGravity: Int = newGravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK
            if (horizontalGravity == 0) {
                newGravity = newGravity or Gravity.START
            }
            val verticalGravity: Int = newGravity and Gravity.VERTICAL_GRAVITY_MASK
            if (verticalGravity == 0) {
                newGravity = newGravity or Gravity.TOP
            }
            return newGravity
        }

        /**
         * Renders the memo into one tall bitmap: the height is measured first so the whole diary
         * fits, never shorter than the display.
         */
        fun drawDiaryToBitmap(activity: FragmentActivity, memo: MemoEntity): Bitmap? {
            val quaternaryTextColor = SkinHelper.getSkinTextColor(activity, 10)
            val tertiaryTextColor = SkinHelper.getSkinTextColor(activity, 30)
            val primaryTextColor = SkinHelper.getSkinTextColor(activity, 87)
            val quickBgColor = SkinHelper.getSkinColor(activity, "quickBg")
            val bgColor = SkinHelper.getSkinColor(activity, "bg")
            val primaryColor100 = SkinHelper.getPrimaryColor100FromContext(activity)

            val textFooterPaint = TextPaint().apply {
                isAntiAlias = true
                textSize = 12.dpToPx().toFloat()
                color = tertiaryTextColor
            }
            val imagePaint = Paint().apply {
                isAntiAlias = true
                isFilterBitmap = true
            }
            val contentPaint = TextPaint().apply {
                isAntiAlias = true
                textSize = 16.dpToPx().toFloat()
                color = primaryTextColor
            }
            val dashPaint = Paint().apply {
                isAntiAlias = true
                color = quaternaryTextColor
                strokeWidth = 1.dpToPx().toFloat()
                style = Paint.Style.FILL
            }
            val bgPaint = Paint().apply {
                isAntiAlias = true
                color = quickBgColor
                style = Paint.Style.FILL
            }
            dashPaint.colorFilter = ColorMatrixColorFilter(ColorMatrix().apply {
                setSaturation(0f)
            })

            val pageWidth = getDisplayWidth()
            val pageHeight = getDisplayHeight()
            val contentWidth = pageWidth - 16.dpToPx() * 2

            try {
                val pdfFooter = PdfFooterLayout()
                pdfFooter.measureDiary(memo, contentWidth)

                // Example: a measured height of 3000 px on a 2400 px display gives a 3000 px
                // bitmap; 1800 px measured gives 2400 px.
                val bitmap = Bitmap.createBitmap(pageWidth, if (pdfFooter.pageHeight >= pageHeight) {
                    pdfFooter.pageHeight
                } else {
                    pageHeight
                }, Bitmap.Config.ARGB_8888)

                val canvas = Canvas(bitmap)

                // The canvas must be attached before any draw call, since the draw helpers
                // dereference pdfFooter.canvas with !!.
                pdfFooter.attachCanvas(canvas)
                canvas.drawColor(bgColor)

                drawSingleLine(pdfFooter, DateFormatUtils.formatDate(activity, memo.createTime), textFooterPaint)

                pdfFooter.advanceY(pdfFooter.footerOffset)
                drawText(pdfFooter, DiaryBodyText().apply {
                    content = memo.title
                    contentHtml = memo.title
                }, contentPaint, Typeface.BOLD, 1.3f, true)

                pdfFooter.advanceY(14.dpToPx())

                memo.bodyList?.forEach {
                    when (it) {
                        is DiaryBodyText -> {
                            // contentPaint is mutated here, so text bodies after the title draw at
                            // 14dp instead of the title's 16dp.
                            drawText(pdfFooter, it, contentPaint.apply {
                                color = primaryTextColor
                                textSize = 14.dpToPx().toFloat()
                            }, Typeface.NORMAL, 1.3f, true)
                        }
                        is DiaryBodyImage -> {
                            pdfFooter.advanceY(5.dpToPx())
                            drawImages(pdfFooter, it)
                        }
                        else -> {}
                    }
                }

                pdfFooter.advanceY(24.dpToPx())
                pdfFooter.drawFooter(activity, textFooterPaint.apply { color = primaryColor100 }, dashPaint)

                return bitmap
            } catch (e: Exception) {
                Log.e("ImageUtils","drawDiaryToBitmap e ${e.message}")
            } catch (e: OutOfMemoryError) {
                ToastUtils.showToastRes(activity, R.string.waring_out_of_memory)
            }
            return null
        }

        fun TextPaint.applyTypefaceStyle(style: Int) {
            this.typeface = Typeface.defaultFromStyle(style)
        }


        fun drawText(
            pdfFooter: PdfFooterLayout,
            textBody: DiaryBodyText,
            textPaint: TextPaint,
            style: Int,
            letterSpacingMultiplier: Float,
            measureOnly: Boolean
        ) {
            // The text is drawn when empty only if measureOnly is true, which keeps the vertical
            // advance consistent with measurement.
            val content = HtmlSpanFormatter.fromHtml(textBody.gravity, textBody.contentHtml)

            textPaint.applyTypefaceStyle(style)

            if (content.length > 0 || measureOnly) {
                pdfFooter.drawSpanned(content, 0, content.length, textPaint, letterSpacingMultiplier, textBody.gravity)
            }
        }

        fun drawSingleLine(pdfFooter: PdfFooterLayout, text: String, textPaint: TextPaint) {
            pdfFooter.canvas!!.save()
            val contentTop = pdfFooter.contentTop
            // Width is the measured text width rounded up so the single line never wraps.
            val layout = createStaticLayout(text, 0, text.length, textPaint, ceil(textPaint.measureText(text)).toInt(), 1f, Gravity.NO_GRAVITY)
            val footerHeight = layout.height
            pdfFooter.canvas!!.translate(contentTop.toFloat(), (pdfFooter.contentLeft + (pdfFooter.footerOffset - footerHeight) / 2).toFloat())
            layout.draw(pdfFooter.canvas)
            pdfFooter.canvas!!.restore()
        }

        /**
         * The height computed here must match what drawDiaryToBitmap advances, or content is
         * clipped at the bitmap bottom.
         */
        fun PdfFooterLayout.measureDiary(memo: MemoEntity, maxWidth: Int) {
            val startY = contentLeft
            val headerHeight = 24.dpToPx()
            footerOffset = headerHeight
            //header time
            val textPaint = TextPaint()
            textPaint.apply {
                isAntiAlias = true
                textSize = 16.dpToPx().toFloat()
                color = Color.parseColor("#DE000000")
            }

            //title
            val title = memo.title ?: ""
            // Title height uses 1.7 line spacing while drawing uses 1.3, so the estimate leaves
            // extra room.
            var totalHeight = startY + headerHeight + createStaticLayout(title, 0, title.length, textPaint, maxWidth, 1.7f, Gravity.START).height + 14.dpToPx()

            //content
            memo.bodyList?.forEach { body ->
                when (body) {
                    is DiaryBodyText -> {
                        val content = HtmlSpanFormatter.fromHtml(body.gravity, body.contentHtml)
                        val textColor = body.textColor
                        if (!textColor.isNullOrEmpty()) {
                            textPaint.color = Color.parseColor(textColor)
                        }
                        textPaint.textSize = 14.dpToPx().toFloat()

                        // Text colour is parsed from the body's hex string; a malformed value
                        // throws and aborts the whole render.
                        totalHeight += createStaticLayout(content!!, 0, content.length, textPaint, maxWidth, 1.3f, Gravity.START).height
                    }
                    is DiaryBodyImage -> {
                        totalHeight += measureImages(body) + 5.dpToPx()
                    }
                    else -> {}
                }
            }

            // 72dp covers the 24dp gap before the footer plus the footer itself.
            pageHeight = totalHeight + 72.dpToPx()
        }

        /**
         * Images sit two per row, each half the display width less 20dp.
         */
        fun measureImages(body: DiaryBodyImage): Int {
            val width = getDisplayWidth()
            val list = body.imageList
            val imageSize = (width / 2) - 20.dpToPx()
            return if (list.size > 0) {
                // Example: five images give three rows, so 3 × imageSize plus 10dp × 5 / 2 = 25dp
                // of gaps.
                imageSize * ((list.size / 2) + (if (list.size % 2 != 0) 1 else 0)) + 10.dpToPx() * list.size / 2
            } else {
                0
            }
        }

        fun drawImages(pdfFooter: PdfFooterLayout, body: DiaryBodyImage) {
            try {
                val list = body.imageList
                val imageSize = (pdfFooter.contentRight - pdfFooter.contentTop) / 2 - 20.dpToPx()//宽、高
                // An image that fails to load is skipped but still advances Y, so rows keep their place.
                list!!.forEachIndexed { index, imageBodyItem ->
                    ImageLoader.getInstance().loadMedia(imageBodyItem.mediaBean, imageSize, true)?.let { bitmap ->
                        val isLeft = index % 2 == 0
                        val linePosition = Rect(
                            if (isLeft) pdfFooter.contentTop else pdfFooter.contentRight - imageSize,
                            pdfFooter.contentLeft,
                            if (isLeft) pdfFooter.contentTop + imageSize else pdfFooter.contentRight,
                            pdfFooter.contentLeft + imageSize
                        )
                        BitmapUtils.drawBitmapCenterCrop(imageSize, imageSize, pdfFooter.canvas!!, bitmap, linePosition)
                    }
                    // Y advances after each right-hand image and after the last one, so an odd
                    // final image still closes its row.
                    if (index == list.size - 1 || index % 2 != 0) {
                        pdfFooter.advanceY(imageSize + 10.dpToPx())
                    }
                }
                pdfFooter.canvas!!.restore()
            } catch (e: Exception) {
                AppLogger.logError("ImageUtils", "e ${e.message}")
            }
        }

        fun PdfFooterLayout.drawSpanned(spanned: Spanned, start: Int, end: Int, textPaint: TextPaint, letterSpacingMultiplier: Float, gravity: Int) {
            val staticLayout = createStaticLayout(spanned, start, end, textPaint, contentWidth, letterSpacingMultiplier, gravity)
            canvas!!.save()
            canvas!!.translate(contentTop.toFloat(), contentLeft.toFloat())
            staticLayout.draw(canvas!!)
            canvas!!.restore()
            advanceY(staticLayout.height)
        }

        fun createStaticLayout(
            source: CharSequence?,
            start: Int,
            end: Int,
            textPaint: TextPaint,
            maxWidth: Int,
            letterSpacingMultiplier: Float,
            gravity: Int
        ): StaticLayout {
            val sdkInt = Build.VERSION.SDK_INT

            // Non-positive spacing multipliers become 1 so lines never collapse or overlap.
            var letterSpacingValue = letterSpacingMultiplier
            if (letterSpacingValue<=0f){
                letterSpacingValue = 1f
            }

            // Only exact CENTER_HORIZONTAL|CENTER_VERTICAL centres and only END|TOP right-aligns;
            // any other gravity falls back to normal alignment.
            val alignment: Layout.Alignment = when (gravity) {
                Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL -> {
                    Layout.Alignment.ALIGN_CENTER
                }
                adjustGravity(Gravity.END) -> {
                    Layout.Alignment.ALIGN_OPPOSITE
                }
                else -> {
                    Layout.Alignment.ALIGN_NORMAL
                }
            }

            return StaticLayout.Builder.obtain(source!!, start, end, textPaint, maxWidth)
                .setAlignment(alignment)
                .setLineSpacing(0f, letterSpacingValue)
                .setIncludePad(true)
                .setMaxLines(Int.MAX_VALUE)
                .apply {
                    // The fallback line spacing setter exists only from Android P, and follows the
                    // app's target SDK.
                    if (sdkInt >= Build.VERSION_CODES.P) {
                        setUseLineSpacingFromFallbacks(
                            MainApplication.getInstance()!!.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.P
                        )
                    }
                }.build()
        }

        /**
         * Drawable is stretched to the full output size and clipped to the rounded rectangle.
         */
        fun createRoundedBitmapFromDrawable(drawable: Drawable, cornerRadius: Float, width: Int, height: Int): Bitmap {
            val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)

            val path = Path().apply {
                addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), cornerRadius, cornerRadius, Path.Direction.CW)
            }

            canvas.clipPath(path)

            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)

            return output
        }

        /**
         * The input bitmap is not scaled; with CLAMP tiling, a smaller input repeats its edge
         * pixels to fill the rounded rectangle.
         */
        fun createRoundedBitmapFromBitmap(input: Bitmap, cornerRadius: Float, width: Int, height: Int): Bitmap {
            val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)

            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.setShader(BitmapShader(input, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP))

            canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), cornerRadius, cornerRadius, paint)
            return output
        }
    }
}
