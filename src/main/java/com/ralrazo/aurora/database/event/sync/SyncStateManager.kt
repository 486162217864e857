package com.ralrazo.aurora.database.event.sync

import android.content.Intent
import android.os.Build
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.service.SyncBackService
import db.SyncCallback
import app.calendar.model.BaseResult
import app.drivesync.SyncManager
import java.util.Hashtable

class SyncStateManager(
    var callback: SyncStateListener? = null
) {
    /**
     * Keyed by sync source name; true while that source is syncing. Entries are kept after
     * finishing, set to false.
     */
    val syncStates = Hashtable<String, Boolean>()

    // Callback related
    private val syncCallback = object : SyncCallback {
        override fun onSyncResult(result: BaseResult, name: String) {
            // A blank name does not change the map but still triggers a state update.
            if (name.isNotBlank()) {
                syncStates[name] = false
            }
            updateState()
        }

        override fun onSyncStart(name: String) {
            if (name.isNotBlank()) {
                syncStates[name] = true
            }
            updateState()
        }
    }

    fun updateState() {
        try {
            // Any true entry means the app is syncing.
            callback?.onSyncStateChanged(syncStates.isNotEmpty() && syncStates.values.any { it })
            updateSyncService()
        } catch (e: Exception) {
            DataReportUtils.reportError(e)
        }
    }

    private var serviceRunning: Boolean = false
    var foregroundActive: Boolean = false
        private set

    fun updateSyncService() {
        try {
            // Only on API 34 and above is a service started to cover active syncs.
            if (Build.VERSION.SDK_INT >= 34) {
                val active = hasActiveSync()
                // A service may be started only while in the foreground, but stopping is allowed
                // at any time.
                if (!active || foregroundActive) {
                    val app = MainApplication.instance ?: return
                    val syncServiceIntent = Intent(app, SyncBackService::class.java)
                    // serviceRunning tracks the last start/stop request, so repeated updates with
                    // the same state do nothing.
                    if (serviceRunning != active) {
                        serviceRunning = active
                        if (active) {
                            app.startService(syncServiceIntent)
                        } else {
                            app.stopService(syncServiceIntent)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            DataReportUtils.reportError(e)
        }
    }

    fun hasActiveSync(): Boolean {
        return syncStates.isNotEmpty() && syncStates.values.any { it }
    }

    fun registerSyncCallback() {
        SyncManager.syncLogger = syncCallback
    }

    fun onForeground() {
        foregroundActive = true
        updateSyncService()
        // Refresh of cross-year repeating events runs on every return to the foreground.
        EventDataCenter.refreshEvents(0)
    }

    fun onBackground() {
        foregroundActive = false
    }
}
