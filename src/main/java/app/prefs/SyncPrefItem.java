package app.prefs;

import app.drivesync.merge.DriveSyncMerger;

import com.ralrazo.aurora.drivesync.base.SyncItem;

/**
 * Sync item backed by a preference entry that can be merged through DriveSyncMerger.Updatable.
 */
public interface SyncPrefItem extends SyncItem, DriveSyncMerger.Updatable {
    int getItemType();

    String getPrefKey();

    void setPrefValue(Object value);

    void setUpdateTime(long updateTime);
}
