package app.calendar.model

/**
 * A data class, so equals and hashCode include the mutable check flag.
 */
data class TimeZoneModel(val title: String, val zone: String, val offset: Int, val id: String, var check: Boolean)
