package com.ralrazo.aurora.database.contact.data

import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.provider.ContactsContract
import app.astro.AlternateCalendarFormatter
import app.calendar.date.CalendarDates
import app.calendar.date.CalendarDates.setDateFields
import app.calendar.date.CalendarPool
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.database.contact.ContactManager
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.CalendarValues
import com.ralrazo.aurora.database.event.sync.EventSyncConverter
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.utils.SharedPrefUtils

class ContactData(
    val _ID: String,
    var contactDbId: Long,
    var lookupKey: String,
    var displayName: String,
    var photoThumbnailUri: String?,
    var type: Int,
    var label: String,
    var yearMonthDay: CalendarValues?,
    var monthDay: CalendarValues?,
    var lastUpdateTimestamp: Long
) : Parcelable {
    val syncId = _ID

    @Transient
    var eventBeanConvert: EventBean? = null

    var contactExtra: ContactExtra? = null

    /**
     * Lazily converts and caches the EventBean; the cache is reset only by updateData, so direct
     * writes to the fields leave a stale conversion.
     */
    fun convertEventBean(): EventBean {
        if (eventBeanConvert == null) {
            eventBeanConvert = EventSyncConverter.instance.convertContactToEventBean(this)
        }
        return eventBeanConvert!!
    }

    val contactUri: Uri
        get() {
            return ContactsContract.Contacts.getLookupUri(contactDbId, lookupKey)
        }

    /**
     * The fallback context is read but never used; the result is always displayName.
     */
    fun getNameFormat(context: Context? = null): CharSequence {
        if (context == null) {
            MainApplication.appContext
        }
        return displayName
    }


    /**
     * Returns an empty string when context, year or fromYear is missing, or when fromYear falls
     * before the stored year. Example: stored 1990 with fromYear in 2024 gives 34; birthdays use
     * the age string, other types pick year or years by whether the count is above 1.
     */
    fun getAge(context: Context?, fromYear: Long?): String {
        val date = yearMonthDay
        if (context != null && date != null && fromYear != null) {
            val result = CalendarDates.getYear(fromYear) - date.year
            if (result >= 0) {
                return if (type == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
                    context.getString(
                        R.string.birthday_contact_age,
                        result
                    )
                } else if (result > 1) {
                    context.getString(
                        R.string.birthday_contact_years,
                        result
                    )
                } else {
                    context.getString(
                        R.string.birthday_contact_year,
                        result
                    )
                }
            }
        }

        return ""
    }

    /**
     * Prefers the full date; throws if both yearMonthDay and monthDay are null.
     */
    fun getStartTime(): Long {
        return (yearMonthDay ?: monthDay!!).toTimeMills(false)
    }

    /**
     * Returns an empty string when no context is available from either the argument or the
     * application.
     */
    fun getTypeLabel(context: Context? = null): CharSequence {
        val ctx = context ?: MainApplication.appContext
        return ctx?.let {
            ContactsContract.CommonDataKinds.Event.getTypeLabel(it.resources, type, label)
        } ?: ""
    }

    /**
     * Copies every field except _ID/syncId and contactExtra, then clears the cached EventBean so
     * the next convertEventBean rebuilds it from the new values.
     */
    fun updateData(contactData: ContactData) {
        contactDbId = contactData.contactDbId
        lookupKey = contactData.lookupKey
        displayName = contactData.displayName
        photoThumbnailUri = contactData.photoThumbnailUri
        type = contactData.type
        label = contactData.label
        yearMonthDay = contactData.yearMonthDay
        monthDay = contactData.monthDay
        lastUpdateTimestamp = contactData.lastUpdateTimestamp
        eventBeanConvert = null
    }

    /**
     * True for anniversaries as well as birthdays.
     */
    val isBirthday: Boolean
        get() {
        return type == ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY || type == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY
    }


    /**
     * Identity rests only on syncId, so two instances with different names or dates but the same
     * _ID are equal and hash alike; this keeps set and map lookups stable across updateData.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ContactData
        if (syncId != other.syncId) return false
        return true
    }

    override fun hashCode(): Int {
        return syncId.hashCode()
    }

    override fun toString(): String {
        return "ContactData(_ID='$_ID', contactDbId=$contactDbId, lookupKey='$lookupKey', displayName='$displayName', photoThumbnailUri=$photoThumbnailUri, type=$type, label='$label', yearMonthDay=$yearMonthDay, monthDay=$monthDay, lastUpdateTimestamp=$lastUpdateTimestamp, syncId='$syncId', contactExtra=$contactExtra, eventBeanConvert=$eventBeanConvert)"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here must match the read order in ContactDataCreator exactly, because parcels
     * carry no field names; contactExtra and eventBeanConvert are never written, so they are null
     * after unparceling.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(_ID)
            writeLong(contactDbId)
            writeString(lookupKey)
            writeString(displayName)
            writeString(photoThumbnailUri)
            writeInt(type)
            writeString(label)
            // Presence flag before each optional date
            if (yearMonthDay == null) {
                writeInt(0)
            } else {
                writeInt(1)
                yearMonthDay?.writeToParcel(dest, flags)
            }
            if (monthDay == null) {
                writeInt(0)
            } else {
                writeInt(1)
                monthDay?.writeToParcel(dest, flags)
            }
            writeLong(lastUpdateTimestamp)
        }
    }

    companion object ContactDataUtils {
        @JvmField
        val CREATOR: Parcelable.Creator<ContactData> = ContactDataCreator()

        private const val CONTACT_GROUP = "@ContactGroup"

        /**
         * Loaded once from preferences when the companion initializes; setContactGroupColor
         * changes only this in-memory value.
         */
        private var CONTACT_GROUP_COLOR =
            SharedPrefUtils.getGroupColorPref() ?: "#FF6259"

        fun getContactGroup(): String {
            return CONTACT_GROUP
        }

        fun getContactGroupColor(): String {
            return CONTACT_GROUP_COLOR
        }

        fun setContactGroupColor(groupColor: String) {
            CONTACT_GROUP_COLOR = groupColor
        }

        /**
         * A null contact, or one whose syncId ContactManager no longer finds, counts as missing.
         */
        fun isContactMissing(contact: ContactData?): Boolean {
            return contact == null || ContactManager.getContactData(contact.syncId) == null
        }

        /**
         * Builds the date text, then appends the alternate calendar text in parentheses when a
         * calendar type above 0 is set; with neither date the main text is empty, leaving a
         * leading space.
         */
        fun ContactData.getDateText(context: Context): String {
            val date = yearMonthDay
            // The borrowed calendar goes back to the pool when the use block ends.
            return CalendarPool.instance.borrow()
                .use {
                    val calendar = it.calendar
                    var dateText = ""
                    var yearInDate = false

                    val calendarFormatter = AlternateCalendarFormatter
                    val altCalendarEnabled = calendarFormatter.getCalendarType() > 0
                    var alternateCalendarText = ""
                    if (date != null) {
                        yearInDate = true
                        calendar.setDateFields(date.year, date.month, date.day)
                        dateText = DateFormatUtils.formatDateTime(
                            context,
                            calendar.timeInMillis,
                            force0Pad = true,
                            showWeekDay = true
                        )
                    } else {
                        val monthDate = monthDay
                        if (monthDate != null) {
                            // No year known, only month and day are set
                            calendar.setDateFields(-1, monthDate.month, monthDate.day)
                            dateText = DateFormatUtils.formatDateTime(
                                context,
                                calendar.timeInMillis,
                                force0Pad = true,
                                showWeekDay = true
                            )
                        }
                    }
                    if (altCalendarEnabled) {
                        alternateCalendarText = "(${
                            calendarFormatter.formatCalendarFull(
                                com.ralrazo.aurora.calendarview.Calendar(
                                    calendar
                                ), yearInDate, true, true, false
                            )
                        })"
                    }

                    "$dateText $alternateCalendarText"
                }
        }
    }

    class ContactDataCreator : Parcelable.Creator<ContactData> {
        override fun createFromParcel(parcel: Parcel): ContactData {
            return parcel.run {
                // Arguments are read in the same order writeToParcel wrote them. Each date is
                // preceded by a presence int, 0 meaning null; any other value means a
                // CalendarValues follows.
                ContactData(
                    readString()!!,
                    readLong(),
                    readString()!!,
                    readString()!!,
                    readString(),
                    readInt(),
                    readString()!!,
                    if (readInt() == 0) null else CalendarValues.CREATOR.createFromParcel(parcel),
                    if (readInt() == 0) null else CalendarValues.CREATOR.createFromParcel(parcel),
                    readLong()
                )
            }
        }

        override fun newArray(size: Int): Array<ContactData?> = arrayOfNulls(size)

    }
}
