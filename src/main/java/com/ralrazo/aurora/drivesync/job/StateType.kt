package com.ralrazo.aurora.drivesync.job

/**
 * Ordinals are used as state map keys, so order matters.
 */
enum class StateType { CONFIG, MISSION_EVENT, MISSION_TASK, MISSION_MEMO, SYNC_COUNT }
