package app.calendar.model

/**
 * One row of the pro benefit table: its title and whether the free and the pro version have it.
 */
data class BenefitItem(
    val titleRes: Int,
    val isUnlocked: Boolean,
    val isProUnlocked: Boolean
)
