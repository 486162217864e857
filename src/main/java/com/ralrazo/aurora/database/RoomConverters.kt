/*
 * Converts the nested objects of the database entities to JSON text and back, using three
 * serializers. The app's own model types go through one plain Gson instance, with the shared
 * `parse` helper for reading. Diary bodies use a separate Gson that writes each body with its
 * runtime class and reads it back by its "type" tag. The Google API model classes use the API
 * client's JSON factory, and Google `DateTime` values use RFC 3339 text. On the read side, blank
 * or unparseable text becomes null, or an empty default where the return type is non-null.
 */
package com.ralrazo.aurora.database

import com.google.api.client.json.gson.GsonFactory
import com.google.api.client.util.DateTime
import com.google.api.services.calendar.model.ConferenceData
import com.google.api.services.calendar.model.Event
import com.google.api.services.calendar.model.EventAttachment
import com.google.api.services.calendar.model.EventAttendee
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralrazo.aurora.database.event.model.AppSpecialInfo
import com.ralrazo.aurora.database.event.model.CountDownReminders
import com.ralrazo.aurora.database.event.model.EventAttachments
import com.ralrazo.aurora.database.event.model.EventAttendees
import com.ralrazo.aurora.database.event.model.EventDateTime
import com.ralrazo.aurora.database.event.model.EventDoneInfo
import com.ralrazo.aurora.database.event.model.EventReminders
import com.ralrazo.aurora.database.event.model.EventRepeat
import com.ralrazo.aurora.database.task.data.SubTask

/**
 * The type converters of the Room tables: every nested object is stored as its JSON text. A null
 * object is stored as SQL NULL, and text that does not parse reads back as null.
 */
class RoomConverters {
    /**
     * One instance serves both `toJson` and `parse` for every app model type converted here.
     */
    private val gson = Gson()
    /**
     * The Google client's factory reads and writes the key-annotated fields of the API model
     * classes, which plain Gson reflection would not map the same way.
     */
    private val googleJson = GsonFactory.getDefaultInstance()

    /**
     * Gson serializes the value's runtime class by reflection.
     */
    fun toJson(value: Any?): String? = value?.let { gson.toJson(it) }

    /**
     * `inline` and `reified` let the TypeToken capture the full generic type. For example,
     * `ArrayList<SubTask>` is captured as such rather than as a raw list, so the elements come
     * back as `SubTask`.
     */
    private inline fun <reified T> parse(value: String?): T? {
        // The literal text "null" is treated like blank text and returns null without calling
        // Gson.
        if (value.isNullOrBlank() || value == "null") return null
        return try {
            gson.fromJson<T>(value, object : TypeToken<T>() {}.type)
        } catch (e: Exception) {
            // Malformed JSON or a field type mismatch yields null instead of throwing out of the
            // entity read.
            null
        }
    }

    // EventBean

    fun fromEventDateTime(value: EventDateTime?): String? = value?.toJson()

    /**
     * The text written by `EventDateTime.toJson` is read back here by Gson, so that text must stay
     * Gson-readable JSON for `EventDateTime`.
     */
    fun toEventDateTime(value: String?): EventDateTime? = parse(value)

    fun fromEventRepeat(value: EventRepeat?): String? = toJson(value)

    fun toEventRepeat(value: String?): EventRepeat? = parse(value)

    fun fromEventReminders(value: EventReminders?): String? = toJson(value)

    fun toEventReminders(value: String?): EventReminders? = parse(value)

    fun fromCountDownReminders(value: CountDownReminders?): String? = toJson(value)

    fun toCountDownReminders(value: String?): CountDownReminders? = parse(value)

    fun fromDoneInfo(value: EventDoneInfo?): String? = toJson(value)

    fun toDoneInfo(value: String?): EventDoneInfo? = parse(value)

    fun fromAttachments(value: EventAttachments?): String? = toJson(value)

    fun toAttachments(value: String?): EventAttachments? = parse(value)

    fun fromAttendees(value: EventAttendees?): String? = toJson(value)

    /** A missing attendee list reads as an empty one, like the column's default. */
    fun toAttendees(value: String?): EventAttendees = parse(value) ?: EventAttendees()

    // table_memo: the body blocks keep their own fields and are read back by their "type" tag

