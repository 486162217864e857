package com.ralrazo.aurora.database.event.model

import android.os.Parcel
import android.os.Parcelable

/**
 * List of attendee email addresses, defaulting to empty.
 */
data class EventAttendees(
    val emails: ArrayList<String> = ArrayList()
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EventAttendees> {
            // writeStringList always writes a list here, so the non-null assertion holds for
            // parcels written by this class.
            override fun createFromParcel(parcel: Parcel): EventAttendees {
                return EventAttendees(
                    parcel.createStringArrayList()!!
                )
            }

            override fun newArray(size: Int): Array<EventAttendees?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(emails)
    }

}
