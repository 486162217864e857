/*
 * Mirrors the device's calendar provider in memory and pushes its events to EventDataCenter.
 * loadGroups rebuilds the calendar map by provider row id, and reloadEvents then reads every
 * non-deleted event, attaches it to its calendar and converts it to an EventBean. loadLocalEvents
 * runs that read on a single background thread and, on the main thread, swaps the previous batch
 * in the data centre for the new one. Every write goes to the provider first and then triggers a
 * reload, so groups and loadedEvents only change through loads.
 */
package com.ralrazo.aurora.database.event

import android.Manifest
import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.provider.CalendarContract
import android.text.format.DateUtils
import androidx.core.content.ContextCompat
import app.calendar.model.BaseResult
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.local.EventGroupLocal
import com.ralrazo.aurora.database.event.local.EventLocal
import com.ralrazo.aurora.database.event.sync.EventSyncConverter
import cursor.CursorEventData
import db.SyncCallback
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * The calendars and events of the device's own calendar provider (CalendarContract). Calendars
 * become EventGroupLocal, events EventLocal, and their EventBeans are handed to EventDataCenter
 * (type 2). Writes go straight to the provider, which tells the sync adapters.
 */
object EventManagerLocal {
    /** Calendars by groupUniqueId. */
    private val groups = ConcurrentHashMap<String, EventGroupLocal>()

    /** The events handed to the data centre by the last load, replaced by the next one. */
    @Volatile
    private var loadedEvents: List<EventBean> = emptyList()

    /**
     * Loads queued by loadLocalEvents run one at a time, in the order they were queued.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * The swap into the data centre, the callbacks and the delayed refreshes all run on the main
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    private fun appContext(): Context? = MainApplication.appContext

    // --- permission ---------------------------------------------------------------------------

    @JvmStatic
    @JvmOverloads
    fun hasCalendarPermission(context: Context? = appContext()): Boolean {
        // A missing context counts as no permission.
        context ?: return false
        // Both read and write must be granted; having only one gives false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) ==
            PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) ==
            PackageManager.PERMISSION_GRANTED
    }

    @JvmStatic
    fun isCalendarPermissionGranted(context: Context): Boolean = hasCalendarPermission(context)

    /** Reading and writing the calendars is all the device sync needs. */
    @JvmStatic
    fun hasSyncPermission(context: Context?): Boolean = hasCalendarPermission(context)

    // --- calendars ----------------------------------------------------------------------------

    @JvmStatic
    fun getGroupList(): List<EventGroupLocal> = groups.values.filter { !it.deleted }

    @JvmStatic
    fun hasGroups(): Boolean = getGroupList().isNotEmpty()

    @JvmStatic
    fun findEventGroupLocal(groupUniqueId: String?): EventGroupLocal? = groupUniqueId?.let { groups[it] }

    @JvmStatic
    fun findGroup(groupUniqueId: String?): EventGroupLocal? = findEventGroupLocal(groupUniqueId)

    /** The id an event of the device calendars is known by in the app. */
    @JvmStatic
    fun getEventUniqueId(eventDbId: Long): String = "local_$eventDbId"

