package com.ralrazo.aurora.helper

import android.content.Context
import android.net.Uri
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.EventAttachments
import com.ralrazo.aurora.database.event.model.GroupInterface
import com.ralrazo.aurora.database.event.sync.EventSyncConverter
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.dialog.CopyDateDialogHelper
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.model.EventData
import com.ralrazo.aurora.utils.SharedPrefUtils
import app.toast.ToastUtils
import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Copy a saved event/task onto several calendar dates at once.
 *
 * Flow: [show] opens [CopyDateDialogHelper] → the picked dates are passed back as [showEventCopyDates]
 * / [showTaskCopyDates] which clone the source per date and persist each copy through
 * [MultipleDateCopyStore].
 */
object MultipleDateCopy {

    private val scope: CoroutineScope = MainScope()

    /** Last allocated copy created timestamp; kept strictly increasing across copies. */
    private var lastCopyTime = 0L

    fun cloneEventForCopy(source: EventBean): EventBean {
        val bean = EventBean(source, true)
        // Copies start undone and unsnoozed.
        bean.doneInfo = null
        bean.snoozeTime = -1L
        return bean
    }

    fun cloneTaskForCopy(source: TaskBean): TaskBean {
        val bean = TaskBean(source, true)
        bean.appSpecialInfo?.snoozeTime = -1L
        if (bean.dueDateTime == null) {
            // Reminders are dropped when there is no due time, since they would have nothing to be
            // relative to.
            bean.reminders = null
        }
        return bean
    }

    fun show(activity: BaseActivity, source: EventData) {
        val appContext = activity.applicationContext
        val appZone = MainApplication.currentTimeZone.toZoneId()
        if (source is EventBean) {
            val group = EventReminderHelper.getEventGroup(source)
            // All-day events are placed in the app zone rather than their stored zone, so the date
            // shown in the picker matches the calendar grid.
            val startZone = if (source.allDay) appZone
            else EventSyncConverter.parseZoneIdOrDefault(source.start.timeZoneStr, appZone)
            val endZone = if (source.allDay) appZone
            else EventSyncConverter.parseZoneIdOrDefault(source.end.timeZoneStr, appZone)
            val range = DateRange(
                Instant.ofEpochMilli(source.start.time).atZone(startZone),
                Instant.ofEpochMilli(source.end.time).atZone(endZone),
                source.allDay,
            )
            // Cloned once when the dialog opens; each picked date then clones this bean again, so
            // edits made for one date never leak into another.
            val clonedEvent = cloneEventForCopy(source)
            DataReportUtils.logEvent("copymulti_pop_show")
            CopyDateDialogHelper.show(activity, range.start.toLocalDate(), range.isMultiDay) { dates ->
                showEventCopyDates(appContext, group, range, clonedEvent, dates)
            }
        } else if (source is TaskBean) {
            val group = EventReminderHelper.getTaskGroup(source)
            // The stored due zone is used only for timed tasks that have a due time.
            val dueZone = if (source.allDay || source.dueDateTime == null) appZone
            else EventSyncConverter.parseZoneIdOrDefault(source.dueDateTimeZone, appZone)
            val dueTime = source.dueDateTime?.let { Instant.ofEpochMilli(it).atZone(dueZone) }
            val clonedTask = cloneTaskForCopy(source)
            DataReportUtils.logEvent("copymulti_pop_show")
            CopyDateDialogHelper.show(
                activity,
                dueTime?.toLocalDate() ?: LocalDate.now(appZone),
                false,
            ) { dates ->
                showTaskCopyDates(appContext, group, clonedTask, dueTime, dueZone, dates)
            }
        }
    }

    private fun showEventCopyDates(
        context: Context,
        group: GroupInterface?,
        range: DateRange,
        bean: EventBean,
        dates: List<LocalDate>,
    ) {
        DataReportUtils.logEventParam("copymulti_pop_copy", "detail", "copymulti_pop_copy_" + dates.size)
        submit(context, dates, group, true) { date, created, grp ->
            val (start, end) = range.timeRangeOn(date)
            val newBean = EventBean(bean, true)
            newBean.createTime = created
            newBean.updateTime = created
            // The empty UID and null repeat make each copy a standalone single event rather than a
            // series member.
            newBean.iCalUID = ""
            newBean.repeat = null
            newBean.enhance.updateStartTime(start)
            newBean.enhance.updateEndTime(end)
            saveWithCopiedFiles(newBean.attachments, { MediaHelper.eventDir(newBean.syncId) }) {
                MultipleDateCopyStore.saveEvent(context, grp, newBean)
            }
        }
    }

