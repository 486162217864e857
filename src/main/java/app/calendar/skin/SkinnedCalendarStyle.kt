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
    override fun applySkin(delegate: CalendarViewDelegate, ratio: Float) {
        // Every size below is multiplied by ratio, so the whole style scales together.
        val skinEntry = SkinManager.instance.currentEntry()

        // Falls back to the system sans-serif face when the font cannot be loaded.
        val typeface = FontUtils.getTypeface(context, calendar.agenda.calendarplanner.agendaplanner.R.font.roboto_light)
            ?: Typeface.SANS_SERIF

        setTimeLabelsLazy(true)
        val textColor = SkinHelper.getColorOrMinusOne(skinEntry, "text")
        val frameColor = SkinHelper.getColorOrMinusOne(skinEntry, "text-30")
        // The !! throws if the skin defines no bg or calTypeBg color.
        val bgColor = SkinHelper.getColorOrMinusOne(skinEntry, "bg")!!
        setCalendarColor(CalendarColorManager.getCalendarColor(bgColor, SkinHelper.getColorOrMinusOne(skinEntry, "calTypeBg")!!))
        setBackgroundColor(bgColor)
        setPrimaryColor(SkinHelper.getPrimaryColor100(skinEntry))
        getStrokePaint().setColor(frameColor)
        getDashPaint().setColor(frameColor)
        
        getStrokePaint().setStrokeWidth(intent.DensityUtils.dp(1f) * ratio)
        getDashPaint().setStrokeWidth(intent.DensityUtils.dp(1f) * ratio)
        // Dashes are 6dp drawn and 4dp gap, scaled by ratio, with a phase of 1.
        getDashPaint().setPathEffect(DashPathEffect(floatArrayOf(intent.DensityUtils.dp(6f) * ratio, intent.DensityUtils.dp(4f) * ratio), 1f))
        
        getCornerPaint().setColor(getAccentColor())
        getCornerPaint().setStrokeWidth(intent.DensityUtils.dp(1f) * ratio)
        
        getScaledDensity().setTextSize(intent.DensityUtils.sp(8f) * ratio)
        getLunarTextPaint().setColor(textColor)
        getLunarTextPaint().setTextSize(intent.DensityUtils.sp(8.64f) * ratio)
        
        getBigTextPaint().setColor(textColor)
        getBigTextPaint().setTextSize(intent.DensityUtils.sp(10f) * ratio)
        
        getTitlePaint().setColor(textColor)
        getTitlePaint().setTextSize(intent.DensityUtils.sp(8.4f) * ratio)
        
        getTitleTextPaint().setColor(textColor)
        getTitleTextPaint().setTextSize(intent.DensityUtils.dp(8f) * ratio)
        
        getSmallCaptionPaint().setColor(textColor)
        getSmallCaptionPaint().setTextSize(intent.DensityUtils.dp(9f) * ratio)
        
        // Text heights are measured from the paints, so the text sizes must be set first.
        setTitleTextHeight(CalendarTextFormatter.measure(getTitleTextPaint()))
        setSmallTextHeight(CalendarTextFormatter.measure(getSmallCaptionPaint()))
        
        setTimeSlotHeight(intent.DensityUtils.dp(22f) * ratio)
        setHeaderPadding((intent.DensityUtils.dp(12f) * ratio).toInt())
        setMaxHeight((intent.DensityUtils.dp(70f) * ratio).toInt())
        setSelectSize((intent.DensityUtils.dpInt(42) * ratio).toInt())
        setMonthHeight((intent.DensityUtils.dp(30f) * ratio).toInt())
        setMoonOffset((intent.DensityUtils.dp(16f) * ratio).toInt())
        setStrokeWidth(intent.DensityUtils.dp(1f) * ratio)
        setWeekHeight((intent.DensityUtils.dp(36f) * ratio).toInt())
        setHourSpacing(intent.DensityUtils.dp(4f) * ratio)
        setDaySpacing(intent.DensityUtils.dp(4f) * ratio)
        setInsetSmall(intent.DensityUtils.dp(1f) * ratio)
        setLocationOffset(intent.DensityUtils.dp(2f) * ratio)
        setBirthdayOffset(intent.DensityUtils.dp(2f) * ratio)
        setRepeatOffset(intent.DensityUtils.dp(1f) * ratio)
        setSkinIndex(intent.DensityUtils.dp(2f) * ratio)
        
        getEventTextPaint().setAntiAlias(true)
        getEventTextPaint().setTypeface(typeface)
        getEventTextPaint().setColor(getTextColorB())
        getEventTextPaint().setTextSize(intent.DensityUtils.dp(6.64f) * ratio)
        
        // This ratio is measured from big text paint and depends on the size set for it above.
        setHourLabelsRatio(CalendarTextFormatter.measure(getBigTextPaint()))
        setLineWidth(intent.DensityUtils.dp(0.5f))
    }
}
