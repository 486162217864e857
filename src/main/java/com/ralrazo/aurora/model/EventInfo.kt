package com.ralrazo.aurora.model

import android.os.Parcel
import android.os.Parcelable
import com.ralrazo.aurora.database.event.data.EventBean

class EventInfo(
    var eventData: EventData,
    var color: Int,
    var days: Int,//event days,how many days the event cover
    var dayIndex: Int
) : Parcelable {
    var weekViewIndex: Int = -1
    var weekDrawChecked: Boolean = false
    var weekHasDraw: Boolean = false
    var mapIndex = -1
    var dayFirstTime: Long = -1
    fun showAllDay(): Boolean {
        // A timed event spanning more than one day is also drawn in the all-day row.
        return eventData.isAllDayType || days > 1
    }

    fun getDurationTime(): Long {
        return (getEndTime() - getStartTime())
    }

    /**
     * Any eventData that is not an EventBean gives 0 here, and getEndTime does the same, so its
     * duration is 0.
     */
    fun getStartTime(): Long {
        return if (eventData is EventBean) {
            (eventData as EventBean).startTime.time
        } else {
            0
        }
    }

    fun getEndTime(): Long {
        return if (eventData is EventBean) {
            val eventBean = eventData as EventBean
            // All-day events end at allDayEndTime, not endTime, so getDurationTime covers the
            // all-day span.
            if (eventBean.allDay) {
                eventBean.allDayEndTime
            } else {
                eventBean.endTime.time
            }
        } else {
            0
        }
    }

    override fun hashCode(): Int {
        return eventData.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EventInfo

        // Equal when the event data is equal or the uniqueIds match. hashCode uses only
        // eventData.hashCode(), so two EventInfos with matching uniqueIds but unequal data can
        // hash differently; keep both methods consistent before using these as set or map keys.
        return if (eventData == other.eventData) {
            true
        } else {
            eventData.uniqueId == other.eventData.uniqueId
        }
    }

    override fun toString(): String {
        return "EventInfo(eventData=$eventData, color=$color, days=$days, dayIndex=$dayIndex, index=$mapIndex)"
    }


    companion object CREATOR : Parcelable.Creator<EventInfo> {
        override fun createFromParcel(parcel: Parcel): EventInfo {
            return EventInfo(
                parcel.readParcelable(EventInfo::class.java.classLoader)!!, parcel.readInt(), parcel.readInt(), parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<EventInfo?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes only eventData, color, days and dayIndex, in the order createFromParcel reads them
     * back. The week-view fields (weekViewIndex, mapIndex, draw flags, dayFirstTime) revert to
     * their defaults after a parcel round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(eventData as Parcelable, flags)
        parcel.writeInt(color)
        parcel.writeInt(days)
        parcel.writeInt(dayIndex)
    }
}
