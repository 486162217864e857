package com.ralrazo.aurora.drivesync.base;

import java.util.List;

/**
 * A remote pack, identified by pack id, with its file id and a raw list of entries.
 */
public interface PackDriveInfo {
    String getPackId();

    String getDriveFileId();

    void setDriveFileId(String driveFileId);

    List getInfoList();

    void setInfoList(List list);
}
