package com.ralrazo.aurora.model

/**
 * One item shown on a calendar day: an event (EventBean), a task (TaskBean) or a memo
 * (MemoEntity). Views and adapters read these members without knowing which of the three it is.
 */
interface EventData {
    /** Stable id of the item across reloads; repeat instances of one event share it. */
    val uniqueId: String

    /** Id of the calendar or task list the item belongs to. */
    val groupId: String

    val eventTitle: String

    /** Start (events) or due time (tasks); -1 when the item has none. */
    val initStartTime: Long

    /** The start time only when the item repeats, otherwise null. */
    val initStartTimeCanNull: Long?

    /** The start/end text shown in lists. */
    val formatTime: String

    /** The EventInfo built for the item's day, or null before resetEventInfoData ran. */
    val eventInfoData: Any?

    /** Row of the item in the month grid; -1 until laid out. */
    var lineIndex: Int

    /** Row of the item in a widget's month grid; -1 until laid out. */
    var lineIndexForWidget: Int

    val isBirthdayType: Boolean

    val isAllDayType: Boolean

    /** The item's own colour, or null to use its group's colour. */
    val colorInt: Int?

    fun canEdit(): Boolean

    fun isEventDone(): Boolean

    fun selectState(): Boolean

    fun changeSelectState(select: Boolean)

    fun useUpdateTime(): Long
}
