package com.ralrazo.aurora.database.caldav

import android.os.Parcel
import android.os.Parcelable

import intent.AppLogger

class ICloudCalendarSkeleton(
    val displayName: String, val downloadUrl: String,
    val calendarColor: String, val calendarOrder: String,
    val ctag: String, val resourceType: String? = null,
    val resourceHref: String? = null, val resourceLastCheck: Long? = null
): Parcelable {
    init {
        AppLogger.log("ICloudManager", "resourceType", "displayName = $displayName")
        AppLogger.log("ICloudManager", "resourceType", "resourceType = $resourceType")
        AppLogger.log("ICloudManager", "resourceType", "resourceHref = $resourceHref")
    }


    override fun describeContents(): Int {
        return 0
    }

    fun isSubscribed(): Boolean {
        // Subscribed requires a type naming both "collection" and "subscribed" plus a non-blank
        // href; a null type is never subscribed.
        val type = resourceType ?: return false
        return type.contains("collection") && type.contains("subscribed") &&
                !resourceHref.isNullOrBlank()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(displayName)
        writeString(downloadUrl)
        writeString(calendarColor)
        writeString(calendarOrder)
        writeString(ctag)
        writeString(resourceType)
        writeString(resourceHref)
        // The nullable Long is written as an int flag (0 absent, 1 present) followed by the value
        // only when present; createFromParcel reads the flag first, so both sides must keep this
        // shape.
        if (resourceLastCheck == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeLong(resourceLastCheck)
        }
    }

    class SkeletonCreator: Parcelable.Creator<ICloudCalendarSkeleton> {
        override fun createFromParcel(parcel: Parcel): ICloudCalendarSkeleton {
            // Fields are read in exactly the order writeToParcel writes them; the first five are
            // non-null and fail fast if a parcel lacks them.
            return ICloudCalendarSkeleton(parcel.readString()!!, parcel.readString()!!,
                parcel.readString()!!, parcel.readString()!!,
                parcel.readString()!!, parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<ICloudCalendarSkeleton?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ICloudCalendarSkeleton> = SkeletonCreator()
    }
}
