package com.ralrazo.aurora.database.event.model

import android.os.Parcel
import android.os.Parcelable
import com.ralrazo.aurora.database.event.sync.EventSyncConverter

/**
 * An ordered list of reminder times; addData and addList skip values already present, while
 * updateData replaces the list as given, duplicates included.
 */
class EventReminders(
    var reminderTimes: ArrayList<Long>
) : Parcelable {

    /**
     * Copies into a new list so the copy and the source never share reminderTimes.
     */
    constructor(reminders: EventReminders) : this(
        reminderTimes = arrayListOf<Long>().also { it.addAll(reminders.reminderTimes) }
    )

    fun updateData(eventReminders: EventReminders) = updateData(eventReminders.reminderTimes)

    /**
     * Clears first, so passing this object's own reminderTimes empties it before the copy.
     */
    fun updateData(list: List<Long>): EventReminders {
        reminderTimes.clear()
        reminderTimes.addAll(list)
        return this
    }

    fun updateData(reminder: Long) {
        reminderTimes.clear()
        reminderTimes.add(reminder)
    }

    fun addData(reminder: Long) {
        if (!reminderTimes.contains(reminder)) {
            reminderTimes.add(reminder)
        }
    }

    fun addList(list: List<Long>?) {
        list?.forEach {
            if (!reminderTimes.contains(it)) {
                reminderTimes.add(it)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EventReminders

        return reminderTimes == other.reminderTimes
    }

    override fun hashCode(): Int {
        return reminderTimes.hashCode()
    }

    fun toJson(): String {
        // A null result from the converter becomes an empty string.
        return EventSyncConverter.getRoomConverters().toJson(this) ?: ""
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(reminderTimes.size)
        reminderTimes.forEach { reminderTime ->
            dest.writeLong(reminderTime)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EventReminders> = EventRemindersCreator()
    }

    class EventRemindersCreator : Parcelable.Creator<EventReminders> {
        override fun createFromParcel(parcel: Parcel): EventReminders {
            // Reads the count written first, then exactly that many longs.
            val size = parcel.readInt()
            val reminderTimes = arrayListOf<Long>()
            repeat(size) {
                reminderTimes.add(parcel.readLong())
            }
            return EventReminders(reminderTimes)
        }

        override fun newArray(size: Int): Array<EventReminders?> {
            return arrayOfNulls(size)
        }
    }
}
