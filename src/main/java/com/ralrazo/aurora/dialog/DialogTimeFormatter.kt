package com.ralrazo.aurora.dialog

import android.content.Context
import app.dialog.ListItem
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.utils.SharedPrefUtils
import java.util.Locale

/**
 * Texts and choice lists of the reminder dialogs. A reminder item's type (and value) is its offset
 * in minutes before the start; the custom item has itemId, type and value -1. All-day offsets count from the start
 * of the day, so 09:00 on the day is -540 and 09:00 the day before is 900. All-day rule items have
 * the number of days before as itemId and type (-1 = no reminder).
 */
object DialogTimeFormatter {

    /** Offsets of a timed event: at the start, 5, 10, 15, 30 minutes, 1 hour and 1 day before. */
    private val TIMED_OFFSETS = intArrayOf(0, 5, 10, 15, 30, 60, 1440)

    /** Offsets of an all-day event: 09:00 on the day, the day before, two days and a week before. */
    private val ALL_DAY_OFFSETS = intArrayOf(-540, 900, 2340, 9540)

    /** Default reminder choices of the settings, -1 being no reminder. */
    private val DEFAULT_OFFSETS = intArrayOf(-1, 0, 5, 10, 15, 30, 60)

    /** Days before of the all-day rules. */
    private val ALL_DAY_RULES = intArrayOf(0, 1, 2, 7)

    /** The time of day as the user's 12 or 24 hour setting shows it, e.g. "09:05" or "9:05 AM". */
    @JvmStatic
    fun formatTime(hour: Int, minute: Int): String {
        if (SharedPrefUtils.is24Hour()) {
            return String.format(Locale.getDefault(), "%02d:%02d", hour, minute)
        }
        val hour12 = if (hour % 12 == 0) 12 else hour % 12
        val amPm = if (hour < 12) "AM" else "PM"
        return String.format(Locale.getDefault(), "%d:%02d %s", hour12, minute, amPm)
    }

    @JvmStatic
    fun format(hour: Int, minute: Int): String = formatTime(hour, minute)

    @JvmStatic
    fun formatAllDayTime(hour: Int, minute: Int): String = formatTime(hour, minute)

    /** A count in a string such as "%s days" or "%d hours", plural above one. */
    @JvmStatic
    fun formatQuantity(context: Context, resId: Int, quantity: Int): String =
        with(EventRepository) { context.getCountString(resId, quantity) }

    private fun before(context: Context, text: String): String =
        text + " " + context.getString(R.string.general_before).lowercase(Locale.getDefault())

    /** Title of a timed offset, e.g. "15 minutes before", "1 hour before", "same time". */
    @JvmStatic
    fun formatOffset(context: Context, minutes: Int): String = when {
        minutes < 0 -> context.getString(R.string.phrase_no_reminder)
        minutes == 0 -> context.getString(R.string.dialog_task_reminder_same)
        minutes % (7 * 1440) == 0 -> before(context, formatQuantity(context, R.string.general_n_week, minutes / (7 * 1440)))
        minutes % 1440 == 0 -> before(context, formatQuantity(context, R.string.general_n_day, minutes / 1440))
        minutes % 60 == 0 -> before(context, formatQuantity(context, R.string.general_n_hour, minutes / 60))
        else -> before(context, formatQuantity(context, R.string.general_n_minutes, minutes))
    }

    /** Title of an all-day rule, e.g. "same day" or "2 days before". */
    @JvmStatic
    fun formatRule(context: Context, daysBefore: Int): String = when {
        daysBefore < 0 -> context.getString(R.string.phrase_no_reminder)
        daysBefore == 0 -> context.getString(R.string.dialog_reminder_same)
        daysBefore % 7 == 0 -> before(context, formatQuantity(context, R.string.general_n_week, daysBefore / 7))
        else -> before(context, formatQuantity(context, R.string.general_n_day, daysBefore))
    }

    /** Title of an all-day offset: its rule and time of day, e.g. "1 day before at 09:00". */
    @JvmStatic
    fun formatAllDayOffset(context: Context, minutes: Int): String {
        val daysBefore = Math.floorDiv(minutes + 1439, 1440)
        val timeOfDay = daysBefore * 1440 - minutes
        return formatRule(context, daysBefore) + " " + context.getString(R.string.general_at) + " " +
            formatTime(timeOfDay / 60, timeOfDay % 60)
    }

    private fun offsetItem(context: Context, minutes: Int, allDay: Boolean): ListItem =
        ListItem(minutes, if (allDay) formatAllDayOffset(context, minutes) else formatOffset(context, minutes))
            .setType(minutes)
            .setValue(minutes)

    /** The custom entry: id, type and value -1 until the user picks an offset. */
    private fun customItem(context: Context): ListItem =
        ListItem(-1, context.getString(R.string.general_customize)).setType(-1).setValue(-1)

    /**
     * Preset reminders of a timed or all-day event followed by the custom entry. The list is the
     * same for single and multiple choice; the caller's adapter decides how many can be checked.
     */
    @JvmStatic
    fun getReminderOptions(context: Context, isAllDay: Boolean, singleChoice: Boolean): MutableList<ListItem> {
        val offsets = if (isAllDay) ALL_DAY_OFFSETS else TIMED_OFFSETS
        val items = offsets.mapTo(ArrayList()) { offsetItem(context, it, isAllDay) }
        items.add(customItem(context))
        return items
    }

    @JvmStatic
    fun getReminderRules(context: Context, isAllDay: Boolean, singleChoice: Boolean): MutableList<ListItem> =
        getReminderOptions(context, isAllDay, singleChoice)

    /** Reminder choices of a holiday, which is an all-day event. */
    @JvmStatic
    fun getReminderItems(context: Context): MutableList<ListItem> = getReminderOptions(context, true, false)

    /** All-day rules (same day ... a week before) with the given days before checked. */
    @JvmStatic
    fun getAllDayOptions(context: Context, daysBefore: Int): MutableList<ListItem> =
        ALL_DAY_RULES.mapTo(ArrayList()) {
            ListItem(it, formatRule(context, it)).setType(it).setChecked(it == daysBefore)
        }

    @JvmStatic
    fun getRuleList(context: Context, daysBefore: Int): MutableList<ListItem> = getAllDayOptions(context, daysBefore)

    /** The default reminder choices of events or tasks, the stored one checked. */
    @JvmStatic
    fun buildReminderTimeItems(context: Context, isEvent: Boolean): MutableList<ListItem> {
        val current = if (isEvent) SharedPrefUtils.getDefaultEventReminder() else SharedPrefUtils.getDefaultTaskReminder()
        return DEFAULT_OFFSETS.mapTo(ArrayList()) {
            offsetItem(context, it, false).setChecked(it == current)
        }
    }

    /** The default all-day rules of events or tasks, no reminder first, the stored one checked. */
    @JvmStatic
    fun buildAllDayRuleItems(context: Context, isEvent: Boolean): MutableList<ListItem> {
        val current = if (isEvent) SharedPrefUtils.getDefaultAllDayEventReminder() else SharedPrefUtils.getDefaultAllDayTaskReminder()
        val items = ArrayList<ListItem>()
        items.add(ListItem(-1, formatRule(context, -1)).setType(-1).setChecked(current < 0))
        items.addAll(getAllDayOptions(context, current))
        return items
    }
}
