package com.ralrazo.aurora.database.message

import android.os.Parcel
import android.os.Parcelable

data class NotifyMessageNewModel(var isRead: Boolean = false,
        var isDelete: Boolean = false,
        var priority: Int = 0,
        val messageType: Int,
        val createTime: Long,
        var readTime: Long = 0L) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Six values in fixed order; readTime is written last as a long and read last by the creator.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (isRead) 1 else 0)
        dest.writeInt(if (isDelete) 1 else 0)
        dest.writeInt(priority)
        dest.writeInt(messageType)
        dest.writeLong(createTime)
        dest.writeLong(readTime)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NotifyMessageNewModel> = NotifyMessageNewModelCreator()
    }
}

private class NotifyMessageNewModelCreator : Parcelable.Creator<NotifyMessageNewModel> {
    /**
     * Reads match writeToParcel positionally: three ints for flags and priority, one int for
     * messageType, then two longs.
     */
    override fun createFromParcel(parcel: Parcel): NotifyMessageNewModel = NotifyMessageNewModel(
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readLong(),
            parcel.readLong())

    override fun newArray(size: Int): Array<NotifyMessageNewModel?> {
        return arrayOfNulls(size)
    }
}
