package com.ralrazo.aurora.database.event.sync

import android.app.Application
import android.database.ContentObserver
import android.os.Handler
import android.provider.CalendarContract
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.lorberio.libbase.activity.PermissionsActivity
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.database.event.EventManagerIcs
import com.ralrazo.aurora.database.event.EventManagerLocal
import com.ralrazo.aurora.database.google.GoogleManager
import com.ralrazo.aurora.database.google.GoogleTaskManager
import com.ralrazo.aurora.database.outlook.OutlookManager
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.WidgetUtils

class CalendarSyncObserver(private val application: Application) :
    DefaultLifecycleObserver {
    /**
     * A null handler means onChange runs on a binder thread, not the main thread.
     */
    private val syncObserver = CalendarChangeObserver(this, null)
    private var observerRegistered = false
    /**
     * Read once in init; saveSyncEnabled keeps this field and the preference in step.
     */
    private var syncEnabled: Boolean
    /**
     * Both flags start true, so the first onStart after launch requests a sync and reloads events.
     */
    private var pendingLoad = true
    private var needsRefresh = true
    private var started = false

    init {
        // Registering on the process lifecycle means onStart and onStop track the whole app going
        // foreground or background, not one activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        syncEnabled = SharedPrefUtils.isCalendarSyncEnabled()
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        registerObservers()
        EventManagerLocal.refreshEvents(application, null)
    }

    fun isSyncEnabled() = syncEnabled

    fun markNeedsRefresh() {
        needsRefresh = true
    }

    fun registerObservers() {
        // Guards against registering the same observer twice, which would deliver each change
        // twice.
        if (observerRegistered) return
        if (EventManagerLocal.hasCalendarPermission(application)) {
            try {
                listOf(
                    CalendarContract.Calendars.CONTENT_URI,
                    CalendarContract.Events.CONTENT_URI,
                    CalendarContract.Reminders.CONTENT_URI,
                ).forEach {
                    // notifyForDescendants is true, so changes to individual rows under these URIs
                    // also trigger onChange.
                    application.contentResolver.registerContentObserver(it, true, syncObserver)
                }
                CalendarSyncUtils.initialize(MainApplication.getInstance()!!)
            } catch (e: Exception) {
                DataReportUtils.reportException(e)
            }
            // Set even when registration threw, so a failed attempt is not retried.
            observerRegistered = true
        }
    }

    /**
     * Returns the state the caller should show: false while permission is still being requested,
     * since enabling then happens later in the permission callback.
     */
    fun updateSyncEnabled(activity: BaseActivity, enabled: Boolean): Boolean {
        if (!enabled) {
            saveSyncEnabled(enabled)
        } else if (EventManagerLocal.hasCalendarPermission(activity)) {
            saveSyncEnabled(enabled)
        } else {
            activity.requestPermission(
                PermissionsActivity.CALENDAR_PERMISSIONS,
                CalendarPermissionCallback(activity)
            )
            return false
        }
        return enabled
    }

    fun saveSyncEnabled(enabled: Boolean) {
        SharedPrefUtils.setCalendarSyncEnabled(enabled)
        syncEnabled = enabled
        CalendarSyncUtils.requestSync()
    }

    fun unregisterObserver() {
        // The flag is never reset here, so a later registerObservers call will not register again.
        if (observerRegistered) {
            try {
                application.contentResolver.unregisterContentObserver(syncObserver)
            } catch (e: Exception) {
                DataReportUtils.reportException(e)
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        unregisterObserver()
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        started = true
        // Clear before requesting so a change arriving during the request marks the flag anew.
        if (needsRefresh) {
            needsRefresh = false
            CalendarSyncUtils.requestSync()
        }
        if (pendingLoad) {
            pendingLoad = false
            EventManagerLocal.refreshEvents(application, null)
        }
        DataReportUtils.onAppForeground()
        MainApplication.getInstance()?.getSharedState()?.onForeground()
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        started = false
        if (needsRefresh) {
            needsRefresh = false
            CalendarSyncUtils.requestSync()
        }
        GoogleManager.onAppBackground()
        GoogleTaskManager.onAppBackground()
        OutlookManager.onAppBackground()
        EventManagerIcs.onAppBackground()
        WidgetUtils.updateAllWidgets()
        MainApplication.getInstance()?.getSharedState()?.onBackground()
    }

    class CalendarChangeObserver(
        val observer: CalendarSyncObserver,
        handler: Handler?
    ) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            // Changes seen while the app is in the foreground are reloaded at once, without flagging a sync
            if (observer.started) {
                EventManagerLocal.refreshEventsDelayed(observer.application, 0, null)
                return
            }
            observer.pendingLoad = true
            observer.needsRefresh = true
            // A delay of 0 reloads at once so widgets and reminders see background edits.
            EventManagerLocal.refreshEventsDelayed(observer.application, 0, null)
        }
    }
}
