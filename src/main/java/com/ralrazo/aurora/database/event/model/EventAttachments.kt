package com.ralrazo.aurora.database.event.model

import android.os.Parcel
import android.os.Parcelable
import com.ralrazo.aurora.database.event.sync.EventSyncConverter
import com.ralrazo.aurora.model.MediaBean

/**
 * List of media beans attached to an event; equality and hash follow the list contents.
 */
class EventAttachments(
    var mediaBeans: ArrayList<MediaBean>
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EventAttachments> {
            // The count is read once as the loop bound, then that many beans follow in write
            // order.
            override fun createFromParcel(parcel: Parcel): EventAttachments {
                return EventAttachments(ArrayList<MediaBean>().apply {
                    for (i in 0 until parcel.readInt()) {
                        add(MediaBean.CREATOR.createFromParcel(parcel))
                    }
                })
            }

            override fun newArray(size: Int): Array<EventAttachments?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (EventAttachments::class.java != other?.javaClass) return false
        other as EventAttachments
        if (mediaBeans != other.mediaBeans) return false
        return true
    }

    override fun hashCode(): Int {
        return mediaBeans.hashCode()
    }

    /**
     * Falls back to an empty string when the converter returns null.
     */
    fun toJson(): String {
        return EventSyncConverter.getRoomConverters().toJson(this) ?: ""
    }

    /**
     * Count first, then each bean, matching createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(mediaBeans.size)
        mediaBeans.forEach {
            it.writeToParcel(dest, flags)
        }
    }
}
