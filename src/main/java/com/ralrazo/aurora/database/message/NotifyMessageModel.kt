package com.ralrazo.aurora.database.message

import android.os.Parcel
import android.os.Parcelable

@Deprecated("后期需要去除与平台的关联性")
data class NotifyMessageModel(var isRead: Boolean = false,
        var isDelete: Boolean = false,
        var priority: Int = 0,
                              @Deprecated("废弃用户，后期通过消息类型获取") var title: Int,
                              @Deprecated("废弃用户，后期通过消息类型获取") var content: Int,
                              @Deprecated("废弃用户，后期通过消息类型获取") var icon: Int,
        val messageType: Int,
        val createTime: Long) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Fields are written in constructor order, and createFromParcel reads them back positionally,
     * so any reorder or type change here must be mirrored there.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Parcel has no boolean write here, so flags travel as 1 or 0 and come back as true for
        // any nonzero int.
        dest.writeInt(if (isRead) 1 else 0)
        dest.writeInt(if (isDelete) 1 else 0)
        dest.writeInt(priority)
        dest.writeInt(title)
        dest.writeInt(content)
        dest.writeInt(icon)
        dest.writeInt(messageType)
        dest.writeLong(createTime)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Android Parcelable lookup
         * requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<NotifyMessageModel> = NotifyMessageModelCreator()
    }
}

/**
 * Passes every field positionally, so the read sequence must match writeToParcel exactly: six
 * ints, then one long.
 */
private class NotifyMessageModelCreator : Parcelable.Creator<NotifyMessageModel> {
    override fun createFromParcel(parcel: Parcel): NotifyMessageModel = NotifyMessageModel(
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readLong())

    override fun newArray(size: Int): Array<NotifyMessageModel?> {
        return arrayOfNulls(size)
    }
}
