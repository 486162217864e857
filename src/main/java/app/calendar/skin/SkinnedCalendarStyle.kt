package app.calendar.skin

import android.content.Context
import android.graphics.DashPathEffect
import android.graphics.Typeface
import caldav.SkinManager
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.calendarview.CalendarDayStyle
import com.ralrazo.aurora.calendarview.CalendarViewDelegate
import com.ralrazo.aurora.calendarview.CalendarTextFormatter
import com.ralrazo.aurora.manager.CalendarColorManager
import font.FontUtils

class SkinnedCalendarStyle(context: Context, ratio: Float) : CalendarDayStyle(context, ratio) {
    override fun applySkin(delegate: CalendarViewDelegate?, ratio: Float) {
        // Every size below is multiplied by ratio, so the whole style scales together.
        val skinEntry = SkinHelper.getCurrentSkin(context)

        // Falls back to the system sans-serif face when the font cannot be loaded.
        val typeface = FontUtils.getTypeface(context, calendar.agenda.calendarplanner.agendaplanner.R.font.roboto_light)
            ?: Typeface.SANS_SERIF

        initHourTexts()
        val textColor = SkinHelper.getColorOrMinusOne(skinEntry, "text")
        val frameColor = SkinHelper.getColorOrMinusOne(skinEntry, "text-30")
        // The !! throws if the skin defines no bg or calTypeBg color.
        val bgColor = SkinHelper.getColorOrMinusOne(skinEntry, "bg")!!
        setBackgroundFillColor(CalendarColorManager.getCalendarColor(bgColor, SkinHelper.getColorOrMinusOne(skinEntry, "calTypeBg")!!))
        backgroundColor = bgColor
        primaryColor = SkinHelper.getPrimaryColor100(skinEntry)
        strokePaint.setColor(frameColor)
        dashedPaint.setColor(frameColor)
        
        strokePaint.setStrokeWidth(intent.DensityUtils.dp(1f) * ratio)
        dashedPaint.setStrokeWidth(intent.DensityUtils.dp(1f) * ratio)
        // Dashes are 6dp drawn and 4dp gap, scaled by ratio, with a phase of 1.
        dashedPaint.setPathEffect(DashPathEffect(floatArrayOf(intent.DensityUtils.dp(6f) * ratio, intent.DensityUtils.dp(4f) * ratio), 1f))
        
        cornerPaint.setColor(accentColor)
        cornerPaint.setStrokeWidth(intent.DensityUtils.dp(1f) * ratio)
        
        headerTextPaint.setTextSize(intent.DensityUtils.sp(8f) * ratio)
        lunarTextPaint.setColor(textColor)
        lunarTextPaint.setTextSize(intent.DensityUtils.sp(8.64f) * ratio)
        
        bigTextPaint.setColor(textColor)
        bigTextPaint.setTextSize(intent.DensityUtils.sp(10f) * ratio)
        
        titlePaint.setColor(textColor)
        titlePaint.setTextSize(intent.DensityUtils.sp(8.4f) * ratio)
        
        titleTextPaint.setColor(textColor)
        titleTextPaint.setTextSize(intent.DensityUtils.dp(8f) * ratio)
        
        smallCaptionPaint.setColor(textColor)
        smallCaptionPaint.setTextSize(intent.DensityUtils.dp(9f) * ratio)
        
        // Text heights are measured from the paints, so the text sizes must be set first.
        eventTitleHeight = CalendarTextFormatter.getTextHeightInt(titleTextPaint)
        dayNumberSize = CalendarTextFormatter.getTextHeightInt(smallCaptionPaint)
        
        topHeight = intent.DensityUtils.dp(22f) * ratio
        topPadding = intent.DensityUtils.dp(12f) * ratio
        expandedRowHeight = (intent.DensityUtils.dp(70f) * ratio).toInt()
        blockHeight = (intent.DensityUtils.dpInt(42) * ratio).toInt()
        monthRowHeight = (intent.DensityUtils.dp(30f) * ratio).toInt()
        cellPadding = (intent.DensityUtils.dp(16f) * ratio).toInt()
        eventLineGap = intent.DensityUtils.dp(1f) * ratio
        weekWidth = (intent.DensityUtils.dp(36f) * ratio).toInt()
        moonMarginC = intent.DensityUtils.dp(4f) * ratio
        moonSizeB = intent.DensityUtils.dp(4f) * ratio
        eventMarginStart = intent.DensityUtils.dp(1f) * ratio
        moonMarginE = intent.DensityUtils.dp(2f) * ratio
        ascentSub = intent.DensityUtils.dp(2f) * ratio
        eventMarginEnd = intent.DensityUtils.dp(1f) * ratio
        skinColorIndex = (intent.DensityUtils.dp(2f) * ratio).toInt()
        eventTextPaint.setAntiAlias(true)
        eventTextPaint.setTypeface(typeface)
        eventTextPaint.setColor(textColorB)
        eventTextPaint.setTextSize(intent.DensityUtils.dp(6.64f) * ratio)
        
        // This ratio is measured from big text paint and depends on the size set for it above.
        textWidthMain = CalendarTextFormatter.getTextHeightInt(bigTextPaint)
        strokePaintThin.strokeWidth = intent.DensityUtils.dp(0.5f)
    }
}
