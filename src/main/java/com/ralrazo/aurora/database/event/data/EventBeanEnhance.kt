package com.ralrazo.aurora.database.event.data

import com.ralrazo.aurora.database.event.EventRepeatUtils
import com.ralrazo.aurora.database.event.local.EventLocal
import com.ralrazo.aurora.database.event.model.EventAttachments
import com.ralrazo.aurora.database.event.model.EventReminders
import com.ralrazo.aurora.database.event.model.EventRepeat
import com.ralrazo.aurora.model.MediaBean
import com.ralrazo.aurora.recognition.DateCache
import com.ralrazo.aurora.recognition.TimeCache
import com.ralrazo.aurora.utils.SharedPrefUtils
import reminder.ReminderTimeUtils
import java.util.Calendar
import java.util.TimeZone

/**
 * The editing operations on one EventBean: moving its start and end, its repeat rule, its
 * reminders and its attachments. Reminder values are offsets in milliseconds before the start
 * (for all-day events, before the day's midnight; negative values fall later in the day).
 */
class EventBeanEnhance(private val bean: EventBean) {

    // --- start and end ---------------------------------------------------------------------

    fun setStartTime(timeMillis: Long) {
        bean.start.time = timeMillis
    }

    fun setEndTime(timeMillis: Long) {
        bean.end.time = timeMillis
    }

    /** Moves the start; the zone becomes the device zone, as for an event edited here. */
    fun updateStartTime(timeMillis: Long) {
        bean.start.update(timeMillis, TimeZone.getDefault().id)
    }

    fun updateEndTime(timeMillis: Long) {
        bean.end.update(timeMillis, TimeZone.getDefault().id)
    }

    fun updateStart(timeMillis: Long, timeZone: String?) {
        bean.start.update(timeMillis, timeZone ?: bean.start.timeZoneStr)
    }

    fun updateEnd(timeMillis: Long, timeZone: String?) {
        bean.end.update(timeMillis, timeZone ?: bean.end.timeZoneStr)
    }

    fun updateAllDayStart(dayMillis: Long) {
        bean.start.time = EventBean.dayStartOf(dayMillis)
    }

    fun updateAllDayEnd(dayMillis: Long) {
        bean.end.time = EventBean.dayStartOf(dayMillis)
    }

    /** Moves the start and keeps the event's length. */
    fun changeStartTime(timeMillis: Long) {
        val length = bean.end.time - bean.start.time
        bean.start.time = timeMillis
        bean.end.time = timeMillis + length
    }

    /** Sets the end; an end before the start is moved to the start. */
    fun changeEndTime(timeMillis: Long) {
        bean.end.time = maxOf(timeMillis, bean.start.time)
    }

    /** Shifts start and end by whole days, keeping their times of day. */
    fun updateDays(days: Int) {
        if (days == 0) return
        bean.start.time = addDays(bean.start.time, days)
        bean.end.time = addDays(bean.end.time, days)
    }

    fun setStartDateFromCache(date: DateCache) {
        if (!date.isValid()) return
        val length = bean.end.time - bean.start.time
        bean.start.time = withDate(bean.start.time, date)
        if (bean.end.time < bean.start.time) bean.end.time = bean.start.time + maxOf(length, 0L)
    }

    fun setEndDateFromCache(date: DateCache) {
        if (!date.isValid()) return
        bean.end.time = maxOf(withDate(bean.end.time, date), bean.start.time)
    }

    fun setStartTimeFromCache(time: TimeCache) {
        if (!time.isValid()) return
        val length = bean.end.time - bean.start.time
        bean.start.time = withTime(bean.start.time, time)
        bean.end.time = bean.start.time + maxOf(length, 0L)
    }

    fun setEndTimeFromCache(time: TimeCache) {
        if (!time.isValid()) return
        var end = withTime(bean.end.time, time)
        if (end < bean.start.time) {
            end = withTime(bean.start.time, time)
            if (end < bean.start.time) end = addDays(end, 1)
        }
        bean.end.time = end
    }

    // --- repeat ----------------------------------------------------------------------------

    /** The event's repeat, created empty when it has none. */
    fun currentRepeat(): EventRepeat {
        return bean.repeat ?: EventRepeat().also { bean.repeat = it }
    }

    fun setRepeat(repeat: EventRepeat?) {
        bean.repeat = repeat
    }

    fun copyRepeat(repeat: EventRepeat?) {
        bean.repeat = repeat?.let { EventRepeat().apply { copyData(it) } }
    }

    /** Reads an RRULE (without the "RRULE:" prefix) and the days excluded from it. */
    fun setRepeatRule(rRule: String?, excludeDays: List<Long>?) {
        if (rRule.isNullOrBlank()) {
            bean.repeat = null
            return
        }
        val repeat = EventRepeat()
        EventRepeatUtils.applyRRule(rRule, repeat)
        excludeDays?.forEach {
            val day = EventBean.dayStartOf(it)
            if (!repeat.excludeDays.contains(day)) repeat.excludeDays.add(day)
        }
        bean.repeat = repeat
    }

    /** Replaces the excluded days by the given instance dates' days. */
    fun applyInstanceDates(instanceDates: List<Long>) {
        val repeat = bean.repeat ?: return
        repeat.excludeDays.clear()
        instanceDates.forEach {
            val day = EventBean.dayStartOf(it)
            if (!repeat.excludeDays.contains(day)) repeat.excludeDays.add(day)
        }
    }

