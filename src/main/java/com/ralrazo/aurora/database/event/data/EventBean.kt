package com.ralrazo.aurora.database.event.data

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableStringBuilder
import android.view.Gravity
import androidx.annotation.Keep
import app.calendar.date.CalendarDates
import app.calendar.model.EventInfo
import app.caldav.ical.CaldavVEvent
import app.icloud.ical.VEventData
import calendar.event.dao.IcsEventData
import com.ralrazo.aurora.database.caldav.data.CaldavEvent
import com.ralrazo.aurora.database.contact.data.ContactData
import com.ralrazo.aurora.database.event.EventRepeatUtils
import com.ralrazo.aurora.database.event.local.EventLocal
import com.ralrazo.aurora.database.event.model.AppSpecialInfo
import com.ralrazo.aurora.database.event.model.CountDownReminders
import com.ralrazo.aurora.database.event.model.EventAttachments
import com.ralrazo.aurora.database.event.model.EventAttendees
import com.ralrazo.aurora.database.event.model.EventDateTime
import com.ralrazo.aurora.database.event.model.EventDoneInfo
import com.ralrazo.aurora.database.event.model.EventReminders
import com.ralrazo.aurora.database.event.model.EventRepeat
import com.ralrazo.aurora.database.google.data.GoogleEvent
import com.ralrazo.aurora.database.icloud.data.ICloudEvent
import com.ralrazo.aurora.database.outlook.data.OutlookEvent
import com.ralrazo.aurora.database.yahoo.data.YahooEvent
import com.ralrazo.aurora.manager.CalendarColorManager
import com.ralrazo.aurora.model.EventData
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.utils.HtmlUtils
import html.HtmlSpanFormatter
import java.util.Calendar
import java.util.TimeZone
import kotlin.random.Random

/**
 * One calendar event. Rows of the EventBean table are the app's own events; events of the other
 * sources (device calendars, Google, Outlook, iCloud, CalDAV, Yahoo, ICS subscriptions and
 * contact birthdays) are converted into EventBeans that carry their source object in one of the
 * transient event* fields and are never stored in this table.
 */
