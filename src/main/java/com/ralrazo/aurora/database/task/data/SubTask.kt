package com.ralrazo.aurora.database.task.data

import android.os.Parcel
import android.os.Parcelable
import com.ralrazo.aurora.database.google.data.GoogleTask

data class SubTask constructor(
    /**
     * Checklistitem Text Description
     */
    var text: String? = null,

    /**
     * Sequence within the checklist
     */
    var index: Int = 0,

    /**
     * Is it completed?
     */
    var complete: Boolean = false
) : Parcelable {

    /**
     * Not written to the parcel and not part of equals or hashCode, so a parcelled copy comes back
     * without it.
     */
    @Transient
    var googleTask: GoogleTask? = null

    fun updateData(subtask: SubTask, reset: Boolean) : SubTask {
        if (!reset) {
            this.googleTask = subtask.googleTask
        }
        this.text = subtask.text
        this.index = subtask.index
        // With reset the text and order are kept but completion is cleared and googleTask is left
        // as it was, so a reset copy is never linked to the source's task.
        this.complete = if (reset) false else subtask.complete
        return this
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
        dest.writeInt(index)
        dest.writeInt(if (complete) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only text, index and complete count, which keeps equality in step with hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SubTask) return false
        if (text != other.text) return false
        if (index != other.index) return false
        if (complete != other.complete) return false
        return true
    }

    override fun hashCode(): Int {
        return ((text?.hashCode() ?: 0) * 31 + index.hashCode()) * 31 + complete.hashCode()
    }

    companion object CREATOR : Parcelable.Creator<SubTask> {
        override fun createFromParcel(parcel: Parcel): SubTask {
            return SubTask(
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<SubTask?> {
            return arrayOfNulls(size)
        }
    }
}
