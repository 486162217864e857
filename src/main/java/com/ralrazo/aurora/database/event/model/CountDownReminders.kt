package com.ralrazo.aurora.database.event.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Reminder settings for a countdown; both lists may be null, and null is kept distinct from empty
 * when parcelled.
 */
class CountDownReminders(
    var autoConvert: Boolean = false,
    var reminders: EventReminders? = null,
    var reminderRepeatList: MutableList<ReminderRepeat>? = null,
): Parcelable {
    /**
     * Deep copy: reminders and each repeat's EventRepeat are rebuilt so edits to the copy do not
     * reach the source.
     */
    constructor(countDownReminders: CountDownReminders) : this() {
        autoConvert = countDownReminders.autoConvert
        reminders = countDownReminders.reminders?.let { EventReminders(it) }
        reminderRepeatList = countDownReminders.reminderRepeatList?.mapTo(ArrayList()) { reminderRepeat ->
            val hour = reminderRepeat.hour
            val minute = reminderRepeat.minute
            val repeat = EventRepeat().apply { copyData(reminderRepeat.repeat) }
            ReminderRepeat(hour, minute, repeat = repeat)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CountDownReminders> {
            override fun createFromParcel(parcel: Parcel): CountDownReminders {
                // Each nullable part is preceded by a 0/1 presence flag written in writeToParcel;
                // the read order must match exactly.
                val autoConvert = parcel.readInt() != 0
                val reminders = if (parcel.readInt() != 0) EventReminders.CREATOR.createFromParcel(parcel) else null
                val reminderRepeatList: ArrayList<ReminderRepeat>?
                if (parcel.readInt() != 0) {
                    // A present list is written as its size followed by each item, so an empty
                    // list round-trips as empty, not null.
                    val size = parcel.readInt()
                    reminderRepeatList = ArrayList(size)
                    for (i in 0 until size) {
                        val reminderRepeat = ReminderRepeat.CREATOR.createFromParcel(parcel)
                        reminderRepeatList.add(reminderRepeat)
                    }
                } else {
                    reminderRepeatList = null
                }
                return CountDownReminders(autoConvert, reminders, reminderRepeatList)
            }

            override fun newArray(size: Int): Array<CountDownReminders?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Layout: autoConvert flag, then a presence flag and the reminders if present, then a presence
     * flag, size and items of the repeat list.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (autoConvert) 1 else 0)
        if (reminders == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            reminders!!.writeToParcel(dest, flags)
        }
        if (reminderRepeatList == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(reminderRepeatList!!.size)
            reminderRepeatList!!.forEach { reminderRepeat ->
                reminderRepeat.writeToParcel(dest, flags)
            }
        }
    }
}