    private fun showTaskCopyDates(
        context: Context,
        group: GroupInterface?,
        bean: TaskBean,
        dueTime: ZonedDateTime?,
        dueZone: ZoneId,
        dates: List<LocalDate>,
    ) {
        DataReportUtils.logEventParam("copymulti_pop_copy", "detail", "copymulti_pop_copy_" + dates.size)
        submit(context, dates, group, false) { date, created, grp ->
            val newBean = TaskBean(bean, true)
            newBean.createTime = created
            newBean.updateTime = created
            newBean.repeat = null
            // A task with no due time is copied as all-day, so the non-all-day branch always has a
            // dueTime and requireNotNull cannot fail.
            newBean.allDay = bean.allDay || (dueTime == null)
            newBean.dueDateTimeZone = dueZone.id
            val newDueTime = if (newBean.allDay) {
                // All-day copies start at midnight of the picked date in dueZone.
                date.atStartOfDay(dueZone)
            } else {
                val time = requireNotNull(dueTime)
                // Keeps the source wall-clock time on the new date. The original offset is only a
                // preference: it is used when the local time falls in an overlap, and a time in a
                // DST gap is shifted forward.
                ZonedDateTime.ofLocal(date.atTime(time.toLocalTime()), dueZone, time.offset)
            }
            newBean.dueDateTime = newDueTime.toInstant().toEpochMilli()
            newBean.resetEventInfoData()
            saveWithCopiedFiles(newBean.attachments, { MediaHelper.taskDir(newBean.taskSyncId) }) {
                MultipleDateCopyStore.copyTask(grp, newBean)
            }
        }
    }

    /**
     * Copies the file-scheme media of [attachments] into [destDir] so each date copy gets its own
     * content URIs, then runs [save]. The copied files are deleted again if copying or saving fails.
     */
    private suspend fun saveWithCopiedFiles(
        attachments: EventAttachments?,
        destDir: () -> File,
        save: suspend () -> Unit,
    ) {
        val beans = attachments?.mediaBeans
        // With no media, the copy is saved directly and no IO work is done.
        if (beans.isNullOrEmpty()) {
            save()
            return
        }
        val created = mutableListOf<File>()
        try {
            withContext(Dispatchers.IO) {
                // Mutates contentUri on the beans of the per-date clone, so the source event's
                // attachments keep their original paths.
                attachments?.mediaBeans?.forEach { bean ->
                    val uri = bean.parseContentUri() ?: return@forEach
                    // Only file-scheme media are duplicated; any other scheme keeps pointing at
                    // the same shared URI.
                    if (uri.scheme != "file") return@forEach // content:// shared URIs stay shared
                    val src = File(requireNotNull(uri.path))
                    val dest = File(destDir(), src.name)
                    // Fails the date instead of overwriting an existing file, because each copy
                    // must own its own file. The catch block below then deletes the files already
                    // created for this date.
                    check(dest.createNewFile())
                    created.add(dest)
                    src.inputStream().use { input -> dest.outputStream().use { output -> input.copyTo(output) } }
                    bean.contentUri = Uri.fromFile(dest).toString()
                }
            }
            save()
        } catch (e: Exception) {
            // Rolls back only the files created for this date, then rethrows so submit counts the
            // date as failed.
            withContext(Dispatchers.IO) { created.forEach { it.delete() } }
            throw e
        }
    }

    private fun submit(
        context: Context,
        dates: List<LocalDate>,
        group: GroupInterface?,
        isEvent: Boolean,
        create: suspend (LocalDate, Long, GroupInterface) -> Unit,
    ) {
        scope.launch {
            var successCount = 0
            dates.forEach { date ->
                try {
                    // Re-checks the group for every date; a null, deleted or read-only group fails
                    // each date on its own, and each failure is logged rather than aborting the
                    // loop.
                    check(group != null && !group.isGroupDelete() && group.canGroupEdit())
                    // Allocates a strictly increasing created timestamp, so copies made in the
                    // same millisecond still get distinct createTime/updateTime values. For
                    // example, if the last value was 1000 and the clock still reads 1000, the next
                    // copy gets 1001.
                    lastCopyTime = max(lastCopyTime + 1, System.currentTimeMillis())
                    create(date, lastCopyTime, group)
                    successCount++
                } catch (e: Exception) {
                    DataReportUtils.logException(e)
                }
            }
            if (successCount > 0) {
                if (isEvent) {
                    SharedPrefUtils.setEventCopyCount(SharedPrefUtils.getEventCopyCount() + successCount)
                } else {
                    SharedPrefUtils.setTaskCopyCount(SharedPrefUtils.getTaskCopyCount() + successCount)
                }
                // Makes the target group visible only after at least one event copy succeeded, so
                // that the new events can be seen. Tasks never trigger this.
                if (isEvent && group != null && !group.isGroupVisible()) {
                    EventReminderHelper.updateGroupsVisible(context, mutableListOf(group), true)
                }
            }
            // The plural toast is used only when every date succeeded. Otherwise the partial
            // message reports both counts; for example, 5 dates with 3 saved gives 3 and 2.
            val message = if (successCount == dates.size) {
                val pluralRes =
                    if (isEvent) R.plurals.copy_events_created else R.plurals.copy_tasks_created
                context.resources.getQuantityString(pluralRes, successCount, successCount)
            } else {
                context.getString(R.string.copy_dates_partial, successCount, dates.size - successCount)
            }
            ToastUtils.show(context, message)
        }
    }
}
