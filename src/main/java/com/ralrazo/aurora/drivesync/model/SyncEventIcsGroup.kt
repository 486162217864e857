package com.ralrazo.aurora.drivesync.model

import android.os.Parcel
import android.os.Parcelable
import app.drivesync.merge.DriveSyncMerger
import com.ralrazo.aurora.database.event.data.EventIcsGroup
import com.ralrazo.aurora.drivesync.base.SyncItem

/**
 * Kept in sync by downloadId. The calendar header fields default to empty strings when not set.
 */
class SyncEventIcsGroup(
    var downloadId: String,
    var type: Int,
    var name: String,
    var colorHex: String,
    var status: Int,
    var cTime: Long,
    var uTime: Long,
    var version: String = "",
    var prodId: String = "",
    var calScale: String = "",
    var method: String = "",
    var xWrCalName: String = "",
    var xWrCalDesc: String = "",
    var xWrTimezone: String = "",
    var xPublishedTTL: String = ""

) : SyncItem, Parcelable, DriveSyncMerger.Updatable {

    /**
     * status is 1 for a deleted subscription and 0 otherwise.
     */
    constructor(
        eventIcsGroup: EventIcsGroup
    ) : this(
        eventIcsGroup.downloadId,
        eventIcsGroup.subscriptionType,
        eventIcsGroup.name,
        eventIcsGroup.colorHex,
        if (eventIcsGroup.delete) 1 else 0,
        eventIcsGroup.createTime,
        eventIcsGroup.updateTime,

        eventIcsGroup.version,
        eventIcsGroup.prodId,
        eventIcsGroup.calScale,
        eventIcsGroup.method,
        eventIcsGroup.xWrCalName,
        eventIcsGroup.xWrCalDesc,
        eventIcsGroup.xWrTimezone,
        eventIcsGroup.xPublishedTTL
    )

    /**
     * Throws ClassCastException if the merger passes any other type.
     */
    override fun updateData(other: Any): Any {
        return updateData(other as SyncEventIcsGroup)
    }

    /**
     * Unlike the other group models, this also overwrites downloadId. After a merge the receiver
     * takes on the source's sync key.
     */
    fun updateData(other: SyncEventIcsGroup): SyncEventIcsGroup {
        downloadId = other.downloadId
        type = other.type
        name = other.name
        colorHex = other.colorHex
        status = other.status
        cTime = other.cTime
        uTime = other.uTime


        version = other.version
        prodId = other.prodId
        calScale = other.calScale
        method = other.method
        xWrCalName = other.xWrCalName
        xWrCalDesc = other.xWrCalDesc
        xWrTimezone = other.xWrTimezone
        xPublishedTTL = other.xPublishedTTL
        return this
    }

    override fun getSyncId(): String = downloadId

    override fun getSyncUpdateTime(): Long = uTime

    /**
     * Writes the seven core fields, then the eight header strings. createFromParcel must read the
     * same fifteen values in exactly this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(downloadId)
        dest.writeInt(type)
        dest.writeString(name)
        dest.writeString(colorHex)
        dest.writeInt(status)
        dest.writeLong(cTime)
        dest.writeLong(uTime)

        dest.writeString(version)
        dest.writeString(prodId)
        dest.writeString(calScale)
        dest.writeString(method)
        dest.writeString(xWrCalName)
        dest.writeString(xWrCalDesc)
        dest.writeString(xWrTimezone)
        dest.writeString(xPublishedTTL)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SyncEventIcsGroup> = object : Parcelable.Creator<SyncEventIcsGroup> {
            override fun createFromParcel(parcel: Parcel): SyncEventIcsGroup {
                // Every string field is non-null by type, so the non-null assertions hold for
                // parcels written by writeToParcel.
                return SyncEventIcsGroup(
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<SyncEventIcsGroup?> {
                return arrayOfNulls(size)
            }
        }
    }
}
