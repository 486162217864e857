package com.ralrazo.aurora.database.event.sync

import android.app.Application
import android.database.ContentObserver
import android.os.Handler
import android.provider.CalendarContract
import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.libbase.activity.PermissionsActivity
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.activity.ActivityTracker
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.activity.BaseSettingsActivity
import com.ralrazo.aurora.database.event.EventManagerIcs
import com.ralrazo.aurora.database.event.EventManagerLocal
import com.ralrazo.aurora.database.google.GoogleManager
import com.ralrazo.aurora.database.google.GoogleTaskManager
import com.ralrazo.aurora.database.icloud.ICloudManager
import com.ralrazo.aurora.database.outlook.OutlookManager
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.WidgetUtils
import app.dialog.DialogHelper
import intent.ActivityIntents
import permission.PermissionCallback
import app.recycler.ViewHelperHolder

/**
 * CalendarSyncManager - local calendar sync state and foreground/background tracking
 */
class CalendarSyncManager(private val application: Application) :
    DefaultLifecycleObserver {

    /**
     * A single observer instance is registered for every URI so one unregister call removes them
     * all.
     */
    private val changeObserver = CalendarChangeObserver(this, null)

    private var started = false
    /**
     * Starts true so the first onStart requests a sync even before any change has been observed.
     */
    private var syncPending = true
    /**
     * Set by the content observer; consumed on the next onStart to refresh local events once
     * rather than on every change.
     */
    private var changePending = false

    /**
     * Cleared at the end of the first onStart; later starts count as returns from background.
     */
    private var firstStart = true

    private var observersRegistered = false

    fun registerObservers() {
        // Without calendar permission nothing is registered and the flag stays false, so a later
        // onResume tries again.
        if (!observersRegistered && EventManagerLocal.hasCalendarPermission(application)) {
            // Register observers for Calendars, Events, and Reminders
            try {
                val uriList = listOf(
                    CalendarContract.Calendars.CONTENT_URI,
                    CalendarContract.Events.CONTENT_URI,
                    CalendarContract.Reminders.CONTENT_URI
                )
                uriList.forEach { uri ->
                    application.contentResolver.registerContentObserver(
                        uri,
                        true,
                        changeObserver
                    )
                }
                // Runs inside the same try as registration, so a failure in either is only
                // reported and the flag is still set.
                CalendarSyncUtils.initialize(MainApplication.instance!!)
            } catch (e: Exception) {
                DataReportUtils.reportError(e)
            }
            // Set even when registration threw, which stops repeated attempts on every resume.
            observersRegistered = true
        }
    }

    init {
        // Registers with the process lifecycle, so onStart/onStop track the whole app going to
        // foreground or background, not a single screen.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    var calendarSyncEnabled: Boolean = SharedPrefUtils.isCalendarSyncEnabled()
        private set

    fun markSyncPending() {
        syncPending = true
    }

    /** Requests a sync now; the pending one is then done. */
    fun startSync() {
        syncPending = false
        CalendarSyncUtils.requestSync()
    }

    /**
     * Returns the state that took effect now; false means either disabled or a permission request
     * is still pending.
     */
    fun enableSync(activity: BaseActivity, enable: Boolean): Boolean {
        if (!enable) {
            setCalendarSyncEnabled(enable)
            return enable
        }
        if (EventManagerLocal.hasCalendarPermission(activity)) {
            // Permission already granted
            setCalendarSyncEnabled(enable)
            return enable
        }

        // Request permission now
        activity.requestAppPermissions(PermissionsActivity.PERMISSIONS_CALENDAR, object : PermissionCallback {
            override fun onDenied(): Boolean {
                DialogUtils.builder(activity)
                    .setTitle(R.string.calendar_grant_title)
                    .setMessage(R.string.calendar_grant_desc)
                    .setPositiveButton(R.string.general_grant)
                    .setDialogListener(object : DialogHelper.DialogListener() {
                        override fun onButtonClick(
                            dialog: AppCompatDialog,
                            viewHolder: ViewHelperHolder,
                            buttonId: Int
                        ) {
                            // Button id 0 is the positive "grant" button; it opens system settings
                            // because the runtime prompt will no longer be shown.
                            if (buttonId == 0) {
                                ActivityIntents.openPermissionSettings(
                                    activity, R.string.calendar_grant_desc)
                            }
                        }
                    })
                    .show()

                // Returning true tells the permission helper this dialog replaces its default
                // handling.
                return true
            }

            override fun onResult(
                result: MutableMap<String, Boolean>,
                allow: Boolean,
                never: Boolean
            ) {
                if (allow) {
                    // On grant the setting is changed through the settings screen rather than by
                    // calling setCalendarSyncEnabled directly.
                    BaseSettingsActivity.updateSetting("calendar_sync_enable", true)
                }
            }

            override fun onCancel() {
            }
        })
        return false
    }

    fun setCalendarSyncEnabled(enabled: Boolean) {
        SharedPrefUtils.setCalendarSyncEnabled(enabled)
        calendarSyncEnabled = enabled
        // A sync is requested on both enable and disable so the stored state is applied
        // immediately.
        CalendarSyncUtils.requestSync()
    }

    fun unregisterObservers() {
        if (observersRegistered) {
            try {
                // Removes the observer from all three URIs at once; the flag is left unchanged.
                application.contentResolver.unregisterContentObserver(changeObserver)
            } catch (e: Exception) {
                DataReportUtils.reportError(e)
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        unregisterObservers()
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        // Fetch data when app opens from background
        if (lastForeground == false) {
            DataReportUtils.logEvent("appopen_from_background")
            ActivityTracker.setPendingAdCheck(true)
            ICloudManager.sync(false, true)
        }
        lastForeground = true

        foreground = true
        started = true
        // Clearing the flag before requesting the sync prevents a second request if onStart runs
        // again.
        if (syncPending) {
            syncPending = false
            CalendarSyncUtils.requestSync()
        }
        if (changePending) {
            changePending = false
            // firstStart is passed through so the first refresh after launch can be treated as an
            // initial load.
            EventManagerLocal.refreshLocalEvents(application, firstStart = firstStart)
        }
        DataReportUtils.startOpenInterval()

        MainApplication.instance?.getSharedState()?.onForeground()
        MainApplication.instance?.onForegroundStart()
        // Skipped on launch so only later starts count as returning from background.
        if (!firstStart) {
            MainApplication.instance?.onReturnFromBackground()
        }
        firstStart = false
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        lastForeground = false

        foreground = false
        started = false
        // Changes seen while in the foreground are flushed once on leaving it.
        if (syncPending) {
            syncPending = false
            CalendarSyncUtils.requestSync()
        }
        // Periodic refreshers for remote accounts are stopped so no timers run while the app is in
        // the background.
        GoogleManager.stopAutoRefresh()
        GoogleTaskManager.stopAutoRefresh()
        OutlookManager.stopTimer()
        EventManagerIcs.stopTimer()

        WidgetUtils.notifyWidgetUpdate()
        MainApplication.instance?.getSharedState()?.onBackground()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        registerObservers()
        // Runs on every resume with firstStart = true, independent of changePending.
        EventManagerLocal.refreshLocalEvents(application, firstStart = true)
    }

    class CalendarChangeObserver(val owner: CalendarSyncManager, handler: Handler?) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)

            // Only marks work; the refresh and sync happen on the next onStart, so changes made
            // while backgrounded are handled when the app returns.
            owner.changePending = true
            owner.syncPending = true
        }
    }

    companion object {
        /**
         * Tri-state: null before any start, then true/false after each start/stop.
         */
        private var lastForeground: Boolean? = null

        private var foreground: Boolean = false

        val isForeground: Boolean
            get() = foreground
    }
}
