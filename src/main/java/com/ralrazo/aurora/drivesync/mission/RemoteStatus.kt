package com.ralrazo.aurora.drivesync.mission

object RemoteStatus {
    /**
     * Stored as RemoteInfo.status: 0 is active, 1 is deleted.
     */
    const val STATUS_ACTIVE = 0
    const val STATUS_DELETE = 1
}
