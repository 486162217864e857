package com.ralrazo.aurora.model

import android.os.Parcel
import android.os.Parcelable

data class QAModel(
    val question: Int,
    val detailTitle: Int,
    val detailDesc: Int = 0,
    val detailEnd: Int = 0,
    val type: String,
    var isExpanded: Boolean? = null,
    var category: String? = null,
    var isLast: Boolean = false,
    val stepList: List<Int>? = null,
    val sortNum: Boolean = true,
    val step2List: List<Int>? = null
) : Parcelable {

    /** Whether the entry shows an illustration above its steps. */
    var hasImage: Boolean = false

    /**
     * The help-list form (ReminderHelper, SpecialQaProvider): question and title resources, the
     * entry's key and its category's key (null at the top level), the last-in-category flag, and
     * the step string resources.
     */
    constructor(
        questionRes: Int,
        titleRes: Int,
        key: String,
        parentKey: String?,
        isBottom: Boolean = false,
        hasImage: Boolean = false,
        ids: List<Int>? = null
    ) : this(question = questionRes, detailTitle = titleRes, type = key, category = parentKey, isLast = isBottom, stepList = ids) {
        this.hasImage = hasImage
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QAModel> = QAModelCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each nullable value gets a leading 0/1 presence flag, so a null list differs from an empty
     * one. For example, stepList [7, 9] is written as 1, 2, 7, 9. QAModelCreator must read fields
     * in this same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(question)
        writeInt(detailTitle)
        writeInt(detailDesc)
        writeInt(detailEnd)
        writeString(type)
        // A nullable Boolean takes two ints when present (1 then 0 or 1) and one int when null
        // (0).
        if (isExpanded == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(if (isExpanded == true) 1 else 0)
        }
        writeString(category)
        writeInt(if (isLast) 1 else 0)
        if (stepList == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(stepList.size)
            stepList.forEach {
                writeInt(it)
            }
        }
        writeInt(if (sortNum) 1 else 0)
        if (step2List == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(step2List.size)
            step2List.forEach {
                writeInt(it)
            }
        }
        // Unit makes the expression body return what writeToParcel's signature expects, instead of
        // the with block's last expression.
        Unit
    }
}
