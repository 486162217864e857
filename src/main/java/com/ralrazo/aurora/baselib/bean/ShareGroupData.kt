package com.ralrazo.aurora.baselib.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Shared group record; customColorHex is the only field that may be null.
 */
class ShareGroupData(var version: Int,
              var groupSyncId: String,
              var groupName: String,
              var order: Int = 0,
              var colorHex: String,
              var canEdit: Boolean,
              var customColorHex: String? = null
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareGroupData> = ParcelCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * customColorHex is written last, so a null goes through the Parcel as a null string. The read
     * order in createFromParcel must follow this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(version)
        dest.writeString(groupSyncId)
        dest.writeString(groupName)
        dest.writeInt(order)
        dest.writeString(colorHex)
        dest.writeInt(if (canEdit) 1 else 0)
        dest.writeString(customColorHex)
    }

    class ParcelCreator : Parcelable.Creator<ShareGroupData> {
        override fun createFromParcel(parcel: Parcel): ShareGroupData {
            return ShareGroupData(
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ShareGroupData?> {
            return arrayOfNulls(size)
        }

    }
}
