/*
 * Base class that turns the CalendarViewBase callbacks into the abstract hooks of a week page.
 * layoutItem stores the bounds and then calls updateLayout, and drawItem calls drawWeek with the
 * stored scroll offset. onItemSelected calls onEditEventAt and onLongPressed calls onDownEvent,
 * while onPressed only records the touch point. The day layers, rects, both maps and both
 * calendars are final objects created once and handed out by their getters, so subclasses fill and
 * clear them in place. The rest of the state is plain getters and setters with no checks, and
 * redraws go through the host view's invalidate.
 */
package com.ralrazo.aurora.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.calendar.model.EventInfo;

/**
 * A page made of one {@link DayEventLayer} per day of a week (the week gallery and the month
 * page). It keeps the day layers, the rects the events were drawn in and the event each rect
 * shows, the press and edit state of a touch, and the page size and scroll. Subclasses lay out
 * and draw the days ({@link #updateLayout}, {@link #drawWeek}) and answer touches.
 */
public abstract class WeekView extends CalendarViewBase {

    private final Context context;
    private final View drawView;
    /**
     * Returned by both getMinuterTimer and getMinuteTimer.
     */
    private final TimeTicker minuterTimer;
    private final CalendarEventDrawer calendarDrawer;

    private final List<DayEventLayer> dayPages = new ArrayList<>();
    /**
     * isRectsInitialized treats these rects as placed once any of them is non-empty.
     */
    private final List<RectF> dayRects = new ArrayList<>();
    /**
     * Two lookups that subclasses keep: a position to its draw state, and a draw state to the
     * event it shows; the second relies on EventDrawState's equals and hashCode as HashMap keys.
     */
    private final Map<Integer, EventDrawState> layoutsByIndex = new HashMap<>();
    private final Map<EventDrawState, EventInfo> eventsByLayout = new HashMap<>();

    /**
     * Mutable calendars that keep their identity; callers change them through the getters rather
     * than replacing them.
     */
    private final Calendar firstDayCalendar = new Calendar();
    private final Calendar lastDayCalendar = new Calendar();

    private int lastWidth;
    private int lastHeight;
    private int layoutX;
    private int layoutY;
    private int layoutWidth;
    private int layoutHeight;
    /**
     * Passed to drawWeek as its scrollY by drawItem; it is 0 until setScrollOffset runs.
     */
    private int scrollOffset;

    /**
     * Edit and press state start as false, null and 0 until a subclass sets them.
     */
    private boolean editing;
    private EventDrawState pressedLayout;
    private EventInfo selectedEvent;
    private RectF highlightRect;
    private int selectedIndex;
    private int longPressIndex;
    private int touchDownX;
    /**
     * Written by onPressed; in this class only the getters read them.
     */
    private int touchDownY;

    /**
     * No argument is checked for null; requestRefresh and getScrollViewHeight call into drawView.
     */
    public WeekView(Context context, View drawView, TimeTicker minuterTimer, CalendarEventDrawer calendarDrawer) {
        this.context = context;
        this.drawView = drawView;
        this.minuterTimer = minuterTimer;
        this.calendarDrawer = calendarDrawer;
    }

    // ---------------------------------------------------------------- what subclasses provide

    public abstract void refresh();

    /** The extra height of the row at the given offset (headers, all-day rows). */
    public abstract int getExtraHeight(int offset);

    public abstract int getDayWidth();

    public abstract void refreshView(boolean deep);

    /** Fills the day layers for the week that holds the given day (month 0-based). */
    public abstract void updateDayPages(int year, int month, int day, CalendarViewDelegate delegate);

    /** The vertical scroll that brings the current time into view. */
    public abstract int getCurrentOffset();

    public abstract void onEditEventAt(int index);

    /**
     * Mind the argument order: layoutItem calls it as (left, width, height, top).
     */
    public abstract void updateLayout(int x, int width, int height, int y);

    /** True when the point holds an event; starts its long press. */
    public abstract boolean onDownEvent(int x, int y);

    public abstract void onPageTransition(int direction);

    public abstract void onScroll(int distanceX, int distanceY);

    /**
     * scrollY comes from scrollOffset when drawn through drawItem.
     */
    public abstract void drawWeek(Canvas canvas, int scrollY);

    public boolean contentViewTouchEvent(MotionEvent event) {
        // By default the touch is not consumed.
        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return contentViewTouchEvent(event);
    }

    public void onDataChanged() {
        // A data change only schedules a redraw; it does not call refresh or refreshView.
        requestRefresh();
    }

    public void refreshView() {
        // The non-deep refresh.
        refreshView(false);
    }

    /** Redraws the host view. */
    public void requestRefresh() {
        drawView.invalidate();
    }

