package com.ralrazo.aurora.database.event.data

import android.os.Parcel
import android.os.Parcelable
import com.ralrazo.aurora.database.DbEntity
import com.ralrazo.aurora.database.event.model.AppSpecialInfo
import com.ralrazo.aurora.database.event.model.EventDoneInfo

/**
 * Parceling carries only eventUniqueId; every other field comes back at its default after a round
 * trip through a Parcel.
 */
class EventExtra(var eventUniqueId: String) : Parcelable, DbEntity {
    var id: Long? = null
    override fun getDbId() = id ?: 0L
    override fun setDbId(dbid: Long) {
        this.id = dbid
    }

    var doneInfo = EventDoneInfo(ArrayList(), true)

    // (alarm) Music ring type
    var ringtoneType = 0

    // (alarm) screenLockStatus type
    var screenLockStatus = 0

    // (alarm) snooze time
    var snoozeTime = -1L

    // (alarm) count down
    var countDown = false

    var attachments = ""

    var appSpecialInfo = ""
    /**
     * Falls back to building the info from the legacy fields whenever appSpecialInfo does not
     * parse, so those fields must stay filled until the JSON form is written.
     */
    fun getAppSpecialInfoObj(): AppSpecialInfo {
        val parsed = AppSpecialInfo.parse(appSpecialInfo)
        return parsed ?: AppSpecialInfo().also {
            // Copied rather than shared, so edits to the returned object's done info leave this
            // entity's doneInfo untouched.
            it.doneInfo = EventDoneInfo(doneInfo)
            it.ringtoneType = ringtoneType
            it.screenLockStatus = screenLockStatus
            it.snoozeTime = snoozeTime
            it.countDown = countDown
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(eventUniqueId)
    }

    companion object CREATOR : Parcelable.Creator<EventExtra> {
        override fun createFromParcel(parcel: Parcel): EventExtra {
            return EventExtra(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<EventExtra?> {
            return arrayOfNulls(size)
        }
    }
}
