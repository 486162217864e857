package com.ralrazo.aurora.drivesync.mission

import android.os.Parcel
import android.os.Parcelable
import com.ralrazo.aurora.drivesync.base.ResDriveSyncInfo

/**
 * status holds a RemoteStatus value; the sync interface properties are views over id, uTime and
 * resFid.
 */
class RemoteInfo(
    var id: String,
    var uTime: Long = 0,
    var resFid: String? = null,
    var status: Int
) : ResDriveSyncInfo, Parcelable {
    override var syncId: String
        get() = id
        set(value) {
            id = value
        }

    override var updateTime: Long
        get() = uTime
        set(value) {
            uTime = value
        }

    override var resDriveFileId: String?
        get() = resFid
        set(value) {
            resFid = value
        }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Fields are written in the same order createFromParcel reads them; any new field must go
        // in both places at matching positions.
        dest.writeString(id)
        dest.writeLong(uTime)
        dest.writeString(resFid)
        dest.writeInt(status)
    }

    companion object CREATOR : Parcelable.Creator<RemoteInfo> {
        override fun createFromParcel(parcel: Parcel) =
            RemoteInfo(parcel.readString()!!, parcel.readLong(), parcel.readString(), parcel.readInt())

        override fun newArray(size: Int) = arrayOfNulls<RemoteInfo>(size)
    }

}
