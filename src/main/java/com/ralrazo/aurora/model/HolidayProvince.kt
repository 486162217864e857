package com.ralrazo.aurora.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import java.util.HashSet

/**
 * Parcelled fields are name, nameResId, code, showDone, in that order, and the creator reads them
 * back in the same order.
 */
class HolidayProvince(
    var name: String,
    @Transient var nameResId: Int = 0,
    val code: String,
    var showDone: Boolean = false,
): Parcelable, Comparable<HolidayProvince> {

    /**
     * Sorted by the stored name, not by the localized string.
     */
    override fun compareTo(other: HolidayProvince): Int {
        return this.name.compareTo(other.name)
    }

    fun setDoneStatus(downloadIds: HashSet<String>) {
        // Matched by the code alone, unlike GoogleHolidayItem, which matches through its id and
        // language.
        showDone = downloadIds.contains(code)
    }

    /**
     * Falls back to the stored name when nameResId can't be resolved, for example 0 from a failed
     * lookup.
     */
    fun getNameString(context: Context): String {
        return try {
            context.getString(nameResId)
        } catch (e: Exception) {
            name
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(nameResId)
        parcel.writeString(code)
        parcel.writeInt(if (showDone) 1 else 0)
    }

    class HolidayProvinceCreator: Parcelable.Creator<HolidayProvince> {
        override fun createFromParcel(parcel: Parcel): HolidayProvince {
            return HolidayProvince(
                name = parcel.readString()!!,
                nameResId = parcel.readInt(),
                code = parcel.readString()!!,
                showDone = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<HolidayProvince?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HolidayProvince> = HolidayProvinceCreator()
    }
}