    /** Shows or hides calendars in the device's calendar provider, then reloads. */
    @JvmStatic
    fun setGroupsVisible(context: Context, groupList: List<EventGroupLocal>, visible: Boolean) {
        // Without permission nothing is changed and no reload happens.
        if (!hasCalendarPermission(context)) return
        groupList.forEach { group ->
            val values = android.content.ContentValues().apply {
                put(CalendarContract.Calendars.VISIBLE, if (visible) 1 else 0)
            }
            // The provider row is addressed by groupDbId, the _ID that loadGroups read.
            context.contentResolver.update(
                ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, group.groupDbId),
                values, null, null
            )
            // The flag is set on the in-memory object until the reload below replaces these
            // objects with freshly read ones.
            group.visible = visible
        }
        refreshEvents(context, null)
    }

    // --- reading ------------------------------------------------------------------------------

    private fun loadGroups(context: Context) {
        // Rows are collected apart from groups, so an exception while reading leaves the previous
        // calendars in place.
        val loaded = HashMap<String, EventGroupLocal>()
        // A null projection reads all columns. A null cursor leaves loaded empty, and groups is
        // then emptied.
        context.contentResolver.query(
            CalendarContract.Calendars.CONTENT_URI, null, null, null, null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val id = cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Calendars._ID))
                // Null account name and type become empty strings before EventGroupLocal builds
                // its key from them.
                val name = cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Calendars.ACCOUNT_NAME)) ?: ""
                val type = cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Calendars.ACCOUNT_TYPE)) ?: ""
                val group = EventGroupLocal(id, name, type).apply {
                    displayName = cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME))
                    visible = cursor.getInt(cursor.getColumnIndexOrThrow(CalendarContract.Calendars.VISIBLE)) != 0
                    calendarColor = cursor.getInt(cursor.getColumnIndexOrThrow(CalendarContract.Calendars.CALENDAR_COLOR))
                    calendarAccessLevel = cursor.getInt(cursor.getColumnIndexOrThrow(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL))
                    calendarTimeZone = cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Calendars.CALENDAR_TIME_ZONE))
                    ownerAccount = cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Calendars.OWNER_ACCOUNT))
                }
                // If two rows give the same groupUniqueId, the later row replaces the earlier one.
                loaded[group.groupUniqueId] = group
            }
        }
        groups.clear()
        groups.putAll(loaded)
    }

    /** Reads the calendars and their events from the provider; nothing without permission. */
    @JvmStatic
    fun reloadEvents(): List<EventBean> {
        // No context and no permission both look like an empty calendar to the caller.
        val context = appContext() ?: return emptyList()
        if (!hasCalendarPermission(context)) return emptyList()
        // Calendars must be reloaded first, because each event below is matched to its calendar by
        // id.
        loadGroups(context)
        val calendar = Calendar.getInstance()
        val beans = ArrayList<EventBean>()
        context.contentResolver.query(
            CalendarContract.Events.CONTENT_URI, null,
            "${CalendarContract.Events.DELETED} = ?", arrayOf("0"), null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val eventId = cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Events._ID))
                val calendarId = cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Events.CALENDAR_ID))
                // Events whose calendar was not loaded are skipped. The lookup scans all groups
                // for every event.
                val group = groups.values.firstOrNull { it.groupDbId == calendarId } ?: continue
                val local: EventLocal = EventSyncConverter.buildEventLocalFromCursor(eventId, group, cursor, calendar)
                // The groups were just rebuilt by loadGroups, so each load fills fresh maps keyed
                // by event row id.
                group.eventLocalMap[eventId] = local
                // If no bean is produced, the EventLocal stays in its group but nothing reaches
                // the data centre.
                local.convertEventBean()?.let { beans.add(it) }
            }
        }
        return beans
    }

    /** Loads the device events on a background thread and hands them to the data centre. */
    @JvmStatic
    fun loadLocalEvents(context: Context, callback: (() -> Unit)?) {
        executor.execute {
            val beans = reloadEvents()
            handler.post {
                // The whole previous batch is removed before the new one is added, so events
                // deleted from the provider disappear. For example, if the last load gave 5 beans
                // and this one gives 4, all 5 are deleted and then 4 are added.
                if (loadedEvents.isNotEmpty()) EventDataCenter.deleteEvents(loadedEvents)
                loadedEvents = beans
                EventDataCenter.updateEvents(beans, notify = true)
                // The callback runs only after the data centre holds the new batch.
                callback?.invoke()
            }
        }
    }

    /**
     * force has no effect; this behaves like the two-argument overload.
     */
    @JvmStatic
    fun refreshEvents(context: Context, force: Boolean, callback: (() -> Unit)?) =
        loadLocalEvents(context, callback)

    @JvmStatic
    fun refreshEvents(context: Context, callback: (() -> Unit)?) = loadLocalEvents(context, callback)

    @JvmStatic
    fun refreshEventsDelayed(context: Context, delayMillis: Long, callback: (() -> Unit)?) {
        // Only the start is delayed; the read itself still runs on the executor.
        handler.postDelayed({ loadLocalEvents(context, callback) }, delayMillis)
    }

    /**
     * Imports the device calendars after delayMillis: the events are reloaded and the callback is
     * told the result on the main thread. Without permission the result is a failure at once.
     */
    @JvmStatic
    fun syncCalendars(context: Context, delayMillis: Long, force: Boolean, callback: SyncCallback?) {
        // Start is reported before the permission check, so a caller always gets a start followed
        // by a result.
        callback?.onSyncStart("local")
        if (!hasSyncPermission(context)) {
            callback?.onSyncResult(BaseResult(false), "local")
            return
        }
        handler.postDelayed({
            // Success is reported once the reload finishes; the reload itself gives no failure
            // path.
            refreshEvents(context, force) { callback?.onSyncResult(BaseResult(true), "local") }
        }, delayMillis)
    }

    /** Reloads on start; the first start waits for nothing else, later ones only with permission. */
    @JvmStatic
    fun refreshLocalEvents(context: Context, firstStart: Boolean = false) {
        // Without permission this does nothing.
        if (hasCalendarPermission(context)) {
            loadLocalEvents(context, null)
        }
    }

    /**
     * The instances of the device's repeating events between two date codes (yyyymmdd); null
     * without permission.
     */
    @JvmStatic
    fun queryInstances(startDate: Int, endDate: Int): List<CursorEventData>? {
        val context = appContext() ?: return null
        if (!hasCalendarPermission(context)) return null
        val calendar = Calendar.getInstance()
        // A code y*10000 + m*100 + d becomes year y, zero-based month m-1 and day d. clear()
        // zeroes the time fields, so the result is local midnight.
        fun millisOf(code: Int) = Calendar.getInstance().apply {
            clear()
            set(code / 10000, code / 100 % 100 - 1, code % 100)
        }.timeInMillis
        val begin = millisOf(startDate)
        // One day is added so that instances on endDate itself are included.
        val end = millisOf(endDate) + DateUtils.DAY_IN_MILLIS
        // Instances are queried with begin and end millis appended as path segments.
        val uri = CalendarContract.Instances.CONTENT_URI.buildUpon().also {
            ContentUris.appendId(it, begin)
            ContentUris.appendId(it, end)
        }.build()
        val result = ArrayList<CursorEventData>()
        context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                // EVENT_ID ties each instance to its event row.
                val eventId = cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Instances.EVENT_ID))
                result.add(EventSyncConverter.buildEventRecordFromCursor(eventId, cursor, calendar))
            }
        }
        return result
    }

    // --- writing ------------------------------------------------------------------------------

    /**
     * Inserts a new event into the device calendar, or updates the one it came from, with its
     * reminders; then reloads the device events.
     */
    @JvmStatic
    @JvmOverloads
    fun saveEvent(
        context: Context,
        event: EventBean,
        group: EventGroupLocal?,
        notify: Boolean,
        displayDate: Long? = null,
    ) {
        // An explicit group wins; otherwise the calendar is looked up by groupSyncId. If neither
        // is found, nothing is saved.
        val target = group ?: findGroup(event.groupSyncId) ?: return
        if (!hasCalendarPermission(context)) return
        val values = EventSyncConverter.buildEventContentValues(event).apply {
            put(CalendarContract.Events.CALENDAR_ID, target.groupDbId)
        }
        val resolver = context.contentResolver
        val local = event.eventLocal
        // A positive eventDbId means the event came from an existing provider row, so that row is
        // updated instead of inserting a new one.
        val eventId = if (local != null && local.eventDbId > 0) {
            resolver.update(
                ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, local.eventDbId),
                values, null, null
            )
            // Old reminders are deleted so that the list below replaces them instead of adding
            // duplicates.
            resolver.delete(
                CalendarContract.Reminders.CONTENT_URI,
                "${CalendarContract.Reminders.EVENT_ID} = ?", arrayOf(local.eventDbId.toString())
            )
            local.eventDbId
        } else {
            // A failed insert returns early: no reminders are written and no reload happens.
            resolver.insert(CalendarContract.Events.CONTENT_URI, values)?.let { ContentUris.parseId(it) } ?: return
        }
        // Reminder offsets in millis are truncated to whole minutes, so 90000 ms becomes 1 minute.
        event.reminders?.reminderTimes?.forEach { before ->
            resolver.insert(
                CalendarContract.Reminders.CONTENT_URI,
                EventSyncConverter.buildReminderContentValues(eventId, (before / DateUtils.MINUTE_IN_MILLIS).toInt())
            )
        }
        // Passing notify as false lets batch callers reload only once.
        if (notify) loadLocalEvents(context, null)
    }

    @JvmStatic
    fun addEvent(context: Context, event: EventBean, group: EventGroupLocal?, notify: Boolean) =
        saveEvent(context, event, group, notify)

    @JvmStatic
    fun updateEvent(context: Context, event: EventBean, group: EventGroupLocal?) =
        saveEvent(context, event, group, true)

    @JvmStatic
    fun updateEvent(event: EventBean) {
        val context = appContext() ?: return
        // The event's EventLocal supplies the group; when it is absent, saveEvent falls back to
        // looking up groupSyncId.
        saveEvent(context, event, event.eventLocal?.eventGroupLocal, true)
    }

    /** Inserts the events of an imported file into a device calendar, then reloads once. */
    @JvmStatic
    fun insertEvents(context: Context, eventList: List<EventBean>, group: EventGroupLocal) {
        // Each save skips its own reload; the single reload below covers the whole batch, even an
        // empty one.
        eventList.forEach { saveEvent(context, it, group, false) }
        loadLocalEvents(context, null)
    }
}
