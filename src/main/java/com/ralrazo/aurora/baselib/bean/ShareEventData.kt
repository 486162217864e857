package com.ralrazo.aurora.baselib.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * Shared event record carried both through a Parcel and as Gson JSON; the defaults apply to fields
 * left out of the constructor call.
 */
class ShareEventData(var version: Int,
              var groupType: Int,
              var groupSyncId: String,
              var syncId: String,
              var createTime: Long = 0,
              var updateTime: Long = 0,
              var title: String = "",
              var description: String = "",
              var location: String = "",
              var start: String = "",
              var end: String = "",
              var repeat: String = "",
              var reminders: String = "",
              var delete: Boolean = false,
              var allDay: Boolean = false,
              var snoozeTime: Long = -1,
              var attachmentCount: Int = 0,
              var canEdit: Boolean = true
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareEventData> = ParcelCreator()

        /**
         * Returns null instead of throwing when the JSON cannot be parsed.
         */
        fun parseEventData(json: String?): ShareEventData? {
            return try {
                Gson().fromJson(json, ShareEventData::class.java)
            } catch (_: Exception) {
                null
            }
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * groupType and canEdit are left out of this text.
     */
    override fun toString(): String {
        return "ShareEventData(version=$version, groupSyncId='$groupSyncId', syncId='$syncId', createTime=$createTime, updateTime=$updateTime, title='$title', description='$description', location='$location', start='$start', end='$end', repeat='$repeat', reminders='$reminders', delete=$delete, allDay=$allDay, snoozeTime=$snoozeTime, attachmentCount=$attachmentCount)"
    }

    /**
     * Booleans travel as ints, 1 for true and 0 for false. The write order must match the read
     * order in createFromParcel one for one; adding a field means appending it in both places at
     * the same position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(version)
        dest.writeInt(groupType)
        dest.writeString(groupSyncId)
        dest.writeString(syncId)
        dest.writeLong(createTime)
        dest.writeLong(updateTime)
        dest.writeString(title)
        dest.writeString(description)
        dest.writeString(location)
        dest.writeString(start)
        dest.writeString(end)
        dest.writeString(repeat)
        dest.writeString(reminders)
        dest.writeInt(if (delete) 1 else 0)
        dest.writeInt(if (allDay) 1 else 0)
        dest.writeLong(snoozeTime)
        dest.writeInt(attachmentCount)
        dest.writeInt(if (canEdit) 1 else 0)
    }

    class ParcelCreator : Parcelable.Creator<ShareEventData> {
        /**
         * Arguments are positional, so each read must line up with the constructor parameter at
         * that position.
         */
        override fun createFromParcel(parcel: Parcel): ShareEventData {
            return ShareEventData(
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readLong(),
                    parcel.readInt(),
                    parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<ShareEventData?> {
            return arrayOfNulls(size)
        }

    }
}
