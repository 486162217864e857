package com.ralrazo.aurora.model

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

internal class QAModelCreator : Parcelable.Creator<QAModel> {
    /**
     * Reads must follow writeToParcel exactly: four ints, type, isExpanded flag then value,
     * category, isLast, stepList flag, size and items, sortNum, then step2List flag, size and
     * items. Kotlin evaluates the arguments left to right, which keeps this order.
     */
    override fun createFromParcel(source: Parcel): QAModel = with(source) {
        // type is written from a non-null String, so the !! only fails if the write order and this
        // read order drift apart.
        QAModel(readInt(), readInt(), readInt(), readInt(), readString()!!,
            if (readInt() == 0) null else readInt() != 0, readString(), readInt() != 0,
            if (readInt() == 0) null else ArrayList<Int>().apply {
                val size = source.readInt()
                for (i in 0 until size) {
                    add(source.readInt())
                }
            }, readInt() != 0,
            if (readInt() == 0) null else ArrayList<Int>().apply {
                val size = source.readInt()
                for (i in 0 until size) {
                    add(source.readInt())
                }
            })
    }

    override fun newArray(size: Int) = arrayOfNulls<QAModel>(size)
}