    // ---------------------------------------------------------------- CalendarViewBase

    @Override
    public void layoutItem(int left, int top, int right, int bottom) {
        // The base-class bounds are set before updateLayout so the subclass can read them; for
        // example left 0, top 200, right 1080, bottom 1800 give width 1080, height 1600 and
        // updateLayout(0, 1080, 1600, 200).
        setLeft(left);
        setTop(top);
        setRight(right);
        setBottom(bottom);
        setWidth(right - left);
        setHeight(bottom - top);
        // Content width equals the page width here.
        setContentWidth(right - left);
        updateLayout(left, right - left, bottom - top, top);
    }

    @Override
    public void drawItem(Canvas canvas, int position) {
        // position is not used; the week is drawn at the stored scroll offset.
        drawWeek(canvas, scrollOffset);
    }

    @Override
    public void onItemSelected(int y) {
        // The given value is handed on as the event index.
        onEditEventAt(y);
    }

    @Override
    public void onPressed(int x, int y) {
        // Only records the point; no hit test happens on press.
        touchDownX = x;
        touchDownY = y;
    }

    @Override
    public boolean onLongPressed(int x, int y) {
        // onDownEvent's answer tells the caller whether the long press was taken.
        return onDownEvent(x, y);
    }

    // ---------------------------------------------------------------- state

    public Context getContext() {
        return context;
    }

    public View getDrawView() {
        return drawView;
    }

    public TimeTicker getMinuterTimer() {
        return minuterTimer;
    }

    /**
     * Same field as getMinuterTimer.
     */
    public TimeTicker getMinuteTimer() {
        return minuterTimer;
    }

    public CalendarEventDrawer getCalendarDrawer() {
        return calendarDrawer;
    }

    public List<DayEventLayer> getDayPages() {
        return dayPages;
    }

    public List<RectF> getDayRects() {
        return dayRects;
    }

    /** True once the drag guide rects were placed. */
    public boolean isRectsInitialized() {
        // RectF.isEmpty is true when left >= right or top >= bottom; an empty list gives false.
        for (RectF rect : dayRects) {
            if (!rect.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public Map<Integer, EventDrawState> getLayoutsByIndex() {
        return layoutsByIndex;
    }

    public Map<EventDrawState, EventInfo> getEventsByLayout() {
        return eventsByLayout;
    }

    public Calendar getFirstDayCalendar() {
        return firstDayCalendar;
    }

    public Calendar getLastDayCalendar() {
        return lastDayCalendar;
    }

    public int getLastWidth() {
        return lastWidth;
    }

    public void setLastWidth(int lastWidth) {
        this.lastWidth = lastWidth;
    }

    public int getLastHeight() {
        return lastHeight;
    }

    public void setLastHeight(int lastHeight) {
        this.lastHeight = lastHeight;
    }

    public int getLayoutX() {
        return layoutX;
    }

    public void setLayoutX(int layoutX) {
        this.layoutX = layoutX;
    }

    public int getLayoutY() {
        return layoutY;
    }

    public void setLayoutY(int layoutY) {
        this.layoutY = layoutY;
    }

    public int getLayoutWidth() {
        return layoutWidth;
    }

    public void setLayoutWidth(int layoutWidth) {
        this.layoutWidth = layoutWidth;
    }

    public int getLayoutHeight() {
        return layoutHeight;
    }

    public void setLayoutHeight(int layoutHeight) {
        this.layoutHeight = layoutHeight;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    /** The height the page scrolls in: the host view's. */
    public int getScrollViewHeight() {
        // This is the host view's height, not layoutHeight.
        return drawView.getHeight();
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public EventDrawState getPressedLayout() {
        return pressedLayout;
    }

    public void setPressedLayout(EventDrawState pressedLayout) {
        this.pressedLayout = pressedLayout;
    }

    public EventInfo getSelectedEvent() {
        return selectedEvent;
    }

    public void setSelectedEvent(EventInfo selectedEvent) {
        this.selectedEvent = selectedEvent;
    }

    public RectF getHighlightRect() {
        return highlightRect;
    }

    public void setHighlightRect(RectF highlightRect) {
        this.highlightRect = highlightRect;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getLongPressIndex() {
        return longPressIndex;
    }

    public void setLongPressIndex(int longPressIndex) {
        this.longPressIndex = longPressIndex;
    }

    public int getTouchDownX() {
        return touchDownX;
    }

    public void setTouchDownX(int touchDownX) {
        this.touchDownX = touchDownX;
    }

    public int getTouchDownY() {
        return touchDownY;
    }

    public void setTouchDownY(int touchDownY) {
        this.touchDownY = touchDownY;
    }
}
