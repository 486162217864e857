package com.ralrazo.aurora.drivesync.base;

/**
 * An item that can be synced, keyed by its sync id and last update time.
 */
public interface SyncItem {
    String getSyncId();

    long getSyncUpdateTime();
}
