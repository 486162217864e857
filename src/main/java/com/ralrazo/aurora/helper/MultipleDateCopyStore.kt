package com.ralrazo.aurora.helper

import android.content.Context
import app.calendar.date.CalendarDates
import com.ralrazo.aurora.database.AppDatabase
import com.ralrazo.aurora.database.DaoHelper
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.caldav.CaldavManager
import com.ralrazo.aurora.database.caldav.data.CaldavCalendar
import com.ralrazo.aurora.database.caldav.data.CaldavEvent
import com.ralrazo.aurora.database.event.EventManagerApp
import com.ralrazo.aurora.database.event.EventManagerLocal
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.data.EventGroup
import com.ralrazo.aurora.database.event.local.EventGroupLocal
import com.ralrazo.aurora.database.event.model.GroupInterface
import com.ralrazo.aurora.database.event.sync.EventSyncConverter
import com.ralrazo.aurora.database.google.GoogleManager
import com.ralrazo.aurora.database.google.GoogleTaskManager
import com.ralrazo.aurora.database.google.data.GoogleCalendar
import com.ralrazo.aurora.database.google.data.GoogleEvent
import com.ralrazo.aurora.database.google.data.GoogleTask
import com.ralrazo.aurora.database.google.data.GoogleTaskGroup
import com.ralrazo.aurora.database.icloud.ICloudManager
import com.ralrazo.aurora.database.icloud.data.ICloudCalendar
import com.ralrazo.aurora.database.icloud.data.ICloudEvent
import com.ralrazo.aurora.database.outlook.OutlookManager
import com.ralrazo.aurora.database.outlook.data.OutlookCalendar
import com.ralrazo.aurora.database.outlook.data.OutlookEvent
import com.ralrazo.aurora.database.task.TaskManagerApp
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.database.task.data.TaskGroup
import com.ralrazo.aurora.database.yahoo.YahooManager
import com.ralrazo.aurora.database.yahoo.data.YahooCalendar
import com.ralrazo.aurora.database.yahoo.data.YahooEvent
import com.ralrazo.aurora.firebase.DataReportUtils
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object MultipleDateCopyStore {

    /**
     * The event is copied into the target calendar type; an unsupported group throws
     * IllegalStateException and writes nothing.
     */
    suspend fun saveEvent(context: Context, group: GroupInterface, event: EventBean) {
        when (group) {
            is EventGroup -> insert(
                write = { insertEventBean(event) },
                publish = { publishEvent(it) }
            )

            is EventGroupLocal -> withContext(Dispatchers.IO) {
                // For all-day events the end time is reduced to the start of its day and passed as
                // the display date; timed events pass null.
                val displayDate = if (event.allDay) {
                    CalendarDates.getDayStartMillis(event.end.time)
                } else {
                    null
                }
                EventManagerLocal.saveEvent(context, event, group, true, displayDate)
                // EventManagerLocal.saveEvent is expected to set eventLocal; if it stays null,
                // check throws IllegalStateException after the save call has already run.
                check(event.eventLocal != null)
            }

            is GoogleCalendar -> insert(
                write = { copyToGoogle(event, group) },
                publish = { publishGoogleEvent(it) }
            )

            is OutlookCalendar -> insert(
                write = { copyToOutlook(event, group) },
                publish = { publishOutlookEvent(it) }
            )

            is ICloudCalendar -> insert(
                write = { copyToICloud(event, group) },
                publish = ICloudManager.Companion::publishCopiedEvent
            )

            is CaldavCalendar -> insert(
                write = { copyToCaldav(event, group) },
                publish = CaldavManager.Companion::publishCopiedEvent
            )

            is YahooCalendar -> insert(
                write = { copyToYahoo(event, group) },
                publish = YahooManager.Companion::publishCopiedEvent
            )

            else -> throw IllegalStateException("Unsupported calendar for copy")
        }
    }

    /**
     * The task must go to a TaskGroup or GoogleTaskGroup; any other group throws
     * IllegalStateException before anything is written.
     */
    suspend fun copyTask(group: GroupInterface, task: TaskBean) {
        when (group) {
            is TaskGroup -> insert(
                write = { insertTask(task) },
                publish = { publishTask(it) }
            )

            is GoogleTaskGroup -> insert(
                write = { copyToGoogleTask(task, group) },
                publish = { publishGoogleTasks(it) }
            )

            else -> throw IllegalStateException("Unsupported task list for copy")
        }
    }

    /**
     * Writes the record on the IO dispatcher, then hands it to publish; an exception from publish
     * is reported and not rethrown.
     */
    private suspend fun <T> insert(
        write: () -> T,
        publish: (T) -> Unit
    ) {
        // Only the store write runs on the IO dispatcher; publish runs on the caller's context, so
        // publish steps that must stay off the main thread depend on how saveEvent or copyTask is
        // called.
        val row = withContext(Dispatchers.IO) { write() }
        // A failure in publish is reported and swallowed, so the row stays written and the caller
        // sees success even if caching, upload or sync did not run.
        try {
            publish(row)
        } catch (e: Exception) {
            DataReportUtils.reportError(e)
        }
    }

    private fun insertTask(task: TaskBean): TaskBean {
        getDatabase().taskDao.insertTask(task)
        return task
    }

    private fun copyToGoogleTask(task: TaskBean, group: GoogleTaskGroup): List<GoogleTask> {
        // This sets allDay on the caller's TaskBean itself before conversion, so the caller sees
        // the change after the copy.
        task.allDay = true
        val parent = EventSyncConverter.createGoogleTask(task, group)
        parent.uploadStatus = 1
        // The parent is appended after its subtasks, so it is the last element of the list; null
        // entries in subTaskList are dropped before conversion.
        val tasks = task.subTaskList.filterNotNull().map { sub -> EventSyncConverter.createGoogleSubTask(sub, parent) } + parent
        DaoHelper.insertAll(getDatabase().googleTaskDao, tasks)
        return tasks
    }

    private fun insertEventBean(event: EventBean): EventBean {
        // The event is stored with the row id returned by the insert, so publishEvent receives the
        // persisted id.
        event.id = getDatabase().eventDao.insert(event)
        return event
    }

    private fun copyToCaldav(event: EventBean, group: CaldavCalendar): CaldavEvent {
        return EventSyncConverter.createCaldavEvent(event, group).also {
            it.syncStatus = 1
            DaoHelper.insert(getDatabase().caldavEventDao, it)
        }
    }

    private fun copyToYahoo(event: EventBean, group: YahooCalendar): YahooEvent {
        return EventSyncConverter.createYahooEvent(event, group).also {
            it.editStatus = 1
            DaoHelper.insert(getDatabase().yahooEventDao, it)
        }
    }

    private fun copyToGoogle(event: EventBean, group: GoogleCalendar): GoogleEvent {
        val googleEvent = EventSyncConverter.createGoogleEvent(event, group)
        // An all-day end is rebuilt as a date at the start of its day, in the end time zone; timed
        // events keep the converted times and only take the time zones of event.start and
        // event.end.
        if (event.allDay) {
            googleEvent.end = EventSyncConverter.createGoogleDateTime(
                CalendarDates.getDayStartMillis(event.end.time),
                event.end.getTimeZone(),
                true
            )
        } else {
            // requireNotNull throws IllegalArgumentException if createGoogleEvent left start or
            // end unset; the copy is then not stored.
            val startTime = requireNotNull(googleEvent.start)
            startTime.timeZone = event.start.timeZoneStr
            val endTime = requireNotNull(googleEvent.end)
            endTime.timeZone = event.end.timeZoneStr
        }
        googleEvent.uploadStatus = 1
        googleEvent.dbId = getDatabase().googleEventDao.insertEvent(googleEvent)
        return googleEvent
    }

    private fun copyToOutlook(event: EventBean, group: OutlookCalendar): OutlookEvent {
        // The converted event is built as a single instance.
        return EventSyncConverter.createOutlookEvent("SINGLE_INSTANCE", event, group).also {
            // Each copy gets a new random eventId, so repeated copies of one event never share an
            // id.
            it.eventId = UUID.randomUUID().toString()
            // Setting the upload or sync status to 1 before insert, as in the other copyTo
            // functions, marks the stored row before publish runs.
            it.uploadStatus = 1
            DaoHelper.insert(getDatabase().outlookEventDao, it)
        }
    }

    private fun copyToICloud(event: EventBean, group: ICloudCalendar): ICloudEvent {
        return EventSyncConverter.createICloudEvent(event, group).also {
            it.sortOrder = 1
            DaoHelper.insert(getDatabase().iCloudEventDao, it)
        }
    }

    private fun getDatabase(): AppDatabase = AppDatabase.getInstance()

    private fun publishTask(task: TaskBean) {
        TaskManagerApp.saveTask(task)
    }

    private fun publishEvent(event: EventBean) {
        EventManagerApp.saveEvent(event)
    }

    private fun publishGoogleTasks(tasks: List<GoogleTask>) {
        tasks.forEach { googleTask ->
            GoogleTaskManager.saveGoogleTask(googleTask, googleTask.parent.isNullOrBlank(), false)
        }
        GoogleTaskManager.triggerUploadNow()
    }

    private fun publishGoogleEvent(googleEvent: GoogleEvent) {
        GoogleManager.updateEvent(googleEvent)
        GoogleManager.sync()
    }

    private fun publishOutlookEvent(outlookEvent: OutlookEvent) {
        OutlookManager.cacheEvent(outlookEvent)
        EventDataCenter.saveEventBean(outlookEvent.convertEventBean())
        OutlookManager.uploadPending()
    }
}
