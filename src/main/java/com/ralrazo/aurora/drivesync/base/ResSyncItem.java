package com.ralrazo.aurora.drivesync.base;

/**
 * A sync item that may carry a resource zip held as a separate remote file.
 */
public interface ResSyncItem extends SyncItem {
    long getDbId();

    void setDbId(long dbId);

    boolean isDeleted();

    boolean getHasBigRes();

    String getResZipFileId();

    void setResZipFileId(String resZipFileId);

    void setNewResZipFileId(String newResZipFileId);

    String getNewResZipFileId();
}
