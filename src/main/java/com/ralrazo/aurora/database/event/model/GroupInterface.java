package com.ralrazo.aurora.database.event.model;

import android.os.Parcelable;

import com.ralrazo.aurora.baselib.bean.ShareGroupData;
import com.ralrazo.aurora.manager.CalendarColorManager;

/**
 * A calendar or task list of any source. Declared in Java so that the groups written with getter
 * functions (getGroupName()) and the ones written with properties (groupName) both implement it,
 * and callers read either as properties.
 */
public interface GroupInterface extends Parcelable {
    boolean isGroupDelete();

    String getGroupColorHex();

    String getGroupName();

    String getGroupUniqueId();

    boolean canGroupEdit();

    boolean isGroupVisible();

    /**
     * A deleted group gives null, so it is never shared. The two literal zeros are passed through
     * unchanged.
     */
    default ShareGroupData toShareData() {
        if (isGroupDelete()) {
            return null;
        }
        return new ShareGroupData(
            0,
            getGroupUniqueId(),
            getGroupName(),
            0,
            getGroupColorHex(),
            canGroupEdit(),
            CalendarColorManager.Companion.getColor(getGroupUniqueId())
        );
    }
}
