package com.ralrazo.aurora.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The field order in writeToParcel must match the read order in the creator.
 */
data class DefaultCalendarAccountModel(
    val name: String,
    var groupId: String
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(groupId)
    }

    class DefaultCalendarAccountModelCreator: Parcelable.Creator<DefaultCalendarAccountModel> {
        override fun createFromParcel(parcel: Parcel): DefaultCalendarAccountModel {
            // Both strings are force-unwrapped, so a parcel that holds a null for either field
            // throws on read.
            return DefaultCalendarAccountModel(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<DefaultCalendarAccountModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = DefaultCalendarAccountModelCreator()
    }
}