    /**
     * Ends the repeat before the given instance, which removes that instance and all later ones.
     * A start at or before the first instance removes the repeat's instances entirely.
     */
    fun setInitRepeatStartTime(instanceStartTime: Long) {
        val repeat = bean.repeat ?: return
        if (!repeat.isValid) return
        repeat.endType = EventRepeat.TYPE_END_DATE
        repeat.endCounts = -1
        repeat.endDate = EventBean.dayStartOf(instanceStartTime) - 1
    }

    /** Links the event to the device calendar row it was read from. */
    fun updateFromLocal(eventLocal: EventLocal) {
        bean.eventLocal = eventLocal
        bean.originalInstanceTime = eventLocal.originalInstanceTime
        bean.originalAllDay = eventLocal.originalAllDay
        bean.originalId = eventLocal.originalId?.toString() ?: ""
    }

    // --- reminders -------------------------------------------------------------------------

    /** The event's reminders, created empty when it has none. */
    fun obtainReminders(): EventReminders {
        return bean.reminders ?: EventReminders(ArrayList()).also { bean.reminders = it }
    }

    /** Outlook keeps a single reminder: with onlyOne the list is cut to its first entry. */
    fun setReminders(reminders: EventReminders?, onlyOne: Boolean) {
        if (reminders == null || reminders.reminderTimes.isEmpty()) {
            bean.reminders = null
            return
        }
        val times = ArrayList(reminders.reminderTimes.distinct().sorted())
        bean.reminders = EventReminders(if (onlyOne) arrayListOf(times[0]) else times)
    }

    fun updateReminders(reminders: EventReminders?, onlyOne: Boolean) = setReminders(reminders, onlyOne)

    fun setReminder(reminderTime: Long, onlyOne: Boolean) {
        if (onlyOne) {
            bean.reminders = EventReminders(arrayListOf(reminderTime))
        } else {
            addReminder(reminderTime, false)
        }
    }

    fun addReminder(reminderTime: Long, onlyOne: Boolean) {
        if (onlyOne) {
            bean.reminders = EventReminders(arrayListOf(reminderTime))
            return
        }
        val list = obtainReminders().reminderTimes
        if (!list.contains(reminderTime)) {
            list.add(reminderTime)
            list.sort()
        }
    }

    /** Adds the reminder to the event's list, or replaces the list with it; -1 means none. */
    fun applyReminder(reminderTime: Long, append: Boolean) {
        if (reminderTime == -1L) return
        if (append) addReminder(reminderTime, false) else bean.reminders = EventReminders(arrayListOf(reminderTime))
    }

    fun removeReminderTime(reminderTime: Long) {
        bean.reminders?.reminderTimes?.remove(reminderTime)
        if (bean.reminders?.reminderTimes?.isEmpty() == true) bean.reminders = null
    }

    fun removeReminder(reminderTime: Long) = removeReminderTime(reminderTime)

    fun resetReminders(onlyOne: Boolean) {
        bean.reminders = null
        addDefaultReminders(onlyOne, bean.allDay)
    }

    /** Outlook events carry at most one reminder. */
    fun normalizeReminders() {
        val times = bean.reminders?.reminderTimes ?: return
        if (times.size > 1) {
            val first = times.minOrNull()!!
            times.clear()
            times.add(first)
        }
    }

    fun prepareForOutlook() = normalizeReminders()

    /**
     * Gives a new event the default reminder set in Settings: minutes before the start for timed
     * events; for all-day events the rule's day (100 the day itself, 101-104 one, two, three or
     * seven days before) at the set time of day, an offset before the day's midnight (negative:
     * after it). A negative setting means no reminder.
     */
    fun addDefaultReminders(onlyOne: Boolean, allDay: Boolean) {
        if (bean.reminders?.reminderTimes?.isNotEmpty() == true) return
        val setting = if (allDay) SharedPrefUtils.getDefaultAllDayEventReminder() else SharedPrefUtils.getDefaultEventReminder()
        if (setting < 0) return
        val reminder = if (allDay) {
            val days = when (setting) { 101 -> 1; 102 -> 2; 103 -> 3; 104 -> 7; else -> 0 }
            val time = SharedPrefUtils.getDefaultAllDayEventTime()
            ReminderTimeUtils.daysToMillis(days) - ReminderTimeUtils.timeToMillis(time[0], time[1])
        } else {
            ReminderTimeUtils.minutesToMillis(setting)
        }
        setReminder(reminder, onlyOne)
    }

    // --- attachments -----------------------------------------------------------------------

    fun addAttachments(mediaBeans: List<MediaBean>) {
        val attachments = bean.attachments ?: EventAttachments(ArrayList()).also { bean.attachments = it }
        attachments.mediaBeans.addAll(mediaBeans)
    }

    fun removeAttachment(mediaBean: MediaBean) {
        bean.attachments?.mediaBeans?.remove(mediaBean)
    }

    private fun addDays(timeMillis: Long, days: Int): Long {
        return Calendar.getInstance().apply {
            timeInMillis = timeMillis
            add(Calendar.DAY_OF_YEAR, days)
        }.timeInMillis
    }

    private fun withDate(timeMillis: Long, date: DateCache): Long {
        return Calendar.getInstance().apply {
            timeInMillis = timeMillis
            set(date.year, date.month, date.day)
        }.timeInMillis
    }

    private fun withTime(timeMillis: Long, time: TimeCache): Long {
        return Calendar.getInstance().apply {
            timeInMillis = timeMillis
            set(Calendar.HOUR_OF_DAY, time.hour)
            set(Calendar.MINUTE, time.minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }
}
