package com.ralrazo.aurora.database.event.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.ralrazo.aurora.database.event.RepeatEngine
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.firebase.DataReportUtils
import com.google.gson.Gson
import org.json.JSONObject

@SuppressLint("ParcelCreator")
class AppSpecialInfo(
    var doneInfo: EventDoneInfo? = null,
    var ringtoneType: Int = 0,
    var screenLockStatus: Int = 0,
    var snoozeTime: Long = -1L,
    var attachments: EventAttachments? = null,
    var countDown: Boolean = false,
    var countDownReminders: CountDownReminders? = null,
    var eventColorHex: String = "",
    var eventColorFromApp: Boolean = true,
    var isWorkShift: Boolean = false
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppSpecialInfo> = AppSpecialInfoCreator()

        /**
         * Returns null for blank input or when both the direct parse and the repair retry fail.
         */
        fun parse(data: String): AppSpecialInfo? {
            try {
                if (data.isNotBlank()) {
                    return Gson().fromJson(data, AppSpecialInfo::class.java)
                }
            } catch (e: Exception) {
                // Retry after replacing doneInfo/attachments string values with their embedded JSON
                val doneKey = "doneInfo\":"
                val attachmentsKey = "attachments\":"
                var parseJson = data
                try {
                    if (parseJson.contains(doneKey)) {
                        val oriValue = JSONObject(parseJson).optString("doneInfo")
                        // indexOf returns -1 when the key is missing, but adding the key length
                        // means startIndex is never -1, so this guard never triggers.
                        val startIndex = parseJson.indexOf(doneKey) + doneKey.length
                        if (startIndex != -1) {
                            // The +1 keeps the closing quote inside the replaced range, leaving
                            // the following comma in place; a missing "\"," yields 0, not -1.
                            val endIndex = parseJson.indexOf("\",", startIndex) + 1
                            if (endIndex != -1) {
                                // A blank embedded value becomes an object with an empty doneDates
                                // list so Gson still gets an object, not a string.
                                parseJson = parseJson.replaceRange(startIndex, endIndex,
                                    oriValue.ifBlank {
                                        "{\"doneDates\":[]}"
                                    })
                            }
                        }
                    }
                    // Only taken when attachments holds a string, i.e. the key is followed
                    // directly by a quote.
                    if (parseJson.contains(attachmentsKey + "\"")) {
                        val oriValue = JSONObject(parseJson).optString("attachments")
                        val startIndex = parseJson.indexOf(attachmentsKey) + attachmentsKey.length
                        if (startIndex != -1) {
                            if (oriValue.isBlank()) {
                                // A blank value is taken to be the two characters of an empty
                                // string literal, replaced by an empty mediaBeans object.
                                parseJson = parseJson.replaceRange(startIndex,
                                    startIndex + 2, "{\"mediaBeans\":[]}")
                            } else {
                                // The range ends after the first "}\" following the key, which
                                // closes the quoted JSON object.
                                val endIndex = parseJson.indexOf("}\"", startIndex)
                                if (endIndex != -1) {
                                    parseJson = parseJson.replaceRange(startIndex, endIndex + 2, oriValue)
                                }
                            }
                        }
                    }
                    return Gson().fromJson(parseJson, AppSpecialInfo::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Only the first failure per process is reported, to avoid flooding reports
                    // with the same broken payload.
                    if (!report) {
                        DataReportUtils.reportException(RuntimeException("parseAppInfo: $parseJson"))
                        report = true
                    }
                }
            }
            return null
        }

        var report = false
    }

    constructor(eventBean: EventBean) : this() {
        update(eventBean)
    }

    /**
     * doneInfo and countDownReminders are copied into new objects; attachments is assigned by
     * reference.
     */
    fun update(eventBean: EventBean) {
        doneInfo = eventBean.doneInfo?.let { EventDoneInfo(it) }
        ringtoneType = eventBean.ringtoneType
        screenLockStatus = eventBean.screenLockStatus
        snoozeTime = eventBean.snoozeTime
        attachments = eventBean.attachments
        countDown = eventBean.countDown
        countDownReminders = eventBean.countDownReminders?.let { CountDownReminders(it) }
        eventColorHex = eventBean.eventColorHex
        eventColorFromApp = eventBean.eventColorFromApp
        isWorkShift = RepeatEngine.isWorkShiftEvent(eventBean)
    }

    /**
     * Returns this so the call can be chained or assigned directly.
     */
    fun update(appSpecialInfo: AppSpecialInfo): AppSpecialInfo {
        doneInfo = appSpecialInfo.doneInfo?.let { EventDoneInfo(it) }
        ringtoneType = appSpecialInfo.ringtoneType
        screenLockStatus = appSpecialInfo.screenLockStatus
        snoozeTime = appSpecialInfo.snoozeTime
        attachments = appSpecialInfo.attachments
        countDown = appSpecialInfo.countDown
        countDownReminders = appSpecialInfo.countDownReminders?.let { CountDownReminders(it)  }
        eventColorHex = appSpecialInfo.eventColorHex
        eventColorFromApp = appSpecialInfo.eventColorFromApp
        isWorkShift = appSpecialInfo.isWorkShift
        return this
    }

    override fun describeContents() = 0

    override fun toString(): String {
        return "AppSpecialInfo(doneInfo='${doneInfo}', ringtoneType=$ringtoneType, " +
                "screenLockStatus=$screenLockStatus, snoozeTime=$snoozeTime, " +
                "attachments='${attachments}', countDown=$countDown, " +
                "eventColorHex='${eventColorHex}', colorFromApp='${eventColorFromApp}', " +
                "isWorkShift=${isWorkShift})"
    }

    /**
     * Each nullable object is preceded by a 0/1 presence flag; booleans are written as ints. Order
     * must match AppSpecialInfoCreator exactly.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (doneInfo == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            doneInfo?.writeToParcel(parcel, flags)
        }
        parcel.writeInt(ringtoneType)
        parcel.writeInt(screenLockStatus)
        parcel.writeLong(snoozeTime)
        if (attachments == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            attachments?.writeToParcel(parcel, flags)
        }
        parcel.writeInt(if (countDown) 1 else 0)
        if (countDownReminders == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            countDownReminders?.writeToParcel(parcel, flags)
        }
        parcel.writeString(eventColorHex)
        parcel.writeInt(if (eventColorFromApp) 1 else 0)
        parcel.writeInt(if (isWorkShift) 1 else 0)
    }

    class AppSpecialInfoCreator: Parcelable.Creator<AppSpecialInfo> {
        override fun createFromParcel(source: Parcel): AppSpecialInfo {
            // Arguments are evaluated in order, so each presence flag is read right before its
            // optional object, mirroring writeToParcel.
            return AppSpecialInfo(
                if (source.readInt() == 0) null else
                    EventDoneInfo.CREATOR.createFromParcel(source),
                source.readInt(),
                source.readInt(),
                source.readLong(),
                if (source.readInt() == 0) null else
                    EventAttachments.CREATOR.createFromParcel(source),
                source.readInt() != 0,
                if (source.readInt() != 0)
                    CountDownReminders.CREATOR.createFromParcel(source) else null,
                source.readString()!!,
                source.readInt() != 0,
                source.readInt() != 0,
            )
        }

        override fun newArray(size: Int): Array<AppSpecialInfo?> {
            return arrayOfNulls(size)
        }

    }
}
