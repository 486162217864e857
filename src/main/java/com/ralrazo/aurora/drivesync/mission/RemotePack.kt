package com.ralrazo.aurora.drivesync.mission

import android.os.Parcel
import android.os.Parcelable
import com.ralrazo.aurora.drivesync.base.PackDriveInfo
import com.ralrazo.aurora.drivesync.base.ResDriveSyncInfo

/**
 * Pack of remote records; pid names the pack and fid is its file id on the drive.
 */
class RemotePack(var pid: String) : Parcelable, PackDriveInfo {
    var fid: String? = null
    var list: List<RemoteInfo> = ArrayList()

    override var packId: String
        get() = pid
        set(value) {
            pid = value
        }

    override var driveFileId: String?
        get() = fid
        set(value) {
            fid = value
        }

    override var infoList: List<ResDriveSyncInfo>
        get() = list
        set(value) {
            list = value.map { it as RemoteInfo }
        }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only pid is parcelled; fid and list come back as null and empty after unparcelling.
        parcel.writeString(pid)
    }

    companion object CREATOR : Parcelable.Creator<RemotePack> {
        override fun createFromParcel(parcel: Parcel) = RemotePack(parcel.readString()!!)
        override fun newArray(size: Int) = arrayOfNulls<RemotePack>(size)
    }

}
