package com.ralrazo.aurora.drivesync.mission

/**
 * Selects which kind of record a mission syncs.
 */
enum class MissionType {
    EVENT, TASK, MEMO
}
