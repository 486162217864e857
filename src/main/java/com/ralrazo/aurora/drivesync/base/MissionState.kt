package com.ralrazo.aurora.drivesync.base

/**
 * Holds progress and results for one remote pack. Fields are mutable and have no synchronization.
 */
class MissionState(
    val remotePack: PackDriveInfo,
) {
    val keys = HashSet<String>()
    var progress = 0
    var total = 0
    var finished = false
    var items: List<Pair2<ResDriveSyncInfo, ResSyncItem?>>? = null
    var pendingItems: List<ResSyncItem>? = null
    var resultItems: ArrayList<ResSyncItem>? = null
    var statusText: String? = null
    var errors: List<ResDriveSyncInfo>? = null
    var logs: ArrayList<ResSyncItem>? = null
    var error: Throwable? = null

    /**
     * A null key is ignored, and a repeated key is stored only once.
     */
    fun addKey(key: String?) {
        if (key != null) {
            keys.add(key)
        }
    }

    companion object
}
