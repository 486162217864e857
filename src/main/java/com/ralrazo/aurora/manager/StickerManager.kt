package com.ralrazo.aurora.manager

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import app.calendar.date.CalendarDates
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.calendarview.Calendar
import com.ralrazo.aurora.database.AppDatabase
import com.ralrazo.aurora.database.sticker.DayStickerModel
import java.util.concurrent.ConcurrentHashMap

/**
 * The stickers the user put on days (DayStickerModel rows, keyed by the day's date code
 * yyyymmdd). A sticker's name is the name of its drawable resource.
 */
object StickerManager {
    private val stickerMap = ConcurrentHashMap<Int, String>()
    private val drawableCache = ConcurrentHashMap<String, Int>()

    private fun context(): Context? = MainApplication.appContext

    /** Reads the stickers from the database; deleted ones are left out. */
    @JvmStatic
    @Synchronized
    fun loadStickers() {
        val all: List<DayStickerModel> = AppDatabase.getInstance().dayStickerDao().getAll()
        stickerMap.clear()
        all.filter { !it.isDelete }.forEach { stickerMap[it.dayDateInt] = it.stickerName }
    }

    /** The stickers the day sticker picker offers. */
    @JvmStatic
    val stickers: List<Int> = listOf(
        R.drawable.sticker_birthday, R.drawable.sticker_cake, R.drawable.sticker_heart,
        R.drawable.sticker_star, R.drawable.sticker_gift,
    )

    /** Puts the sticker on the day (date code), or takes the day's sticker off for a null name. */
    @JvmStatic
    @Synchronized
    fun setSticker(dateCode: Int, stickerName: String?) {
        val dao = AppDatabase.getInstance().dayStickerDao()
        val old: DayStickerModel? = dao.findByDateInt(dateCode)
        val now = System.currentTimeMillis()
        val name = stickerName ?: old?.stickerName ?: return
        dao.insertAll(listOf(DayStickerModel(CalendarDates.codeToMillis(dateCode), dateCode, name, old?.createTime ?: now, now, stickerName == null)))
        if (stickerName == null) stickerMap.remove(dateCode) else stickerMap[dateCode] = stickerName
    }

    @JvmStatic
    fun hasCustomSticker(): Boolean = stickerMap.isNotEmpty()

    /** The sticker name on the day, or null. */
    @JvmStatic
    fun getSticker(dateCode: Int): String? = stickerMap[dateCode]

    /** The sticker name of a calendar cell (month 1-based). */
    @JvmStatic
    fun getDaySticker(calendar: Calendar): String? =
        getSticker(calendar.year * 10000 + calendar.month * 100 + calendar.day)

    /** The stickers of the days from startCode to endCode. */
    @JvmStatic
    fun getSpecialDays(startCode: Int, endCode: Int): Map<Int, String> =
        stickerMap.filterKeys { it in startCode..endCode }

    /** The drawable resource of a sticker name, or null when there is no such drawable. */
    @JvmStatic
    fun getStickerResId(stickerName: String?): Int? {
        if (stickerName.isNullOrBlank()) return null
        val context = context() ?: return null
        val id = drawableCache.getOrPut(stickerName) {
            context.resources.getIdentifier(stickerName, "drawable", context.packageName)
        }
        return id.takeIf { it != 0 }
    }

    /** The drawable resource of the sticker on the day (date code). */
    @JvmStatic
    fun getStickerResId(dateCode: Int): Int? = getStickerResId(getSticker(dateCode))

    @JvmStatic
    fun getStickerRes(dateCode: Int): Int? = getStickerResId(dateCode)

    @JvmStatic
    fun getStickerResByName(stickerName: String?): Int? = getStickerResId(stickerName)

    @JvmStatic
    fun getTodayStickerResId(): Int? {
        val now = java.util.Calendar.getInstance()
        val code = now.get(java.util.Calendar.YEAR) * 10000 +
            (now.get(java.util.Calendar.MONTH) + 1) * 100 + now.get(java.util.Calendar.DAY_OF_MONTH)
        return getStickerResId(code)
    }

    /** The sticker's drawable sized to size x size pixels, or null. */
    @JvmStatic
    fun getStickerDrawable(stickerName: String?, size: Int): Drawable? {
        val context = context() ?: return null
        val resId = getStickerResId(stickerName) ?: return null
        return ContextCompat.getDrawable(context, resId)?.mutate()?.apply { setBounds(0, 0, size, size) }
    }

    @JvmStatic
    fun getSticker(stickerName: String?, size: Int): Drawable? = getStickerDrawable(stickerName, size)

    @JvmStatic
    fun getDrawable(stickerName: String?, size: Int): Drawable? = getStickerDrawable(stickerName, size)
}
