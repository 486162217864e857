package com.ralrazo.aurora.drivesync.base;

/**
 * Remote record linking a sync id to its resource file id and update time.
 */
public interface ResDriveSyncInfo {
    String getSyncId();

    String getResDriveFileId();

    long getUpdateTime();
}
