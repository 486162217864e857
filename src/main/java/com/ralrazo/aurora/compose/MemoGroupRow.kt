package com.ralrazo.aurora.compose

import com.ralrazo.aurora.database.memo.MemoGroup

/**
 * With isCreate set, the row stands for a create entry, and group may be null.
 */
data class MemoGroupRow(
    val title: String,
    val count: Int,
    val group: MemoGroup? = null,
    val isCreate: Boolean = false
)
