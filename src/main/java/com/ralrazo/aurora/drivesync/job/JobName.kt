package com.ralrazo.aurora.drivesync.job

enum class JobName {
    QUERY_CONFIG,
    READ_CONFIG,

    DATA_SYNC,
    EVENT_SYNC,
    TASK_SYNC,
    MEMO_SYNC,
    UPDATE_CONFIG;

    /**
     * Short fixed names for each job; renaming one changes the string other code sees.
     */
    fun getJobName(): String {
        return when (this) {
            QUERY_CONFIG -> "qcfg"
            READ_CONFIG -> "rcfg"
            DATA_SYNC -> "datasync"
            TASK_SYNC -> "tasksync"
            EVENT_SYNC -> "eventsync"
            MEMO_SYNC -> "memosync"
            UPDATE_CONFIG -> "ucfg"
        }
    }
}
