package com.ralrazo.aurora.helper.eventedit;

import com.ralrazo.aurora.activity.BaseActivity;
import com.ralrazo.aurora.database.event.data.EventBean;
import com.ralrazo.aurora.database.event.model.GroupInterface;
import com.ralrazo.aurora.helper.EventEditHelper;

/**
 * One part of the event editor (reminders, repeat, calendar, location ...). Each holder binds its own
 * views of the editor page and reacts to the changes EventEditHelper passes on; every hook does
 * nothing here, so a holder overrides only the ones its part needs.
 */
public abstract class BaseEventHolder extends EventEditBase {

    protected final EventEditHelper helper;
    protected final BaseActivity activity;
    /** The edited event and its calendar, as of the last refreshEvent(). */
    protected EventBean event;
    protected GroupInterface group;

    public BaseEventHolder(EventEditHelper helper) {
        this.helper = helper;
        this.activity = helper.getActivity();
        refreshEvent();
    }

    /** Reads the edited event and its current calendar again from the helper. */
    public void refreshEvent() {
        event = helper.getEditEvent();
        group = helper.currentGroup();
    }

    public GroupInterface group() {
        return helper.currentGroup();
    }

    public GroupInterface getCalendarGroup() {
        return helper.currentGroup();
    }

    public EventBean getEventBean() {
        return helper.getEditEvent();
    }

    public EventEditHelper getEditHelper() {
        return helper;
    }

    public EventEditHelper getHelper() {
        return helper;
    }

    public BaseActivity activity() {
        return activity;
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public EventEditHelper helper() {
        return helper;
    }

    public EventEditHelper editHelper() {
        return helper;
    }

    /**
     * The event being edited; holders write their values straight into it.
     */
    public EventBean eventBean() {
        return helper.getEditEvent();
    }

    public void initView() {
    }

    public void initViews() {
    }

    public void bindViews() {
    }

    public void bindClickListeners() {
    }

    public void initLocationArea() {
    }

    public void updateView() {
    }

    public void refreshView() {
    }

    public void updateGroupViews() {
    }

    public void updateLocationView() {
    }

    public void refreshReminderList() {
    }

    public void refreshReminderViews() {
    }

    public void refreshEnhanceState(boolean isEdit) {
    }

    public void refreshSmartInput(boolean resetStartTime) {
    }

    public void syncTitleFromInput() {
    }

    public void updateSmartColors(EventEditHelper.EditFrom from, boolean resetTimeZone) {
    }

    public void onEditFromChanged(EventEditHelper.EditFrom editFrom, boolean hasChanged) {
    }

    public void onEditFinished(EventEditHelper.EditFrom from) {
    }

    public void onRepeatEditFrom(EventEditHelper.EditFrom from) {
    }

    public void onRepeatRefresh(EventEditHelper.EditFrom from, boolean changed) {
    }

    public void onAllDayChanged(boolean allDay) {
    }

    public void onCalendarChanged(GroupInterface oldCalendar) {
    }

    public void onGroupChanged(GroupInterface old) {
    }

    /**
     * Returns true when this holder consumed the back press (closed its own panel, for example).
     */
    public boolean handleBackPressed() {
        return false;
    }

    public void onDestroy() {
    }
}