    private val memoGson: Gson by lazy {
        // Built lazily, on the first conversion of a diary body list. The serializer writes each
        // body as its runtime class so that subclass fields are kept. Writing with the `DiaryBody`
        // type would keep only the base fields.
        com.google.gson.GsonBuilder()
            .registerTypeAdapter(diary.DiaryBody::class.java, com.google.gson.JsonSerializer<diary.DiaryBody> { body, _, context ->
                context.serialize(body, body.javaClass)
            })
            .registerTypeAdapter(diary.DiaryBody::class.java, com.google.gson.JsonDeserializer<diary.DiaryBody> { json, _, context ->
                val bodyClass = when (json.asJsonObject.get("type")?.asString) {
                    "image" -> com.ralrazo.aurora.editor.entry.DiaryBodyImage::class.java
                    "audio" -> com.ralrazo.aurora.editor.entry.DiaryBodyAudio::class.java
                    else -> com.ralrazo.aurora.editor.entry.DiaryBodyText::class.java
                }
                // The body is deserialized as the concrete class, and the adapter is registered
                // for exactly `DiaryBody`, so this deserializer is not entered again.
                context.deserialize(json, bodyClass)
            })
            .create()
    }

    /**
     * The list type names `DiaryBody` as the element type, so each element goes through the custom
     * serializer above.
     */
    fun fromBodyList(value: List<diary.DiaryBody>?): String? =
        value?.let { memoGson.toJson(it, object : TypeToken<List<diary.DiaryBody>>() {}.type) }

    fun toBodyList(value: String?): ArrayList<diary.DiaryBody>? {
        // Applies the same blank, "null" and failure rules as `parse`, but with `memoGson`.
        if (value.isNullOrBlank() || value == "null") return null
        return try {
            memoGson.fromJson(value, object : TypeToken<ArrayList<diary.DiaryBody>>() {}.type)
        } catch (e: Exception) {
            null
        }
    }

    // TaskBean, ContactExtra

    fun fromSubTaskList(value: List<SubTask>?): String? = toJson(value)

    /**
     * Missing or unreadable text yields an empty mutable list, so callers never get null subtasks.
     */
    fun toSubTaskList(value: String?): ArrayList<SubTask> = parse(value) ?: ArrayList()

    fun fromAppSpecialInfo(value: AppSpecialInfo?): String? = toJson(value)

    /**
     * Only null is handled here; blank text is passed on to `AppSpecialInfo.parse`.
     */
    fun toAppSpecialInfo(value: String?): AppSpecialInfo? = value?.let { AppSpecialInfo.parse(it) }

    fun fromEventAttachments(value: EventAttachments?): String? = toJson(value)

    fun toEventAttachments(value: String?): EventAttachments? = parse(value)

    // The names the sync copies (SyncEventBean, SyncTaskBean) and EventIcsGroup use

    fun remindersToString(value: EventReminders?): String? = toJson(value)

    fun stringToReminders(value: String?): EventReminders? = parse(value)

    fun repeatToString(value: EventRepeat?): String? = toJson(value)

    fun stringToRepeat(value: String?): EventRepeat? = parse(value)

    /**
     * A null value is written as "". Reading "" back through `stringToDoneInfo` returns null,
     * because `parse` treats blank text as null.
     */
    fun doneInfoToString(value: EventDoneInfo?): String = toJson(value) ?: ""

    fun stringToDoneInfo(value: String?): EventDoneInfo? = parse(value)

    fun countDownRemindersToString(value: CountDownReminders?): String? = toJson(value)

    fun stringToCountDownReminders(value: String?): CountDownReminders? = parse(value)

    fun eventAttachmentsToString(value: EventAttachments?): String? = toJson(value)

    fun stringToEventAttachments(value: String?): EventAttachments? = parse(value)

    fun attachmentsToJson(value: EventAttachments?): String? = toJson(value)

    fun attachmentsFromJson(value: String?): EventAttachments? = parse(value)

    // GoogleEvent: the Google API's own model classes, written with the API's JSON factory

    private fun googleToString(value: Any?): String? = value?.let { googleJson.toString(it) }

    private fun <T> googleFromString(value: String?, type: Class<T>): T? {
        // Unlike `parse`, the text "null" gets no special case and is handed to the factory.
        if (value.isNullOrBlank()) return null
        return try {
            googleJson.fromString(value, type)
        } catch (e: Exception) {
            null
        }
    }

    private fun <T> googleListFromString(value: String?, type: Class<T>): List<T>? {
        if (value.isNullOrBlank()) return null
        return try {
            val result = ArrayList<T>()
            // `parseArray` fills `result` in place. If it throws, the partly filled list is
            // dropped and null is returned.
            googleJson.createJsonParser(value).parseArray(result, type)
            result
        } catch (e: Exception) {
            null
        }
    }

    /**
     * A list is written as a JSON array, which `googleListFromString` reads back element by
     * element as the given class.
     */
    fun attachmentListToString(value: List<EventAttachment>?): String? = googleToString(value)

