package com.ralrazo.aurora.database.icloud.data

import com.ralrazo.aurora.database.DbEntity
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.AppSpecialInfo
import com.ralrazo.aurora.database.event.sync.EventSyncConverter
import com.ralrazo.aurora.database.icloud.ICloudManager
import com.ralrazo.aurora.database.icloud.model.ICloudEventParseInfo
import com.ralrazo.aurora.database.icloud.model.ICloudRepeatSingle
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.HtmlUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ICloudEvent(
    val userName: String,
    var calendarId: String,
    var uid: String = "",
    var icsLines: String = "",
    var etag: String = "",
    ) : DbEntity {
    private var dbId: Long? = null

    /** The key of the event's master instance in EventInstanceCache: its EventBean.syncId without an original instance time. */
    val eventKey: String
        get() = uid + "_"

    var sortOrder: Int = 0

    override fun getDbId(): Long = dbId ?: 0L

    override fun setDbId(id: Long) {
        dbId = id
    }

    /** The row id as the table's id column holds it: the same value as dbId, null until stored. */
    var id: Long?
        get() = dbId
        set(value) {
            dbId = value
        }

    /** Pending upload as the table's editStatus column holds it: the same value as sortOrder. */
    var editStatus: Int
        get() = sortOrder
        set(value) {
            sortOrder = value
        }

    val icsFileName: String
        get() {
        // No separator is added, so the result is calendarId immediately followed by uid, then
        // ".ics".
        return calendarId + uid + ".ics"
    }

    fun getCalendar(): ICloudCalendar? {
        return ICloudManager.getCalendarById(calendarId)
    }

    fun toIcsFileContent(): String {
        var content = ""
        // icsLines holds a JSON array of strings. Blank or "null" text gives an empty list and so
        // empty content.
        val icsLineArray = Gson().fromJson(icsLines, object : TypeToken<java.util.ArrayList<String>>() {}.type) as ArrayList<String>? ?: ArrayList()
        icsLineArray.forEachIndexed { index, icsLine ->
            val line = HtmlUtils.unescape(icsLine)
            // Lines are joined with "\n" and no trailing newline, e.g. ["A","B"] gives "A\nB" once
            // each line is formatted.
            content += if (index == 0) line else "\n$line"
        }
        return content
    }

    @Transient
    private var parseInfo: ICloudEventParseInfo? = null
    fun getParseInfo(): ICloudEventParseInfo? {
        // Built only once; later calls re-apply the special info and uids to the cached result. A
        // failed build returns null and is tried again on the next call.
        if (parseInfo == null) {
            try {
                parseInfo = ICloudEventParseInfo(this)
            } catch (e: Exception) {
                DataReportUtils.reportException(e)
            }
        } else {
            parseInfo?.applySpecialInfoAndUids()
        }
        return parseInfo
    }

    @Transient
    var repeatSingles = ArrayList<ICloudRepeatSingle>()

    fun toEventBeans(): ArrayList<EventBean> {
        val eventBeans = ArrayList<EventBean>()
        val recuridList = ArrayList<Long>()
        val eventBlocks = getParseInfo()?.eventBlocks
        // All recurrence-id times are collected first so that each block is converted knowing
        // every overridden occurrence, whatever the block order.
        eventBlocks?.forEach { vEvent ->
            if (vEvent.recurrenceIdTime != null) {
                recuridList.add(vEvent.recurrenceIdTime!!)
            }
        }
        eventBlocks?.forEach { vEvent ->
            val bean = EventSyncConverter.instance.convertICloudToEventBean(this, vEvent, recuridList)
            if (bean != null) {
                eventBeans.add(bean)
            }
        }
        return eventBeans
    }

    fun addOrUpdateRepeatSingle(idForEvent: String, eventBean: EventBean) {
        var specialInfo: AppSpecialInfo? = null
        // If several entries share the uid, the last one found is updated; with no match a new
        // entry is appended.
        repeatSingles.forEach {
            if (it.uid == idForEvent) {
                specialInfo = it.appSpecialInfo
            }
        }
        if (specialInfo == null) {
            val appSpecialInfo = AppSpecialInfo(eventBean)
            val repeatSingle = ICloudRepeatSingle(idForEvent, appSpecialInfo)
            repeatSingles.add(repeatSingle)
        } else {
            specialInfo?.update(eventBean)
        }
    }

    companion object
}
