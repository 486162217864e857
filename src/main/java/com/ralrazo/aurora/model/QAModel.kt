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
    /**
     * The help-list form: questionRes and titleRes are the question and its answer, descRes and
     * descRes2 two more paragraphs, key the entry's type and parentKey its category; ids and ids2
     * are the steps, numbered when hasImage is set (the steps then walk through screenshots).
     */
    constructor(
        questionRes: Int,
        titleRes: Int,
        key: String,
        parentKey: String? = null,
        descRes: Int = 0,
        descRes2: Int = 0,
        isBottom: Boolean = false,
        hasImage: Boolean = false,
        ids: List<Int>? = null,
        ids2: List<Int>? = null,
        isExpanded: Boolean? = null,
    ) : this(questionRes, titleRes, descRes, descRes2, key, isExpanded, parentKey, isBottom, ids, hasImage, ids2)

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
