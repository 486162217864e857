package app.adapter;

import calendar.agenda.calendarplanner.agendaplanner.R;

import com.ralrazo.aurora.database.event.model.GroupInterface;

/**
 * Shared key and icon mapping helpers for groups.
 */
public abstract class GroupKeys {

    public static final String groupKey(GroupInterface group) {
        return buildGroupKey(group);
    }

    public static final Integer getIconResId(int typeId) {
        // Only type 22 maps to the checkbox and 7 to the arrow; every other type returns null, so
        // callers must check.
        if (typeId != 22) {
            if (typeId != 7) {
                return null;
            }
            return R.id.drawer_item_arrow;
        }
        return R.id.drawer_item_checkbox;
    }

    public static final String buildGroupKey(GroupInterface group) {
        // The class name is part of the key so groups of different types with the same unique id
        // stay distinct.
        return "group|" + group.getClass().getName() + "|" + group.getGroupUniqueId();
    }
}
