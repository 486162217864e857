package com.ralrazo.aurora.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class ShareContentItemBody(
    private val rows: List<SharePreviewRow>,
    private val options: ShareOptions,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(p1: LazyItemScope, p2: Int, p3: Composer, p4: Int) {
        val itemScope: LazyItemScope = p1
        val index: Int = p2
        var compoundKeyHash_ = p4
        // When the caller left the scope bits unset, record whether itemScope changed (4) or
        // stayed the same (2).
        if ((compoundKeyHash_ and 6) == 0) compoundKeyHash_ =
            compoundKeyHash_ or if (p3.changed(itemScope)) 4 else 2
        // The same check for the index, using bits 32 and 16.
        if ((compoundKeyHash_ and 48) == 0) compoundKeyHash_ =
            compoundKeyHash_ or if (p3.changed(index)) 32 else 16
        // Skips only when both arguments are known unchanged (mask 147 equals 146) and the
        // composer allows skipping.
        if ((compoundKeyHash_ and 147) == 146 && p3.skipping) {
            p3.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -632812321,
                compoundKeyHash_,
                -1,
                "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)",
            )
        }
        val row = rows[index]
        // Passes 0 so the row makes its own change checks.
        redrawShareRow(row, options, p3, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
