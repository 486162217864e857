package com.ralrazo.aurora.database.event.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A countdown event's repeating reminder: at hour:minute on each day that repeat gives.
 */
class ReminderRepeat(
    var hour: Int,
    var minute: Int,
    var repeat: EventRepeat,
) : Parcelable {

    override fun describeContents(): Int = 0

    /** hour, minute, then the repeat; CREATOR reads them in the same order. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(hour)
        dest.writeInt(minute)
        repeat.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ReminderRepeat> {
            override fun createFromParcel(parcel: Parcel): ReminderRepeat {
                val hour = parcel.readInt()
                val minute = parcel.readInt()
                return ReminderRepeat(hour, minute, EventRepeat.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<ReminderRepeat?> = arrayOfNulls(size)
        }
    }
}
