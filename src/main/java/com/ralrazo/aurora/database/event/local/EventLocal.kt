package com.ralrazo.aurora.database.event.local

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator
import app.calendar.date.CalendarDates
import com.ralrazo.aurora.database.event.EventManagerLocal
import com.ralrazo.aurora.database.event.EventRepeatUtils
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.data.EventExtra
import com.ralrazo.aurora.database.event.model.EventRepeat
import com.ralrazo.aurora.database.event.sync.EventSyncConverter
import intent.StringUtils

class EventLocal(
    val eventDbId: Long,
    @Transient
    var eventGroupLocalId: String
) : Parcelable {
    var _syncId = ""
    var _syncData1 = ""

    var title = ""
    var description = ""
    var eventLocation = ""
    var eventColor: Int? = null
    var allDay = false
    var accessLevel = 0
    var availability = 0
    var dtStart: Long = 0
    var dtEnd: Long = 0
    var eventTimezone: String? = null
    var eventEndTimezone: String? = null
    var hasAttendeeData = false
    var hasAlarm = false
    var organizer: String? = null
    var status = 0
    var rrule = ""
    var rdate = ""
    var exrule = ""
    var exdate = ""
    var excludeDayList: ArrayList<Long> = ArrayList()
    var eventExtra: EventExtra? = null

    var remindersList = ArrayList<Reminders>()

    var originalId: Long? = null

    var originalInstanceTime: Long? = null
    var originalAllDay: Boolean = false
    var lastDate: Long? = null

    var samsungContactType: String? = null
    var samsungContactId: String? = null

    /**
     * This is looked up on each access, so it is null whenever the id has no group in
     * EventManagerLocal.
     */
    val eventGroupLocal: EventGroupLocal?
        get() = EventManagerLocal.findEventGroupLocal(eventGroupLocalId)

    val uniqueId: String
        get() = EventManagerLocal.getEventUniqueId(eventDbId)

    /**
     * This is false when the group cannot be found, unless organizer is also null, depending on
     * how StringUtils.isSameString treats two nulls.
     */
    val isOrganizer: Boolean
        get() {
            val eventGroup = eventGroupLocal
            return StringUtils.equalsNullable(
                eventGroup?.ownerAccount,
                organizer
            )
        }

    val isSamSangBirthDay: Boolean
        get() = if (samsungContactType != null) {
            samsungContactType == "1" || samsungContactType == "3"
        } else {
            false
        }

    /**
     * A row counts as deleted when it is marked locally or when its status is 2.
     */
    fun judgeDelete(): Boolean {
        // status 2 表示已取消
        return deleted || status == 2
    }

    fun setDeletedValue(deleted: Boolean) {
        this.deleted = deleted
    }

    private var deleted = false

    override fun toString(): String {
        return "EventLocal(eventDbId=$eventDbId, _syncId='$_syncId', title='$title', rrule='$rrule' ,delete=${judgeDelete()})"
    }

    /**
     * Only eventDbId and eventGroupLocalId go into the parcel, so every other field comes back at
     * its default after unparceling. The read order in EventLocalCreator must match this write
     * order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(eventDbId)
        dest.writeString(eventGroupLocalId)
    }

    override fun describeContents(): Int = 0

    /**
     * 解析排除日期属性
     */
    fun parseExDate() {
        // The list is rebuilt on every call, so the days parsed from exdate and the days from
        // exception instances are never counted twice across calls.
        excludeDayList.clear()
        val dates = EventSyncConverter.instance.parseExcludeDates(exdate)
        if (dates.isNotEmpty()) {
            excludeDayList.addAll(dates)
        }
        excludeDaysFromEvents?.let {
            excludeDayList.addAll(it)
        }
    }

    /**
     * This only runs when rrule parses to a valid EventRepeat. Exception events in the group whose
     * originalId equals this eventDbId mark their original day as excluded for this repeat.
     */
    fun checkRepeatExDate(group: EventGroupLocal) {
        if (rrule.isBlank()) {
            return
        }
        val bean = EventRepeat()
        EventRepeatUtils.applyRRule(rrule, bean)
        if (bean.isValid) {
            // 找出以本重复事件为原事件的例外实例，把其原始时间加入排除列表
            val list = group.eventLocalMap.values.filter {
                it.originalId == eventDbId
            }
            list.forEach {
                it.originalInstanceTime?.let { instanceTime ->
                    if (excludeDaysFromEvents?.contains(instanceTime) != true) {
                        if (excludeDaysFromEvents == null) excludeDaysFromEvents = ArrayList()
                        excludeDaysFromEvents!!.add(CalendarDates.getDayStartMillis(instanceTime))
                    }
                }
            }
            // 增加了此日期，需要主动更新解析日期列表
            parseExDate()
        }
    }

    var excludeDaysFromEvents: ArrayList<Long>? = null

    @Transient
    var eventBeanConvert: EventBean? = null

    /**
     * The result is cached in eventBeanConvert and reused on later calls, so field changes made
     * after the first call are not reflected. A null result is not cached, and the conversion is
     * tried again next time.
     */
    fun convertEventBean(): EventBean? {
        if (eventBeanConvert == null) {
            eventBeanConvert = EventSyncConverter.instance.convertLocalToEventBean(this)
        }
        return eventBeanConvert
    }

    class Reminders(
        val reminderDbId: Long,
        val eventDbId: Long
    ) : Parcelable {
        var reminderMinute = 0

        var reminderMethod = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeLong(reminderDbId)
            dest.writeLong(eventDbId)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Equality and hashCode use only minute and method and ignore both ids, so reminders on
         * different events or rows compare equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Reminders

            if (reminderMinute != other.reminderMinute) return false
            if (reminderMethod != other.reminderMethod) return false

            return true
        }

        override fun hashCode(): Int {
            var result = reminderMinute
            result = 31 * result + reminderMethod
            return result
        }

        override fun toString(): String {
            return "Reminders(reminderId=$reminderDbId, reminderEventID=$eventDbId, " +
                "reminderMinute=$reminderMinute, reminderMethod=$reminderMethod)"
        }

        companion object {
            @JvmField
            val CREATOR: Creator<Reminders> = object : Creator<Reminders> {
                override fun createFromParcel(`in`: Parcel): Reminders {
                    return Reminders(`in`.readLong(), `in`.readLong())
                }

                override fun newArray(size: Int): Array<Reminders?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Creator<EventLocal> = EventLocalCreator()

        class EventLocalCreator : Creator<EventLocal> {
            override fun createFromParcel(`in`: Parcel): EventLocal {
                return EventLocal(
                    `in`.readLong(),
                    `in`.readString()!!
                )
            }

            override fun newArray(size: Int): Array<EventLocal?> {
                return arrayOfNulls(size)
            }

        }
    }
}
