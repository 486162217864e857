package com.ralrazo.aurora.drivesync

/**
 * 执行同步中的步骤
 */
enum class SyncStep {
    /**
     * Step order follows declaration order, so ordinal comparisons depend on this sequence.
     */
    STEP_CONNECT,
    STEP_EVENT_SYNC,
    STEP_TASK_SYNC,
    STEP_MEMO_SYNC,
    STEP_UPDATE,
}
