package com.ralrazo.aurora.drivesync.model

import android.os.Parcel
import android.os.Parcelable
import com.ralrazo.aurora.database.sticker.DayStickerModel
import com.ralrazo.aurora.drivesync.mission.RemotePack
import app.prefs.SyncPrefItem

/**
 * Parcel form carries no field values: writeToParcel writes a single int and createFromParcel
 * returns a fresh instance, so every list arrives empty and cFid null after a round trip.
 */
class SyncConfig() : Parcelable {
    var eventGroupsNew: List<SyncEventGroup> = ArrayList()
    var memoGroupsNew: List<SyncMemoGroup> = ArrayList()
    var taskGroups: List<SyncTaskGroup> = ArrayList()
    var eventIcsGroups: List<SyncEventIcsGroup> = ArrayList()
    var eventPacksNew: List<RemotePack> = ArrayList()
    var taskPacks: List<RemotePack> = ArrayList()
    var memoPacks: List<RemotePack> = ArrayList()
    var cFid: String? = null
    var profileItems: List<SyncPrefItem> = ArrayList()
    var stickers: List<DayStickerModel> = ArrayList()

    init {
        //不赋值，不能直接传输
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Placeholder marker; createFromParcel reads exactly this one int back, so both sides must
        // change together.
        dest.writeInt(1)
    }

    companion object CREATOR : Parcelable.Creator<SyncConfig> {
        override fun createFromParcel(parcel: Parcel): SyncConfig {
            parcel.readInt()
            return SyncConfig()
        }

        override fun newArray(size: Int): Array<SyncConfig?> {
            return arrayOfNulls(size)
        }
    }
}
