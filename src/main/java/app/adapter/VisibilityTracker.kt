package app.adapter

/**
 * Collects per-key visibility changes between summaries and reduces them to one result.
 */
class VisibilityTracker {
    private val changes = mutableMapOf<Any, VisibilityChange>()

    data class VisibilityChange(
        val wasVisible: Boolean,
        var isVisible: Boolean
    )

    fun recordChange(key: Any, wasVisible: Boolean, isVisible: Boolean) {
        putChange(key, wasVisible, isVisible)
    }

    fun putChange(key: Any, wasVisible: Boolean, isVisible: Boolean) {
        // A repeated key keeps its first wasVisible and only updates isVisible, so a key that
        // leaves and returns nets out to no change.
        changes[key]?.let { it.isVisible = isVisible } ?: let {
            changes[key] = VisibilityChange(wasVisible, isVisible)
        }
    }

    /**
     * Returns null when nothing entered or left; the record is cleared on every call, so each
     * summary covers changes since the last one.
     */
    fun summarize(): VisibilitySummary? {
        val leaveCount = changes.values.count { it.wasVisible && !it.isVisible }
        val enterCount = changes.values.count { !it.wasVisible && it.isVisible }
        val result = when {
            leaveCount == 0 && enterCount == 0 -> null
            leaveCount == 1 && enterCount == 0 -> VisibilitySummary.Hidden
            leaveCount == 0 && enterCount == 1 -> VisibilitySummary.Visible
            enterCount == 0 -> VisibilitySummary.HiddenCount(leaveCount)
            leaveCount == 0 -> VisibilitySummary.VisibleCount(enterCount)
            else -> VisibilitySummary.Mixed(leaveCount, enterCount)
        }
        changes.clear()
        return result
    }
}
