package com.lorberio.resimpl.skin.data

import android.os.Parcel
import android.os.Parcelable

class RemoteSkinConfig : Parcelable {
    var skins: MutableList<SkinEntry> = ArrayList()
    var showList: List<SkinCategory> = ArrayList()
    var sortList: MutableList<String> = ArrayList()

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only a placeholder int is written, so skins, showList and sortList are never carried through
     * a Parcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    companion object CREATOR : Parcelable.Creator<RemoteSkinConfig> {
        /**
         * The placeholder must still be read to keep the Parcel position aligned. The result is
         * always an empty config.
         */
        override fun createFromParcel(parcel: Parcel): RemoteSkinConfig {
            parcel.readInt()
            return RemoteSkinConfig()
        }

        override fun newArray(size: Int): Array<out RemoteSkinConfig?> {
            return arrayOfNulls(size)
        }
    }

}
