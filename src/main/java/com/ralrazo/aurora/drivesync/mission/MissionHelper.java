package com.ralrazo.aurora.drivesync.mission;

import com.ralrazo.aurora.drivesync.base.MissionHelperBase;
import com.ralrazo.aurora.drivesync.base.ResSyncItem;
import com.ralrazo.aurora.drivesync.base.RemoteMissionHandler;
import com.lorberio.libsync.GoogleDriveClient;

/**
 * Adds no behaviour of its own; it only fixes the generic item and file metadata types on top of
 * the base helper.
 */
public class MissionHelper<LI extends ResSyncItem, FileMeta> extends MissionHelperBase {

    public MissionHelper(RemoteMissionHandler missionHandler, GoogleDriveClient driveClient) {
        super(missionHandler, driveClient);

    }
}
