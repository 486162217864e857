package com.ralrazo.aurora.database.icloud

import com.ralrazo.aurora.utils.ThreadPoolManager

/**
 * Start-up and foreground entry to iCloud sync. The accounts, their sync locks and the sync itself
 * live in ICloudCalendarHelper; this only decides when a sync runs.
 */
object ICloudManager {

    /**
     * forceSync syncs every account now; otherwise hourlySync syncs accounts not synced for an
     * hour, and neither syncs accounts not synced for a day. Runs off the main thread.
     */
    fun sync(forceSync: Boolean = false, hourlySync: Boolean = false) {
        ThreadPoolManager.getCachePool().execute {
            ICloudCalendarHelper.syncAllAccounts(forceSync, hourlySync)
        }
    }

    /**
     * Each launch (the splash screen) checks the daily rule; other screens opening check the
     * hourly rule.
     */
    fun autoSync(isSplash: Boolean) {
        sync(false, !isSplash)
    }
}
