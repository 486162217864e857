package app.calendar.model

/**
 * Holds a group name with its color as a hex string.
 */
data class ExportCategoryModel(val groupName: String, val colorHex: String)