@SuppressLint("ParcelCreator")
@Keep
class EventBean(
    var groupSyncId: String,
    var createTime: Long,
    var randomInt: Int,
    var start: EventDateTime,
    var end: EventDateTime,
) : Parcelable, Comparable<EventBean>, EventData {

    var id: Long? = null
    var updateTime: Long = 0L
    var title: String = ""
    var description: String = ""
    var location: String = ""
    var repeat: EventRepeat? = null
    var reminders: EventReminders? = null
    var countDownReminders: CountDownReminders? = null
    var doneInfo: EventDoneInfo? = null
    var status: Int = 0
    var availability: Int = 0
    var allDay: Boolean = false
    var accessLevel: Int = 0
    var delete: Boolean = false
    var fromImportFile: Boolean = false
    var originalId: String = ""
    var originalAllDay: Boolean = false
    var originalInstanceTime: Long? = null
    var iCalUID: String = ""
    var ringtoneType: Int = 0
    var screenLockStatus: Int = 0
    var snoozeTime: Long = -1L
    var attachments: EventAttachments? = null
    var attendees: EventAttendees = EventAttendees()
    var countDown: Boolean = false
    var eventColorHex: String = ""
    var eventColorFromApp: Boolean = true

    /**
     * Copies another event. With asNewEvent the copy keeps no row id and no link to the source
     * calendar, so saving it inserts a new app event instead of overwriting the original.
     */
    @JvmOverloads
    constructor(eventBean: EventBean, asNewEvent: Boolean = false) : this(
        eventBean.groupSyncId,
        eventBean.createTime,
        eventBean.randomInt,
        eventBean.start.copyObject(),
        eventBean.end.copyObject()
    ) {
        updateData(eventBean)
        if (asNewEvent) {
            id = null
            createTime = System.currentTimeMillis()
            randomInt = Random.nextInt()
            clearSource()
        }
    }

    @Transient
    var eventLocal: EventLocal? = null

    @Transient
    var eventGoogle: GoogleEvent? = null

    @Transient
    var eventOutlook: OutlookEvent? = null

    @Transient
    var eventICloud: ICloudEvent? = null

    @Transient
    var eventCaldav: CaldavEvent? = null

    @Transient
    var eventYahoo: YahooEvent? = null

    @Transient
    var eventContact: ContactData? = null

    @Transient
    var eventIcs: IcsEventData? = null

    /** The parsed VEVENT this iCloud event was built from, used when saving a change back. */
    @Transient
    var eventICloudVEventData: VEventData? = null

    /** The parsed VEVENT this CalDAV or Yahoo event was built from. */
    @Transient
    var eventCaldavVEventData: CaldavVEvent? = null

    /** The holiday dates a regional holiday feed resolved for this event, if any. */
    @Transient
    var regionalHolidayDates: Any? = null

    @Transient
    val enhance: EventBeanEnhance = EventBeanEnhance(this)

    @Transient
    var eventInfoObject: EventInfo? = null

    @Transient
    var selectState: Boolean = false

    @Transient
    var tempLineIndex = -1

    @Transient
    var tempLineIndexForWidget = -1

    @Transient
    private var startEndFormatCache = ""

    @Transient
    private var lastDescription: String? = null

    @Transient
    private var spannableStringBuilderCache: SpannableStringBuilder? = null

    val isLocal: Boolean get() = eventLocal != null
    val isGoogle: Boolean get() = eventGoogle != null
    val isOutlook: Boolean get() = eventOutlook != null
    val isICloud: Boolean get() = eventICloud != null
    val isCaldav: Boolean get() = eventCaldav != null
    val isYahoo: Boolean get() = eventYahoo != null
    val isContact: Boolean get() = eventContact != null
    val isIcs: Boolean get() = eventIcs != null

    /** True for the app's own events, the only ones stored in the EventBean table. */
    val isApp: Boolean
        get() = !isLocal && !isGoogle && !isOutlook && !isICloud && !isCaldav && !isYahoo &&
            !isContact && !isIcs

    /** The instance start; a repeat instance carries its own start in [start]. */
    val startTime: EventDateTime
        get() = start

    val endTime: EventDateTime
        get() = end

    val isAllDay: Boolean
        get() = allDay

    /**
     * The end of an all-day event as the last millisecond of its last day: an end stored at
     * midnight of the following day belongs to the day before.
     */
    val allDayEndTime: Long
        get() = if (end.time > start.time) end.time - 1 else end.time

    /**
     * Identifies the event across reloads: app events by createTime and randomInt, the others by
     * the id their source gives them.
     */
    val syncId: String
        get() = when {
            eventGoogle != null -> eventGoogle!!.eventId
            eventOutlook != null -> eventOutlook!!.eventId
            eventICloud != null -> eventICloud!!.uid + "_" + (originalInstanceTime ?: "")
            eventCaldav != null -> eventCaldav!!.uid + "_" + (originalInstanceTime ?: "")
            eventYahoo != null -> eventYahoo!!.uid + "_" + (originalInstanceTime ?: "")
            eventLocal != null -> eventLocal!!.uniqueId
            eventContact != null -> "contact_" + eventContact!!.syncId
            eventIcs != null -> eventIcs!!.eventKey
            else -> createSyncId(createTime, randomInt)
        }

    val repeatValid: Boolean
        get() = repeat?.isValid ?: false

    val hasReminder: Boolean
        get() = reminders?.reminderTimes?.isNotEmpty() ?: false

    /** True when a countdown event has reminders of its own. */
    val hasCountDownReminder: Boolean
        get() = countDown && (countDownReminders?.reminders?.reminderTimes?.isNotEmpty() == true ||
            countDownReminders?.reminderRepeatList?.isNotEmpty() == true)

    val hasAlarm: Boolean
        get() = hasReminder && screenLockStatus == 1

    /** The RRULE text for this event's repeat, empty when it does not repeat. */
    val rRuleString: String
        get() = if (repeatValid) EventRepeatUtils.repeatToRRule(repeat) else ""

    val attachmentsNotEmpty: Boolean
        get() = attachments?.mediaBeans?.isNotEmpty() ?: false

    val descriptionSpan: SpannableStringBuilder?
        get() {
            if (lastDescription != description || spannableStringBuilderCache == null) {
                lastDescription = description
                spannableStringBuilderCache = SpannableStringBuilder(
                    if (HtmlUtils.isHtml(description)) {
                        HtmlSpanFormatter.createSpan(Gravity.START, description)
                    } else {
                        SpannableStringBuilder(description)
                    }
                )
            }
            return spannableStringBuilderCache
        }

    val descriptionSpanString: String
        get() = descriptionSpan?.toString() ?: ""

    /** Uses only the event's own colour, whatever colour mode the app is set to. */
    val colorIgnoreColorMode: Int?
        get() = eventColorHex.takeIf { it.isNotBlank() }?.let {
            CalendarColorManager.colorIntFromHex(it)
        }

    val appSpecialInfo: AppSpecialInfo
        get() = AppSpecialInfo(this)

    /** Days the event touches, counting its start day; at least 1. */
    @JvmOverloads
    fun durationDays(useAllDayEnd: Boolean = true): Int {
        val endMillis = if (allDay && useAllDayEnd) allDayEndTime else end.time
        val startCal = Calendar.getInstance().apply { timeInMillis = start.time }
        val endCal = Calendar.getInstance().apply { timeInMillis = maxOf(endMillis, start.time) }
        var days = 1
        while (startCal.get(Calendar.YEAR) != endCal.get(Calendar.YEAR) ||
            startCal.get(Calendar.DAY_OF_YEAR) != endCal.get(Calendar.DAY_OF_YEAR)
        ) {
            startCal.add(Calendar.DAY_OF_YEAR, 1)
            days++
        }
        return days
    }

    fun timeInRepeatExcludeDays(dateCode: Int): Boolean {
        return repeat?.timeInRepeatExcludeDays(dateCode) ?: false
    }

    fun isLocalSamSungBirthdayGroup(): Boolean = eventLocal?.isSamSangBirthDay ?: false

    /** Takes the values the sync services keep in their app-specific field. */
    fun updateAppSpecialInfo(info: AppSpecialInfo?) {
        info ?: return
        doneInfo = info.doneInfo?.let { EventDoneInfo(it) }
        ringtoneType = info.ringtoneType
        screenLockStatus = info.screenLockStatus
        snoozeTime = info.snoozeTime
        info.attachments?.let { attachments = it }
        countDown = info.countDown
        countDownReminders = info.countDownReminders?.let { CountDownReminders(it) }
        eventColorHex = info.eventColorHex
        eventColorFromApp = info.eventColorFromApp
    }

    /**
     * Builds the EventInfo that the calendar views draw for this event's first day. A repeat
     * instance passes true, so the info is rebuilt for its own start.
     */
    fun resetEventInfoData(isRepeatInstance: Boolean) {
        if (isRepeatInstance || eventInfoObject == null || eventInfoObject?.eventData !== this) {
            startEndFormatCache = ""
        }
        eventInfoObject = EventInfo(this, colorIgnoreColorMode ?: CalendarColorManager.parseColor(CalendarColorManager.getColor(groupSyncId)), durationDays(), 0)
    }

    /** Copies every stored and source field of eventBean into this event and returns it. */
    fun updateData(eventBean: EventBean): EventBean {
        if (this === eventBean) return this
        groupSyncId = eventBean.groupSyncId
        createTime = eventBean.createTime
        randomInt = eventBean.randomInt
        start = eventBean.start.copyObject()
        end = eventBean.end.copyObject()
        id = eventBean.id
        updateTime = eventBean.updateTime
        title = eventBean.title
        description = eventBean.description
        location = eventBean.location
        repeat = eventBean.repeat?.let { EventRepeat().apply { copyData(it) } }
        reminders = eventBean.reminders?.let { EventReminders(ArrayList(it.reminderTimes)) }
        countDownReminders = eventBean.countDownReminders?.let { CountDownReminders(it) }
        doneInfo = eventBean.doneInfo?.let { EventDoneInfo(it) }
        status = eventBean.status
        availability = eventBean.availability
        allDay = eventBean.allDay
        accessLevel = eventBean.accessLevel
        delete = eventBean.delete
        fromImportFile = eventBean.fromImportFile
        originalId = eventBean.originalId
        originalAllDay = eventBean.originalAllDay
        originalInstanceTime = eventBean.originalInstanceTime
        iCalUID = eventBean.iCalUID
        ringtoneType = eventBean.ringtoneType
        screenLockStatus = eventBean.screenLockStatus
        snoozeTime = eventBean.snoozeTime
        attachments = eventBean.attachments?.let { EventAttachments(ArrayList(it.mediaBeans)) }
        attendees = EventAttendees(ArrayList(eventBean.attendees.emails))
        countDown = eventBean.countDown
        eventColorHex = eventBean.eventColorHex
        eventColorFromApp = eventBean.eventColorFromApp
        eventLocal = eventBean.eventLocal
        eventGoogle = eventBean.eventGoogle
        eventOutlook = eventBean.eventOutlook
        eventICloud = eventBean.eventICloud
        eventCaldav = eventBean.eventCaldav
        eventYahoo = eventBean.eventYahoo
        eventContact = eventBean.eventContact
        eventIcs = eventBean.eventIcs
        eventICloudVEventData = eventBean.eventICloudVEventData
        eventCaldavVEventData = eventBean.eventCaldavVEventData
        regionalHolidayDates = eventBean.regionalHolidayDates
        startEndFormatCache = ""
        return this
    }

    private fun clearSource() {
        eventLocal = null
        eventGoogle = null
        eventOutlook = null
        eventICloud = null
        eventCaldav = null
        eventYahoo = null
        eventContact = null
        eventIcs = null
        eventICloudVEventData = null
        eventCaldavVEventData = null
    }

    // EventData

    override val uniqueId: String
        get() = syncId

    override val groupId: String
        get() = groupSyncId

    override val eventTitle: String
        get() = title

    override val initStartTime: Long
        get() = start.time

    override val initStartTimeCanNull: Long?
        get() = if (repeatValid) start.time else null

    override val formatTime: String
        get() {
            if (startEndFormatCache.isBlank()) {
                startEndFormatCache = DateFormatUtils.formatDateTime(start.time)
            }
            return startEndFormatCache
        }

    override val eventInfoData: Any?
        get() = eventInfoObject

    override var lineIndex: Int
        get() = tempLineIndex
        set(value) {
            tempLineIndex = value
        }

    override var lineIndexForWidget: Int
        get() = tempLineIndexForWidget
        set(value) {
            tempLineIndexForWidget = value
        }

    override val isBirthdayType: Boolean
        get() = isContact || isLocalSamSungBirthdayGroup()

    /** The kind of calendar the event comes from (local, Google, Outlook ...), as shared with the watch. */
    val groupType: Int
        get() = com.ralrazo.aurora.database.EventDataCenter.typeOf(this)

    override val isAllDayType: Boolean
        get() = allDay

    override val colorInt: Int?
        get() = colorIgnoreColorMode

    /** Contacts and read-only subscriptions (ICS feeds) cannot be edited in the app. */
    override fun canEdit(): Boolean = !isContact && !isIcs

    /** Done state of this occurrence: repeat instances are done per day. */
    override fun isEventDone(): Boolean {
        return doneInfo?.isDone(repeatValid, start) ?: false
    }

    /** Marks the occurrence starting at occurrenceTime done (a repeating event per day). */
    fun addDoneTime(occurrenceTime: EventDateTime) {
        val info = doneInfo ?: EventDoneInfo(arrayListOf(), true).also { doneInfo = it }
        info.addDoneDate(repeatValid, CalendarDates.getDateCode(occurrenceTime.toUtcTime()))
    }

    /** Clears the done mark of the occurrence starting at occurrenceTime. */
    fun removeDoneTime(occurrenceTime: EventDateTime) {
        doneInfo?.removeDoneDate(repeatValid, occurrenceTime)
    }

    /** A contact's birthday. */
    val isBirthday: Boolean
        get() = isBirthdayType

    /** The event's day has not passed yet (today counts as upcoming). */
    val isUpcoming: Boolean
        get() = start.time >= dayStartOf(System.currentTimeMillis())

    override fun selectState(): Boolean = selectState

    override fun changeSelectState(select: Boolean) {
        selectState = select
    }

    override fun useUpdateTime(): Long = updateTime

    /** Earlier start first; all-day events before timed ones starting at the same moment. */
    override fun compareTo(other: EventBean): Int {
        val byStart = start.time.compareTo(other.start.time)
        if (byStart != 0) return byStart
        if (allDay != other.allDay) return if (allDay) -1 else 1
        return end.time.compareTo(other.end.time)
    }

    override fun describeContents(): Int = 0

    /** The write order is the wire format: CREATOR reads the same fields in the same order. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(groupSyncId)
            writeLong(createTime)
            writeInt(randomInt)
            start.writeToParcel(this, flags)
            end.writeToParcel(this, flags)
            writeValue(id)
            writeLong(updateTime)
            writeString(title)
            writeString(description)
            writeString(location)
            writeParcelable(repeat, flags)
            writeParcelable(reminders, flags)
            writeParcelable(countDownReminders, flags)
            writeParcelable(doneInfo, flags)
            writeInt(status)
            writeInt(availability)
            writeInt(if (allDay) 1 else 0)
            writeInt(accessLevel)
            writeInt(if (delete) 1 else 0)
            writeInt(if (fromImportFile) 1 else 0)
            writeString(originalId)
            writeInt(if (originalAllDay) 1 else 0)
            writeValue(originalInstanceTime)
            writeString(iCalUID)
            writeInt(ringtoneType)
            writeInt(screenLockStatus)
            writeLong(snoozeTime)
            writeParcelable(attachments, flags)
            writeStringList(attendees.emails)
            writeInt(if (countDown) 1 else 0)
            writeString(eventColorHex)
            writeInt(if (eventColorFromApp) 1 else 0)
        }
    }

    override fun toString(): String {
        return "EventBean(groupSyncId='$groupSyncId', createTime=$createTime, id=$id, title='$title', start=${start.time}, end=${end.time}, allDay=$allDay, repeat=$repeat, reminders=$reminders, delete=$delete)"
    }

    companion object {
        /** The id app events are synced under; two events created in one millisecond differ by randomInt. */
        @JvmStatic
        fun createSyncId(createTime: Long, randomInt: Int): String = "event_${createTime}_$randomInt"

        /** The colour hex an event is drawn with: its own colour, else its calendar's. */
        @JvmStatic
        fun getEventColorHex(eventBean: EventBean): String = eventBean.eventColorHex.ifBlank {
            CalendarColorManager.getColor(eventBean.groupSyncId) ?: CalendarColorManager.toHex(CalendarColorManager.parseColor(null))
        }

        @JvmField
        val CREATOR: Parcelable.Creator<EventBean> = object : Parcelable.Creator<EventBean> {
            override fun createFromParcel(source: Parcel): EventBean {
                source.run {
                    val loader = EventBean::class.java.classLoader
                    val bean = EventBean(
                        readString()!!,
                        readLong(),
                        readInt(),
                        EventDateTime.CREATOR.createFromParcel(this),
                        EventDateTime.CREATOR.createFromParcel(this)
                    )
                    bean.id = readValue(loader) as Long?
                    bean.updateTime = readLong()
                    bean.title = readString() ?: ""
                    bean.description = readString() ?: ""
                    bean.location = readString() ?: ""
                    bean.repeat = readParcelable(loader)
                    bean.reminders = readParcelable(loader)
                    bean.countDownReminders = readParcelable(loader)
                    bean.doneInfo = readParcelable(loader)
                    bean.status = readInt()
                    bean.availability = readInt()
                    bean.allDay = readInt() != 0
                    bean.accessLevel = readInt()
                    bean.delete = readInt() != 0
                    bean.fromImportFile = readInt() != 0
                    bean.originalId = readString() ?: ""
                    bean.originalAllDay = readInt() != 0
                    bean.originalInstanceTime = readValue(loader) as Long?
                    bean.iCalUID = readString() ?: ""
                    bean.ringtoneType = readInt()
                    bean.screenLockStatus = readInt()
                    bean.snoozeTime = readLong()
                    bean.attachments = readParcelable(loader)
                    bean.attendees = EventAttendees(ArrayList<String>().also { readStringList(it) })
                    bean.countDown = readInt() != 0
                    bean.eventColorHex = readString() ?: ""
                    bean.eventColorFromApp = readInt() != 0
                    return bean
                }
            }

            override fun newArray(size: Int): Array<EventBean?> = arrayOfNulls(size)
        }

        /** Start of the day timeMillis falls on, in the device zone. */
        @JvmStatic
        fun dayStartOf(timeMillis: Long, zone: TimeZone = TimeZone.getDefault()): Long {
            return Calendar.getInstance(zone).apply {
                timeInMillis = timeMillis
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }.timeInMillis
        }
    }
}
