package com.ralrazo.aurora.database.caldav.data

import com.ralrazo.aurora.database.DbEntity
import com.ralrazo.aurora.database.caldav.CaldavClient
import com.ralrazo.aurora.database.caldav.CaldavManager
import com.ralrazo.aurora.database.caldav.model.CaldavEventParseInfo
import com.ralrazo.aurora.database.caldav.model.CaldavRepeatSingle
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.AppSpecialInfo
import com.ralrazo.aurora.database.event.sync.EventSyncConverter
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.HtmlUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class CaldavEvent(
    val userName: String,
    val calendarId: String,
    val uid: String = "",
    var icsLines: String = "",
    var etag: String = "",
    val eventUrl: String = "",
) : DbEntity {

    private var dbId: Long? = null

    /** The key of the event's master instance in EventInstanceCache: its EventBean.syncId without an original instance time. */
    val eventKey: String
        get() = uid + "_"
    var syncStatus = 0
    /**
     * Transient fields stay out of Gson serialization and are rebuilt from icsLines.
     */
    @Transient
    private var parseInfo: CaldavEventParseInfo? = null
    @Transient
    var repeatSingles = ArrayList<CaldavRepeatSingle>()

    fun buildEventBeans(): ArrayList<EventBean> {
        val events = ArrayList<EventBean>()
        // Collected in a first pass so every source, including the master that precedes its
        // exceptions, sees the full set of overridden occurrence times.
        val recurrenceIdMillis = ArrayList<Long>()
        val parseInfo = getParseInfo()
        if (parseInfo != null) {
            val eventSources = parseInfo.events
            if (eventSources != null) {
                for (source in eventSources) {
                    if (source.recurrenceIdMillis != null) {
                        recurrenceIdMillis.add(source.recurrenceIdMillis!!)
                    }
                }

                for (source in eventSources) {
                    EventSyncConverter.instance.convertCaldavToEventBean(this, source, recurrenceIdMillis)
                        ?.let { events.add(it) }
                }
            }
        }
        return events
    }

    fun getCalendar(): CaldavCalendar? {
        return CaldavManager.findCalendarByAccount(calendarId)
    }

    /**
     * A stored URL wins; otherwise the path is derived from the uid, e.g. uid "abc" gives
     * "abc.ics" under the calendar.
     */
    val resolvedEventUrl: String
        get() {
        if (eventUrl.isNotBlank()) {
            return eventUrl
        }
        return CaldavClient.resolveUrl(calendarId, "$uid.ics")
    }

    /**
     * Parsing happens once per instance; later calls only reapply special info and uids to the
     * cached result. A parse failure is reported and yields null, and the next call retries.
     */
    fun getParseInfo(): CaldavEventParseInfo? {
        if (parseInfo == null) {
            try {
                parseInfo = CaldavEventParseInfo(this)
            } catch (e: Exception) {
                DataReportUtils.reportException(e)
            }
        } else {
            parseInfo?.applySpecialInfoAndUids()
        }
        return parseInfo
    }

    override fun getDbId(): Long {
        return dbId ?: 0L
    }

    fun setDbIdOrNull(value: Long?) {
        dbId = value
    }

    override fun setDbId(value: Long) {
        dbId = value
    }

    /**
     * icsLines holds a JSON array of strings; null JSON gives an empty result. Lines are joined
     * with a bare newline, none after the last.
     */
    fun toIcsFileContent(): String {
        val stringList: ArrayList<String>? =
            Gson().fromJson(icsLines, object : TypeToken<ArrayList<String>>() {}.type)
        val lines = stringList ?: arrayListOf()
        val builder = StringBuilder()
        lines.forEachIndexed { index, line ->
            if (index != 0) {
                builder.append("\n")
            }
            builder.append(HtmlUtils.unescape(line))
        }
        return builder.toString()
    }

    /**
     * Updates the most recent entry with this uid in place, so repeated calls for one occurrence
     * never add duplicates.
     */
    fun putRepeatSingle(idForEvent: String, eventBean: EventBean) {
        val appSpecialInfo = repeatSingles.lastOrNull { it.uid == idForEvent }
            ?.appSpecialInfo
        if (appSpecialInfo == null) {
            repeatSingles.add(
                CaldavRepeatSingle(
                    idForEvent,
                    AppSpecialInfo(eventBean),
                ),
            )
        } else {
            appSpecialInfo.update(eventBean)
        }
    }

    companion object
}
