package com.ralrazo.aurora.database.caldavbase

import android.os.Parcel
import android.os.Parcelable

class CalendarSkeleton(
    val displayName: String,
    val downloadUrl: String,
    val calendarColor: String,
    val calendarOrder: String,
    val ctag: String,
    val resourceType: String? = null,
    val resourceHref: String? = null,
    val resourceLastCheck: Long? = null,
    val isEditable: Boolean = true
) : Parcelable {
    val isSubscribed: Boolean
        get() {
        // Both "collection" and "subscribed" must appear in resourceType and a non-blank
        // resourceHref must exist; any missing part means not subscribed.
        if (resourceType?.contains("collection") == true
            && resourceType.contains("subscribed")
            && !resourceHref.isNullOrBlank()
        ) {
            return true
        }
        return false
    }
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(displayName)
        dest.writeString(downloadUrl)
        dest.writeString(calendarColor)
        dest.writeString(calendarOrder)
        dest.writeString(ctag)
        dest.writeString(resourceType)
        dest.writeString(resourceHref)
        // A 1/0 flag precedes the optional long so the reader knows whether a long follows; null
        // writes no long.
        dest.writeInt(if (resourceLastCheck != null) 1 else 0)
        if (resourceLastCheck != null) {
            dest.writeLong(resourceLastCheck)
        }
        // Field order here must match createFromParcel exactly, or every later read is shifted.
        dest.writeInt(if (isEditable) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<CalendarSkeleton> {
        override fun createFromParcel(parcel: Parcel): CalendarSkeleton {
            return CalendarSkeleton(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString() ,
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readInt() != 0
                )
        }

        override fun newArray(size: Int): Array<CalendarSkeleton?> {
            return arrayOfNulls(size)
        }
    }
}