    fun stringToAttachmentList(value: String?): List<EventAttachment>? =
        googleListFromString(value, EventAttachment::class.java)

    fun attendeeListToString(value: List<EventAttendee>?): String? = googleToString(value)

    fun stringToAttendeeList(value: String?): List<EventAttendee>? =
        googleListFromString(value, EventAttendee::class.java)

    fun conferenceDataToString(value: ConferenceData?): String? = googleToString(value)

    fun stringToConferenceData(value: String?): ConferenceData? =
        googleFromString(value, ConferenceData::class.java)

    /**
     * Paired with `stringToDateTime`, which parses the same RFC 3339 form and returns null for
     * text it cannot read.
     */
    fun dateTimeToString(value: DateTime?): String? = value?.toStringRfc3339()

    fun stringToDateTime(value: String?): DateTime? {
        if (value.isNullOrBlank()) return null
        return try {
            DateTime.parseRfc3339(value)
        } catch (e: Exception) {
            null
        }
    }

    fun creatorToString(value: Event.Creator?): String? = googleToString(value)

    fun stringToCreator(value: String?): Event.Creator? = googleFromString(value, Event.Creator::class.java)

    fun eventDateTimeToString(value: com.google.api.services.calendar.model.EventDateTime?): String? =
        googleToString(value)

    /**
     * This is the Google API's `EventDateTime`, separate from the app's `EventDateTime` handled by
     * `toEventDateTime`.
     */
    fun stringToEventDateTime(value: String?): com.google.api.services.calendar.model.EventDateTime? =
        googleFromString(value, com.google.api.services.calendar.model.EventDateTime::class.java)

    fun extendedPropertiesToString(value: Event.ExtendedProperties?): String? = googleToString(value)

    fun stringToExtendedProperties(value: String?): Event.ExtendedProperties? =
        googleFromString(value, Event.ExtendedProperties::class.java)

    fun gadgetToString(value: Event.Gadget?): String? = googleToString(value)

    fun stringToGadget(value: String?): Event.Gadget? = googleFromString(value, Event.Gadget::class.java)

    fun organizerToString(value: Event.Organizer?): String? = googleToString(value)

    fun stringToOrganizer(value: String?): Event.Organizer? = googleFromString(value, Event.Organizer::class.java)

    /**
     * Overloads `remindersToString(EventReminders?)` by parameter type. The reading side needs a
     * distinct name, because both readers take a `String?` and could differ only in return type.
     */
    fun remindersToString(value: Event.Reminders?): String? = googleToString(value)

    fun stringToGoogleReminders(value: String?): Event.Reminders? =
        googleFromString(value, Event.Reminders::class.java)

    fun sourceToString(value: Event.Source?): String? = googleToString(value)

    fun stringToSource(value: String?): Event.Source? = googleFromString(value, Event.Source::class.java)

    fun stringListToString(value: List<String>?): String? = toJson(value)

    /**
     * Uses the app's Gson rather than the Google factory, since the elements are plain strings.
     */
    fun stringToStringList(value: String?): List<String>? = parse(value)

    // GoogleTask and GoogleCalendar

    fun taskLinksToString(value: List<com.google.api.services.tasks.model.Task.Links>?): String? = googleToString(value)

    /**
     * The parsed list is copied with `toMutableList` to match the mutable return type.
     */
    fun stringToTaskLinks(value: String?): MutableList<com.google.api.services.tasks.model.Task.Links>? =
        googleListFromString(value, com.google.api.services.tasks.model.Task.Links::class.java)?.toMutableList()

    fun conferencePropertiesToString(value: com.google.api.services.calendar.model.ConferenceProperties?): String? =
        googleToString(value)

    fun stringToConferenceProperties(value: String?): com.google.api.services.calendar.model.ConferenceProperties? =
        googleFromString(value, com.google.api.services.calendar.model.ConferenceProperties::class.java)

    fun eventReminderListToString(value: List<com.google.api.services.calendar.model.EventReminder>?): String? =
        googleToString(value)

    fun stringToEventReminderList(value: String?): List<com.google.api.services.calendar.model.EventReminder>? =
        googleListFromString(value, com.google.api.services.calendar.model.EventReminder::class.java)

    fun notificationSettingsToString(value: com.google.api.services.calendar.model.CalendarListEntry.NotificationSettings?): String? =
        googleToString(value)

    fun stringToNotificationSettings(value: String?): com.google.api.services.calendar.model.CalendarListEntry.NotificationSettings? =
        googleFromString(value, com.google.api.services.calendar.model.CalendarListEntry.NotificationSettings::class.java)
}
