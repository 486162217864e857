package com.ralrazo.aurora.database.yahoo.data

import com.ralrazo.aurora.database.DbEntity
import com.ralrazo.aurora.database.caldav.model.CaldavRepeatSingle
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.AppSpecialInfo
import com.ralrazo.aurora.database.event.sync.EventSyncConverter
import com.ralrazo.aurora.database.yahoo.YahooManager
import com.ralrazo.aurora.database.yahoo.model.YahooEventParseInfo
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.HtmlUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class YahooEvent(
    val accountId: String,
    val calendarId: String,
    val uid: String = "",
    var icsLines: String = "",
    var etag: String = "",
): DbEntity {
    var id: Long? = null

    /** Pending upload: 0 none, 1 created, 2 edited, 3 marked for deletion. */
    var editStatus: Int = 0

    /** The key of the event's master instance in EventInstanceCache: its EventBean.syncId without an original instance time. */
    val eventKey: String
        get() = uid + "_"

    var sequence: Int = 0

    @Transient
    private var parseInfo: YahooEventParseInfo? = null

    @Transient
    var repeatSingles: ArrayList<CaldavRepeatSingle> = arrayListOf()

    /**
     * Recurrence ids from all parsed instances are collected before any conversion, so each call
     * receives the complete list.
     */
    fun toEventBeans(): ArrayList<EventBean> {
        val result = arrayListOf<EventBean>()
        val rids = ArrayList<Long>()
        getParseInfo()?.events?.let { events ->
            for (event in events) {
                if (event.recurrenceIdMillis != null) {
                    rids.add(event.recurrenceIdMillis!!)
                }
            }
            for (event in events) {
                val bean = EventSyncConverter.convertYahooToEventBean(this, event, rids)
                // Instances the converter returns null for are skipped.
                if (bean != null) {
                    result.add(bean)
                }
            }
        }
        return result
    }

    val icsFileName: String
        get() {
        // calendarId and uid are joined without a separator, e.g. "cal1" and "abc" give
        // "cal1abc.ics".
        return "$calendarId$uid.ics"
    }

    /**
     * Parsed once and cached; later calls reapply special info instead of reparsing. A failed
     * parse is reported and retried on the next call.
     */
    fun getParseInfo(): YahooEventParseInfo? {
        if (parseInfo == null) {
            try {
                parseInfo = YahooEventParseInfo(this)
            } catch (e: Exception) {
                DataReportUtils.reportException(e)
            }
        } else {
            parseInfo?.applySpecialInfo()
        }
        return parseInfo
    }

    override fun getDbId(): Long {
        return id ?: 0L
    }

    override fun setDbId(id: Long) {
        this.id = id
    }

    fun getCalendar(): YahooCalendar? {
        return YahooManager.findCalendar(calendarId)
    }

    fun toIcsFileContent(): String {
        // icsLines holds a JSON array of encoded lines; each is decoded and joined with "\n"
        // without a trailing newline, so two lines give "A\nB" and an empty icsLines gives "".
        val stringList = Gson().fromJson<ArrayList<String>>(icsLines, object : TypeToken<ArrayList<String>>() {}.type) ?: arrayListOf()
        return buildString {
            for ((index, line) in stringList.withIndex()) {
                append(if (index == 0) "" else "\n")
                append(HtmlUtils.unescape(line))
            }
        }
    }

    fun upsertRepeatSingle(idForEvent: String, eventBean: EventBean) {
        var specialInfo: AppSpecialInfo? = null
        // If several entries share the uid, the last one found is used.
        for (rs in repeatSingles) {
            if (rs.uid == idForEvent) {
                specialInfo = rs.appSpecialInfo
            }
        }
        // An unknown uid appends a new entry built from the bean; a known one is updated in place.
        if (specialInfo == null) {
            specialInfo = AppSpecialInfo(eventBean)
            repeatSingles.add(CaldavRepeatSingle(idForEvent, specialInfo))
        } else {
            specialInfo.update(eventBean)
        }
    }

    companion object

    fun setDbIdValue(id: Long?) {
        this.id = id
    }
}
