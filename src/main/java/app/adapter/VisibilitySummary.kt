package app.adapter

/**
 * What the drawer's calendar filters changed since the last summary: one calendar hidden or
 * shown, several hidden or shown, or some of each.
 */
sealed class VisibilitySummary {
    object Hidden : VisibilitySummary()
    object Visible : VisibilitySummary()
    class HiddenCount(val count: Int) : VisibilitySummary()
    class VisibleCount(val count: Int) : VisibilitySummary()
    class Mixed(val hiddenCount: Int, val visibleCount: Int) : VisibilitySummary()
}
