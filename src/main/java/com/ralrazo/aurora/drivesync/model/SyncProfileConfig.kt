package com.ralrazo.aurora.drivesync.model

import android.os.Parcel
import android.os.Parcelable
import app.prefs.SyncPrefItem

class SyncProfileConfig() : Parcelable {

    var prefItems: List<SyncPrefItem> = mutableListOf()

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Only a marker is parcelled; the preference items are not written
        dest.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SyncProfileConfig> = object : Parcelable.Creator<SyncProfileConfig> {
            override fun createFromParcel(parcel: Parcel): SyncProfileConfig {
                // Consumes the marker so that later reads from the same parcel stay aligned. The
                // result always has an empty prefItems list.
                parcel.readInt()
                return SyncProfileConfig()
            }

            override fun newArray(size: Int): Array<SyncProfileConfig?> {
                return arrayOfNulls(size)
            }
        }
    }
}
