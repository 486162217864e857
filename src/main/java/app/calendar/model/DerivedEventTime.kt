package app.calendar.model

/** The first event row of a day, drawn with the day's date header. */
class DerivedEventTime(eventInfo: EventInfo, offsetMillis: Long) : EventTimeModel(eventInfo, offsetMillis)
