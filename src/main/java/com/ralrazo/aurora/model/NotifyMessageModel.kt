package com.ralrazo.aurora.model

import android.os.Parcel
import android.os.Parcelable

data class NotifyMessageModel(
    var isRead: Boolean = false,
    var isDelete: Boolean = false,
    var priority: Int = 0,
    val title: Int,
    val content: Int,
    val icon: Int,
    val messageType: Int,
    val createTime: Long,
) : Parcelable {

    /**
     * Field order here must match the reads in NotifyMessageModelCreator exactly; reordering
     * either side shifts every value. Booleans travel as 1 or 0 ints.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (isRead) 1 else 0)
        parcel.writeInt(if (isDelete) 1 else 0)
        parcel.writeInt(priority)
        parcel.writeInt(title)
        parcel.writeInt(content)
        parcel.writeInt(icon)
        parcel.writeInt(messageType)
        parcel.writeLong(createTime)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NotifyMessageModel> = NotifyMessageModelCreator()
    }

    override fun describeContents(): Int {
        return 0
    }
}
