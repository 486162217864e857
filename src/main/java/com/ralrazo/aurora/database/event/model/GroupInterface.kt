package com.ralrazo.aurora.database.event.model

import android.os.Parcelable

import com.ralrazo.aurora.baselib.bean.ShareGroupData
import com.ralrazo.aurora.manager.CalendarColorManager

interface GroupInterface: Parcelable {
    val isGroupDelete: Boolean
    val groupColorHex: String
    val groupName: String
    val groupUniqueId: String
    fun canGroupEdit(): Boolean
    fun isGroupVisible(): Boolean

    /**
     * A deleted group gives null, so it is never shared. The two literal zeros are passed through
     * unchanged.
     */
    fun toShareData(): ShareGroupData? {
        if (isGroupDelete) {
            return null
        }
        return ShareGroupData(
            0,
            groupUniqueId,
            groupName,
            0,
            groupColorHex,
            canGroupEdit(),
            CalendarColorManager.getColor(groupUniqueId)
        )
    }
}
