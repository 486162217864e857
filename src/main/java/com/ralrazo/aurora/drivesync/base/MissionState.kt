package com.ralrazo.aurora.drivesync.base

/**
 * Holds progress and results for one remote pack. Fields are mutable and have no synchronization.
 */
class MissionState(
    val remoteTaskPack: PackDriveInfo,
) {
    val keys = HashSet<String>()
    var progress = 0
    var total = 0
    var finished = false
    var items: List<*>? = null
    var pendingItems: List<*>? = null
    var resultItems: ArrayList<*>? = null
    var statusText: String? = null
    var errors: List<*>? = null
    var logs: ArrayList<*>? = null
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
