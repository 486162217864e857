package com.ralrazo.aurora.database.task.data

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableStringBuilder
import android.view.Gravity
import androidx.annotation.Keep
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.event.model.AppSpecialInfo
import com.ralrazo.aurora.database.event.model.CalendarValues
import com.ralrazo.aurora.database.event.model.EventAttachments
import com.ralrazo.aurora.database.event.model.EventDateTime
import com.ralrazo.aurora.database.event.model.EventDoneInfo
import com.ralrazo.aurora.database.event.model.EventReminders
import com.ralrazo.aurora.database.event.model.EventRepeat
import com.ralrazo.aurora.database.event.sync.EventSyncConverter
import com.ralrazo.aurora.database.google.data.GoogleTask
import com.ralrazo.aurora.database.task.TaskManagerApp
import com.ralrazo.aurora.manager.CalendarColorManager
import com.ralrazo.aurora.model.EventData
import com.ralrazo.aurora.model.MediaBean
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.utils.HtmlUtils
import app.calendar.date.CalendarDates
import app.calendar.date.CalendarPool
import app.calendar.model.EventInfo
import intent.ColorUtils
import html.HtmlSpanFormatter
import java.util.Calendar

@SuppressLint("ParcelCreator")
@Keep
class TaskBean(
    var taskGroupId: String,
    var createTime: Long,
    var dueDateTime: Long? = null,
    var dueDateTimeZone: String? = null,
    var title: String = "",
    var description: String = "",
    var subTaskList: ArrayList<SubTask> = ArrayList(),
    var repeat: EventRepeat? = null,
    var reminders: EventReminders? = null,
    var appSpecialInfo: AppSpecialInfo? = null,
    var allDay: Boolean = false,
    var delete: Boolean = false,
    var updateTime: Long = 0L,
    @Deprecated("Use enableScreenLock")
    var screenLockStatus: Int = 0,
    var attachments: EventAttachments? = null,
) : Parcelable, Comparable<TaskBean>, EventData {

    /**
     * Builds a copy through updateData. Only taskGroupId and createTime are passed to the primary
     * constructor, and everything else starts from defaults before being overwritten.
     */
    constructor(taskBean: TaskBean, copyGoogle: Boolean = false) : this(taskBean.taskGroupId, taskBean.createTime) {
        updateData(taskBean, copyGoogle)
    }

    @Transient
    var taskGoogle: GoogleTask? = null

    @Transient
    private var startEndFormatCache = ""

    /**
     * Cached after the first non-blank format. A later change to dueDateTime is not reflected
     * until the cache is cleared. With no due time, the result is an empty string.
     */
    override val formatTime: String
        get() {
            if (startEndFormatCache.isBlank()) {
                dueDateTime?.let {
                    startEndFormatCache = DateFormatUtils.formatDateTime(it)
                }
            }
            return startEndFormatCache
        }

    override val groupId: String
        get() = taskGroupId

    /**
     * Ordering: tasks with a due time come first, ordered by due time. Tasks without one sort
     * after them, ordered by createTime among themselves. For example, due 100, due 200, then
     * undated tasks created at 5 and 9.
     */
    override fun compareTo(other: TaskBean): Int {
        return if (dueDateTime == null && other.dueDateTime == null) {
            createTime.compareTo(other.createTime)
        } else if (dueDateTime == null) {
            1
        } else if (other.dueDateTime == null) {
            -1
        } else {
            dueDateTime!!.compareTo(other.dueDateTime!!)
        }
    }

    override fun canEdit(): Boolean {
        return canEditable()
    }

    /**
     * For a local task with a due time, done state is resolved by doneInfo against the due time
     * and zone, falling back to the device zone. Google tasks and undated tasks count as done when
     * any done date is recorded. A missing appSpecialInfo or doneInfo means not done.
     */
    private val hasDone: Boolean
        get() {
            return appSpecialInfo?.run {
                val isDone = if (!isGoogle() && dueDateTime != null) {
                    doneInfo?.isDone(
                        hasRepeat, dueDateTime!!,
                        dueDateTimeZone ?: MainApplication.currentTimeZone.id
                    )
                } else {
                    doneInfo?.doneDates?.size?.let {
                        it > 0
                    }
                }

                isDone ?: false
            } ?: false
        }

    override fun isEventDone(): Boolean {
        return hasDone
    }

    /**
     * A reminder counts only when there is a due time and at least one reminder time. An alarm
     * additionally needs screenLockStatus 1 inside appSpecialInfo.
     */
    val hasReminder: Boolean
        get() {
            return dueDateTime != null && reminders?.run {
                this.reminderTimes.size > 0
            } ?: false
        }

    val hasAlarm: Boolean
        get() {
            return hasReminder && appSpecialInfo?.run {
                this.screenLockStatus == 1
            } ?: false
        }

    override val uniqueId: String
        get() = taskSyncId

    /**
     * Google tasks are identified by their remote task id. Local ones use createTime as a decimal
     * string, so two local tasks with the same createTime share an id.
     */
    val taskSyncId: String
        get() = if (isGoogle()) {
            taskGoogle!!.taskId
        } else {
            formatLong(createTime)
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

    override fun selectState(): Boolean {
        return selectState
    }

    override fun changeSelectState(select: Boolean) {
        selectState = select
    }

    override fun useUpdateTime(): Long {
        return updateTime
    }

    @Transient
    var selectState: Boolean = false

    @Transient
    var eventInfoObject: Any? = null

    @Transient
    private var spannableStringBuilderCache: SpannableStringBuilder? = null

    @Transient
    private var lastDescription: String? = null

    val descriptionSpan: SpannableStringBuilder?
        get() {
            if (lastDescription != description) {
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

    @Transient
    var tempLineIndex = -1

    @Transient
    var tempLineIndexForWidget = -1

    override val isBirthdayType: Boolean
        get() = false

    override val isAllDayType: Boolean
        get() = dueDateTime != null && allDay

    fun isApp() = TaskManagerApp.findAppById(taskGroupId) != null

    fun canEditable() = true

    val calendarValues: CalendarValues?
        get() {
            return dueDateTime?.let {
                EventDateTime.calendarValuesAt(it)
            }
        }

    val colorHex: String?
        get() = CalendarColorManager.colorInt(appSpecialInfo)?.let {
            ColorUtils.toHex(it)
        }

    override val colorInt: Int?
        get() = CalendarColorManager.colorInt(appSpecialInfo)

    val enableScreenLock: Int
        get() = appSpecialInfo?.run { screenLockStatus } ?: 0

    /**
     * Creates appSpecialInfo if missing, so setting the value always persists it there rather than
     * in the deprecated field.
     */
    fun setEnableScreenLock(newScreenLockStatus: Int) {
        (appSpecialInfo ?: AppSpecialInfo().also {
            appSpecialInfo = it
        }).apply {
            screenLockStatus = newScreenLockStatus
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order is the wire format and must match createFromParcel field for field. Each
     * nullable part is preceded by a 0/1 int flag, so adding, removing or reordering a field here
     * without the same change in the reader shifts every later read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(taskGroupId)
            writeLong(createTime)

            if (dueDateTime == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(dueDateTime!!)
            }
            writeString(dueDateTimeZone)
            writeString(title)
            writeString(description)

            // subTaskList
            writeInt(subTaskList.size)
            subTaskList.forEach { subTask ->
                subTask.writeToParcel(this, flags)
            }

            // repeat
            repeat?.run {
                writeInt(1)
                writeToParcel(dest, flags)
            } ?: run {
                writeInt(0)
            }

            reminders?.run {
                writeInt(1)
                writeToParcel(dest, flags)
            } ?: run {
                writeInt(0)
            }
            appSpecialInfo?.run {
                writeInt(1)
                writeToParcel(dest, flags)
            } ?: run {
                writeInt(0)
            }
            writeInt(if (allDay) 1 else 0)
            writeInt(if (delete) 1 else 0)
            writeLong(updateTime)
            // The deprecated top-level screenLockStatus is still written so the reader can restore
            // it. hasAlarm and enableScreenLock read the copy inside appSpecialInfo instead.
            writeInt(screenLockStatus)
            attachments?.run {
                writeInt(1)
                writeToParcel(dest, flags)
            } ?: run {
                writeInt(0)
            }
        }
    }

    fun isGoogle(): Boolean {
        return taskGoogle != null
    }

    /**
     * A repeat only counts with a due time to anchor it and when the rule itself is valid.
     */
    val hasRepeat: Boolean
        get() {
            return dueDateTime != null && repeat?.run {
                isValid
            } ?: false
        }

    /**
     * Creates appSpecialInfo and doneInfo on demand. A null time means now. The time is converted
     * to UTC using the task zone, or the device zone when none is set, and then reduced to a date
     * code before being recorded.
     */
    fun addDoneTime(time: Long?) {
        // Attach done info
        (appSpecialInfo ?: AppSpecialInfo().also {
            appSpecialInfo = it
        }).apply {
            (doneInfo ?: EventDoneInfo(ArrayList(), true).also {
                doneInfo = it
            }).apply {
                val noRepeatDoneTime = time ?: System.currentTimeMillis()
                var selectDateTimeZone = dueDateTimeZone ?: MainApplication.currentTimeZone.id

                // 取取 dateCode
                var dateCode: Int = CalendarDates.getDateCode(
                    EventSyncConverter.convertToUtcTime(
                        noRepeatDoneTime, selectDateTimeZone
                    )
                )
                addDoneDate(hasRepeat, dateCode)
            }
        }
    }

    /**
     * When isRepeatAll is true, all done dates are cleared regardless of time. Otherwise only the
     * entry matching time in the task zone is removed. Nothing happens when no done info exists.
     */
    fun removeDoneTime(isRepeatAll: Boolean = false, time: Long?) {
        // Remove done info
        appSpecialInfo?.run {
            doneInfo?.run {
                if (isRepeatAll) {
                    removeDoneDate(hasRepeat, null, null)
                } else {
                    removeDoneDate(hasRepeat, time, dueDateTimeZone)
                }
            }
        }
    }

    /**
     * Uses only an explicit non-blank colour hex from appSpecialInfo, and is null otherwise.
     */
    val colorIgnoreColorMode: Int?
        get() {
            return appSpecialInfo?.run {
                eventColorHex
            }?.takeIf {
                it.isNotBlank()
            }?.let {
                CalendarColorManager.colorIntFromHex(it)
            }
        }

    /**
     * Leaves eventInfoObject untouched when there is no due time, so a stale value from an earlier
     * due time can remain.
     */
    fun resetEventInfoData() {
        // Build the event info for the due day
        if (dueDateTime != null) {
            CalendarPool.obtain().use {
                it.calendar.apply {
                    timeInMillis = dueDateTime!!
                    val finalColor = EventReminderHelper.getTaskColorInt(this@TaskBean)
                    val dayStartMillis = CalendarDates.getDayStartMillis(timeInMillis)
                    eventInfoObject = EventInfo(
                        this@TaskBean, finalColor, 1, 0
                    ).apply { sortTime = dayStartMillis }
                }
            }
        }
    }

    /**
     * Copies every field from taskBean into this instance in place and returns this. Nested parts
     * are updated in place when present here, or created when absent. Parts that are null on the
     * source are set to null here. Sub tasks and attachments are rebuilt as new objects rather
     * than shared. The early return covers copying onto itself.
     */
    fun updateData(taskBean: TaskBean, copyGoogle: Boolean = false): TaskBean {
        if (this == taskBean) return this

        // taskGoogle is taken from the source only when copyGoogle is false. With copyGoogle true,
        // the existing link is kept and the copied doneInfo is cleared below.
        if (!copyGoogle) {
            taskGoogle = taskBean.taskGoogle
        }

        taskGroupId = taskBean.taskGroupId

        dueDateTime = taskBean.dueDateTime
        dueDateTimeZone = taskBean.dueDateTimeZone
        title = taskBean.title
        description = taskBean.description
        taskBean.repeat?.run {
            if (repeat == null) {
                repeat = EventRepeat()
            }
            repeat?.run {
                copyData(taskBean.repeat!!)
            }
        } ?: run {
            repeat = null
        }
        taskBean.reminders?.run {
            reminders?.run {
                reminders?.updateData(taskBean.reminders!!)
            } ?: run {
                reminders = EventReminders(taskBean.reminders!!)
            }
        } ?: run {
            reminders = null
        }
        taskBean.appSpecialInfo?.run {
            if (appSpecialInfo == null) {
                appSpecialInfo = AppSpecialInfo()
            }
            appSpecialInfo?.run {
                update(taskBean.appSpecialInfo!!)
                if (copyGoogle) {
                    doneInfo = null
                }
            }
        } ?: run {
            appSpecialInfo = null
        }

        subTaskList.clear()
        taskBean.subTaskList.forEach {
            subTaskList.add(
                SubTask().updateData(it, copyGoogle)
            )
        }

        taskBean.allDay.run {
            allDay = taskBean.allDay
        }
        taskBean.delete.run {
            delete = taskBean.delete
        }

        taskBean.updateTime.run {
            updateTime = taskBean.updateTime
        }
        // The source must have a non-null mediaBeans list when attachments exist. Each MediaBean
        // is copied, so the two tasks do not share list items.
        taskBean.attachments?.run {
            val resultList = ArrayList(
                mediaBeans!!.map {
                    MediaBean(it)
                }
            )
            attachments = EventAttachments(resultList)
        } ?: run {
            attachments = null
        }

        // Rebuilt last, because the event info depends on the due time and colour info copied
        // above.
        resetEventInfoData()

        return this
    }

    override val initStartTime: Long
        get() = dueDateTime ?: -1L

    /**
     * Non-null only for repeating tasks. initStartTime instead uses -1 when there is no due time.
     */
    override val initStartTimeCanNull: Long?
        get() = if (hasRepeat) {
            dueDateTime
        } else {
            null
        }

    override val eventTitle: String
        get() = title

    /**
     * Creates an empty attachment list first, so the beans are kept even when the task had none.
     */
    fun addMediaBeanList(mediaBeanList: List<MediaBean>) {
        if (attachments == null) {
            attachments = EventAttachments(ArrayList())
        }
        attachments?.mediaBeans?.run {
            addAll(mediaBeanList)
        }
    }

    fun deleteMediaBean(mediaBean: MediaBean) {
        attachments?.mediaBeans?.run {
            remove(mediaBean)
        }
    }

    val hasAttachments: Boolean
        get() {
            return attachments?.mediaBeans?.run {
                this.isNotEmpty()
            } ?: false
        }

    fun timeInRepeatExcludeDays(dateCode: Int): Boolean {
        return repeat?.timeInRepeatExcludeDays(dateCode) ?: false
    }

    fun updateRepeatClear() {
        repeat?.run {
            this.clearData()
        }
    }

    /**
     * Only applies to a valid repeat with a due time. endType 1 is paired with endDate, which is
     * set to the given millis.
     */
    fun updateRepeatEndDate(endTimeInMillis: Long) {
        // will set repeatRule repeatEndDate
        if (hasRepeat) {
            repeat!!.apply {
                endType = 1
                endDate = endTimeInMillis
            }
        }
    }

    /**
     * Stores the start of that day, so any time within the same day maps to one entry and is added
     * only once.
     */
    fun updateRepeatExcludeDay(startTimeInMills: Long) {
        if (hasRepeat) {
            val newTimeInMills = CalendarDates.getDayStartMillis(startTimeInMills)
            // Judge exclude days
            repeat!!.apply {
                if (!excludeDays.contains(newTimeInMills)) {
                    excludeDays.add(newTimeInMills)
                }
            }
        }
    }

    /**
     * Shifts the due date by whole calendar days, and the zone is reset to the device zone. With
     * no due time, initStartTime is -1, so the shift starts from that instant. An offset of 0
     * changes nothing, including the zone.
     */
    fun updateStartTimeOffset(offsetDay: Int) {
        if (offsetDay == 0) {
            return
        }
        CalendarPool.obtain().use {
            it.calendar.apply {
                timeInMillis = initStartTime
                add(Calendar.DAY_OF_YEAR, offsetDay)
                dueDateTime = timeInMillis
                dueDateTimeZone = MainApplication.currentTimeZone.id
            }
        }
    }

    override fun toString(): String {
        return "TaskBean(taskGroupId='$taskGroupId', createTime=$createTime, dueDateTime=$dueDateTime, title='$title', description='$description', subTaskList=$subTaskList, repeat=$repeat, reminders=$reminders, appSpecialInfo=$appSpecialInfo, allDay=$allDay, delete=$delete, updateTime=$updateTime, selectState=$selectState, tempLineIndex=$tempLineIndex, tempLineIndexForWidget=$tempLineIndexForWidget)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TaskBean> = object : Parcelable.Creator<TaskBean> {

            // Reads in exactly the order writeToParcel writes. A flag of 0 means the nullable part
            // was not written and nothing is consumed for it. taskGroupId, title and description
            // are asserted non-null, as the writer always writes them from non-null fields.
            override fun createFromParcel(source: Parcel): TaskBean {
                source.run {
                    val taskGroupId = readString()!!
                    val createTime = readLong()
                    val dueDateTime = if (readInt() == 0) {
                        null
                    } else {
                        readLong()
                    }
                    val dueDateTimeZone = readString()
                    val title = readString()!!
                    val description = readString()!!
                    val subTaskCount = readInt()
                    val subTaskList = ArrayList<SubTask>(subTaskCount)
                    // The range 1..subTaskCount is empty when the count is 0, so no sub tasks are
                    // read. Each SubTask consumes its own bytes from the same parcel, in list
                    // order.
                    for (i in 1..subTaskCount) {
                        subTaskList.add(SubTask.CREATOR.createFromParcel(this))
                    }
                    val repeat = if (readInt() == 0) {
                        null
                    } else {
                        EventRepeat.CREATOR.createFromParcel(this)
                    }
                    val reminders = if (readInt() == 0) {
                        null
                    } else {
                        EventReminders.CREATOR.createFromParcel(this)
                    }
                    val appSpecialInfo = if (readInt() == 0) {
                        null
                    } else {
                        AppSpecialInfo.CREATOR.createFromParcel(this)
                    }
                    val allDay = readInt() != 0
                    val delete = readInt() != 0

                    val updateTime = readLong()
                    val screenLockStatus = readInt()
                    val attachments = if (readInt() == 0) {
                        null
                    } else {
                        EventAttachments.CREATOR.createFromParcel(this)
                    }

                    return TaskBean(
                        taskGroupId,
                        createTime,
                        dueDateTime,
                        dueDateTimeZone,
                        title,
                        description,
                        subTaskList,
                        repeat,
                        reminders,
                        appSpecialInfo,
                        allDay,
                        delete,
                        updateTime,
                        screenLockStatus,
                        attachments
                    )
                }
            }

            override fun newArray(size: Int): Array<TaskBean?> {
                return arrayOfNulls(size)
            }
        }

        fun formatLong(long: Long): String {
            return "${long}"
        }

        /** The sync id of a local task, as taskSyncId gives it. */
        @JvmStatic
        fun syncIdOf(createTime: Long): String = formatLong(createTime)
    }
}
