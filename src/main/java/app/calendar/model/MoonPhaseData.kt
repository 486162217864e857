package app.calendar.model

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.database.event.model.CalendarValues
import com.ralrazo.aurora.manager.MoonPhaseDataManager
import com.ralrazo.aurora.utils.DateFormatUtils
import app.calendar.model.MoonPhase

class MoonPhaseData(
    val size: Int,
    private val moonPhase: MoonPhase,
    private val calendarValues: CalendarValues
) {

    fun drawInBounds(canvas: Canvas, size: Int, left: Float, top: Float, right: Float, bottom: Float) {
        val drawable = MoonPhaseDataManager.getPhaseDrawable(getDrawableResId(), size) ?: return
        // Half the leftover space on each side centres a size-by-size drawable, e.g. a width of 40
        // with size 24 gives an offset of 8.
        val leftOffset = (right - left - size) / 2
        val topOffset = (bottom - top - size) / 2
        // Right and bottom are pulled in by the same offsets, so the bounds stay size wide only
        // while the area is at least size.
        drawable.setBounds(
            (left + leftOffset).toInt(),
            (top + topOffset).toInt(),
            (right - leftOffset).toInt(),
            (bottom - topOffset).toInt()
        )
        drawable.draw(canvas)
    }

    fun drawInRect(canvas: Canvas, size: Int, rectF: RectF) {
        val drawable = MoonPhaseDataManager.getPhaseDrawable(getDrawableResId(), size) ?: return
        // Same centring as drawInBounds, taken from the rect's edges.
        val leftOffset = (rectF.right - rectF.left - size) / 2
        val topOffset = (rectF.bottom - rectF.top - size) / 2
        drawable.setBounds(
            (rectF.left + leftOffset).toInt(),
            (rectF.top + topOffset).toInt(),
            (rectF.right - leftOffset).toInt(),
            (rectF.bottom - topOffset).toInt()
        )
        drawable.draw(canvas)
    }

    /** Day code (yyyyMMdd) of the phase; the data is built with it as its first value. */
    val dayCode: Int get() = size

    /** The phase's icon, which also keys its cached drawable. */
    val phaseId: Int get() = getDrawableResId()

    fun getDrawableResId(): Int {
        // Icon mode 2 swaps each waxing phase with its waning counterpart, drawing every phase
        // mirrored: first quarter uses the last-quarter icon and the other way round. New and full
        // moon look the same either way.
        if (MoonPhaseDataManager.getMoonPhaseType() == 2) {
            return when (moonPhase) {
                MoonPhase.NEW_MOON -> R.drawable.moonphrase_ic_new
                MoonPhase.WAXING_CRESCENT -> R.drawable.moonphrase_ic_waning_crescent
                MoonPhase.FIRST_QUARTER -> R.drawable.moonphrase_ic_last_quarter
                MoonPhase.WAXING_GIBBOUS -> R.drawable.moonphrase_ic_waning_gibbous
                MoonPhase.FULL_MOON -> R.drawable.moonphrase_ic_full
                MoonPhase.WANING_GIBBOUS -> R.drawable.moonphrase_ic_waxing_gibbous
                MoonPhase.LAST_QUARTER -> R.drawable.moonphrase_ic_first_quarter
                MoonPhase.WANING_CRESCENT -> R.drawable.moonphrase_ic_waxing_crescent
            }
        } else {
            // Every other icon mode maps each phase to the icon of the same name.
            return when (moonPhase) {
                MoonPhase.NEW_MOON -> R.drawable.moonphrase_ic_new
                MoonPhase.WAXING_CRESCENT -> R.drawable.moonphrase_ic_waxing_crescent
                MoonPhase.FIRST_QUARTER -> R.drawable.moonphrase_ic_first_quarter
                MoonPhase.WAXING_GIBBOUS -> R.drawable.moonphrase_ic_waxing_gibbous
                MoonPhase.FULL_MOON -> R.drawable.moonphrase_ic_full
                MoonPhase.WANING_GIBBOUS -> R.drawable.moonphrase_ic_waning_gibbous
                MoonPhase.LAST_QUARTER -> R.drawable.moonphrase_ic_last_quarter
                MoonPhase.WANING_CRESCENT -> R.drawable.moonphrase_ic_waning_crescent
            }
        }
    }

    fun getTimeText(context: Context): String {
        // Each phase has its own string with a slot for the formatted time.
        val id = when (moonPhase) {
            MoonPhase.NEW_MOON -> R.string.moon_phase_new_moon_at_time
            MoonPhase.WAXING_CRESCENT -> R.string.moon_phase_waxing_crescent_at_time
            MoonPhase.FIRST_QUARTER -> R.string.moon_phase_first_quarter_at_time
            MoonPhase.WAXING_GIBBOUS -> R.string.moon_phase_waxing_gibbous_at_time
            MoonPhase.FULL_MOON -> R.string.moon_phase_full_moon_at_time
            MoonPhase.WANING_GIBBOUS -> R.string.moon_phase_waning_gibbous_at_time
            MoonPhase.LAST_QUARTER -> R.string.moon_phase_last_quarter_at_time
            MoonPhase.WANING_CRESCENT -> R.string.moon_phase_waning_crescent_at_time
        }
        // The time comes from calendarValues converted to millis with the true flag, then
        // formatted.
        return context.getString(id, calendarValues.toTimeMills(true).let { DateFormatUtils.formatTime(it) })
    }

    override fun toString(): String {
        return "MoonPhaseData(moonPhase=${moonPhase.name}, calendarValues=$calendarValues)"
    }
}
