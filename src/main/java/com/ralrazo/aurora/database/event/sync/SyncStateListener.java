package com.ralrazo.aurora.database.event.sync;

/**
 * Notified whenever the syncing flag flips.
 */
public interface SyncStateListener {
    void onSyncStateChanged(boolean isCurrentlySyncing);
}
