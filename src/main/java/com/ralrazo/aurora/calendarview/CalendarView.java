package com.ralrazo.aurora.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrazo.aurora.R;
import app.adapter.AgendaAdapter;
import com.ralrazo.aurora.database.event.data.EventBean;
import com.ralrazo.aurora.model.EventData;
import com.ralrazo.aurora.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntConsumer;

/**
 * The calendar of the calendar tab and of the date dialogs: a week bar, the day and three-day
 * pagers (the week in the gallery or grid style in its own pager), the year pager and the agenda list, the pagers sharing one {@link CalendarViewDelegate}.
 * One of them is shown at a time, chosen by the view type (0 agenda, 1 day, 2 week, 3 month, 4 year);
 * the month scrolls vertically, week by week, when the month view's scrolling direction is vertical
 * ({@link SharedPrefUtils#getMonthViewScrollDirection()} 2).
 */
public class CalendarView extends FrameLayout {

    public interface OnCalendarSelectListener {
        void onCalendarSelect(Calendar calendar, boolean isClick);

        void onEventSelect(EventData eventData, Calendar calendar);

        void onCalendarLongClick(Calendar calendar);

        void onEventClick(EventBean eventBean, Long currentTimestamp);

        void onCalendarDoubleClick(Calendar calendar);

        void onCalendarOutOfRange(Calendar calendar);
    }

    public interface OnYearChangeListener {
        void onYearChange(Calendar firstDayOfYear, boolean isClick);
    }

    public static final int TYPE_AGENDA = 0;
    public static final int TYPE_DAY = 1;
    public static final int TYPE_WEEK = 2;
    public static final int TYPE_MONTH = 3;
    public static final int TYPE_YEAR = 4;

    private final CalendarViewDelegate delegate;
    public final CalendarPagerViewWeekBar mWeekBarViewPager;
    public final CalendarPagerViewDay mDayViewPager;
    public final CalendarPagerViewThreeDay mThreeDayViewPager;
    /** The week view in the gallery or grid style. */
    public final CalendarPagerViewWeek mWeekStyleViewPager;
    public final CalendarPagerViewMonth mMonthViewPager;
    public final CalendarPagerViewMonthVertical mMonthVerticalViewPager;
    public final YearViewPager mYearViewPager;
    public final RecyclerView mAgendaRecyclerView;
    public final AgendaAdapter mAdapter;

    private int typeView = TYPE_MONTH;
    private Calendar clickedCalendar;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        delegate = new CalendarViewDelegate(context, attrs);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mWeekBarViewPager = new CalendarPagerViewWeekBar(context);
        mDayViewPager = new CalendarPagerViewDay(context);
        mThreeDayViewPager = new CalendarPagerViewThreeDay(context);
        mWeekStyleViewPager = new CalendarPagerViewWeek(context);
        mMonthViewPager = new CalendarPagerViewMonth(context);
        mMonthVerticalViewPager = new CalendarPagerViewMonthVertical(context);
        mYearViewPager = new YearViewPager(context);
        mYearViewPager.setId(R.id.yearViewPager);

        LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        content.addView(mWeekBarViewPager, wrap);
        LinearLayout.LayoutParams fill = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        content.addView(mDayViewPager, new LinearLayout.LayoutParams(fill));
        content.addView(mThreeDayViewPager, new LinearLayout.LayoutParams(fill));
        content.addView(mWeekStyleViewPager, new LinearLayout.LayoutParams(fill));
        content.addView(mMonthViewPager, new LinearLayout.LayoutParams(fill));
        content.addView(mMonthVerticalViewPager, new LinearLayout.LayoutParams(fill));
        content.addView(mYearViewPager, new LinearLayout.LayoutParams(fill));

        mAdapter = new AgendaAdapter();
        mAgendaRecyclerView = new RecyclerView(context);
        mAgendaRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mAgendaRecyclerView.setAdapter(mAdapter);
        content.addView(mAgendaRecyclerView, new LinearLayout.LayoutParams(fill));

        if (!isInEditMode()) {
            mWeekBarViewPager.setup(delegate);
            mDayViewPager.setup(delegate);
            mThreeDayViewPager.setup(delegate);
            mWeekStyleViewPager.setup(delegate);
            mMonthViewPager.setup(delegate);
            mMonthVerticalViewPager.setup(delegate);
            mYearViewPager.setup(delegate);
        }
        applyViewType();
    }

    public CalendarViewDelegate getDelegate() {
        return delegate;
    }

    public int getTypeView() {
        return typeView;
    }

    /** Shows the pager of the given view type; the week bar stays above the day and week pagers. */
    public void setShowMode(int type) {
        typeView = type;
        applyViewType();
    }

    public void showYearLayout(int year) {
        if (year > 0) {
            Calendar selected = new Calendar(year, 1, 1);
            delegate.setSelectedCalendar(selected);
        }
        setShowMode(TYPE_YEAR);
        mYearViewPager.refreshPages();
    }

    private void applyViewType() {
        mWeekBarViewPager.setVisibility(typeView == TYPE_DAY || typeView == TYPE_WEEK ? VISIBLE : GONE);
        boolean vertical = SharedPrefUtils.getMonthViewScrollDirection() == 2;
        mMonthViewPager.setVisibility(typeView == TYPE_MONTH && !vertical ? VISIBLE : GONE);
        mMonthVerticalViewPager.setVisibility(typeView == TYPE_MONTH && vertical ? VISIBLE : GONE);
        mDayViewPager.setVisibility(typeView == TYPE_DAY ? VISIBLE : GONE);
        // The week view's style: 0 standard (the three-day pager), 1 gallery, 2 grid.
        int weekStyle = SharedPrefUtils.getWeekViewStyle();
        if (weekStyle != 0) {
            mWeekStyleViewPager.setStyle(weekStyle);
        }
        mThreeDayViewPager.setVisibility(typeView == TYPE_WEEK && weekStyle == 0 ? VISIBLE : GONE);
        mWeekStyleViewPager.setVisibility(typeView == TYPE_WEEK && weekStyle != 0 ? VISIBLE : GONE);
        mYearViewPager.setVisibility(typeView == TYPE_YEAR ? VISIBLE : GONE);
        mAgendaRecyclerView.setVisibility(typeView == TYPE_AGENDA ? VISIBLE : GONE);
        mMonthVerticalViewPager.refreshPages();
    }

    public void setWideMode(boolean wide) {
        mYearViewPager.setPadLandscapeMode(wide);
    }

    public void setBackground(int color) {
        setBackgroundColor(color);
    }

    /** Re-applies the skin colours and text sizes that the delegate holds to every pager. */
    public void updateStyle() {
        mWeekBarViewPager.updateStyle();
        mThreeDayViewPager.updateStyle();
        mDayViewPager.refreshPages();
        mYearViewPager.refreshPages();
        invalidate();
    }

    /** Rebuilds every page around the selection. */
    public void refreshView() {
        delegate.updateToday();
        updateMonthPager();
        updateWeekPager();
        invalidate();
    }

    public void refreshSelection() {
        refreshView();
    }

    public Calendar getSelectedCalendar() {
        return delegate.getSelectedCalendar();
    }

    public void setSelectedCalendar(Calendar calendar) {
        delegate.setSelectedCalendar(calendar);
    }

    /** The day last clicked; the selected day until one is clicked. */
    public Calendar getClickedCalendar() {
        return clickedCalendar != null ? clickedCalendar : delegate.getSelectedCalendar();
    }

    public void setClickedCalendar(Calendar calendar) {
        clickedCalendar = calendar;
    }

    public Calendar getCurrentCalendar() {
        return delegate.getSelectedCalendar();
    }

    public int getCurYear() {
        return delegate.getSelectedCalendar().getYear();
    }

    /** The days of the week the week bar shows. */
    public List<Calendar> getCurrentWeekCalendars() {
        WeekBarView page = mWeekBarViewPager.getPageCenter();
        if (page == null) {
            return new ArrayList<>();
        }
        return Arrays.asList(page.getDays());
    }

    /** Refills the day and year pages around the selected day. */
    public void updateMonthPager() {
        mMonthViewPager.refreshPages();
        mMonthVerticalViewPager.refreshPages();
        mDayViewPager.refreshPages();
        mYearViewPager.refreshPages();
    }

    /** Refills the week bar and the three-day pages around the selected day. */
    public void updateWeekPager() {
        mWeekBarViewPager.refreshPages();
        mThreeDayViewPager.refreshPages();
        mWeekStyleViewPager.refreshPages();
    }

    public void notifySelectedChanged() {
        Calendar selected = delegate.getSelectedCalendar();
        if (delegate.getDateSelectListener() != null) {
            delegate.getDateSelectListener().onDateSelected(selected, false);
        }
        if (delegate.getCalendarSelectListener() != null) {
            delegate.getCalendarSelectListener().onCalendarSelect(selected, false);
        }
    }

    /** Goes back to today and shows it. */
    public void scrollToCurrent(boolean smooth, boolean notify) {
        delegate.updateToday();
        delegate.setSelectedCalendar(new Calendar(delegate.getToday()));
        scrollToSelected(smooth);
        if (notify) {
            notifySelectedChanged();
        }
    }

    /** Moves every pager to the page of the selected day. */
    public void scrollToSelected(boolean smooth) {
        Calendar selected = delegate.getSelectedCalendar();
        mWeekBarViewPager.selectDate(selected.getYear(), selected.getMonth(), selected.getDay(), smooth);
        mDayViewPager.selectDate(selected.getYear(), selected.getMonth(), selected.getDay(), false);
        mThreeDayViewPager.setSelectedDate(selected.getYear(), selected.getMonth(), selected.getDay(), smooth);
        mYearViewPager.scrollToYear(selected.getYear(), smooth);
        refreshView();
    }

    /** Selects the day of the given time and shows it. */
    public void scrollToTime(long millis) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        delegate.setSelectedCalendar(new Calendar(calendar));
        scrollToSelected(true);
        notifySelectedChanged();
    }

    public void scrollToNext(boolean smooth) {
        if (typeView == TYPE_MONTH && SharedPrefUtils.getMonthViewScrollDirection() == 2) {
            scrollVerticalMonth(1);
            return;
        }
        currentPager().snapToPage(true);
    }

    public void scrollToPre(boolean smooth) {
        if (typeView == TYPE_MONTH && SharedPrefUtils.getMonthViewScrollDirection() == 2) {
            scrollVerticalMonth(-1);
            return;
        }
        currentPager().snapToPage(false);
    }

    /**
     * The vertical month, which has no pages to snap, starts again from the selected day moved by
     * months (capped at the new month's length, as the month pager pages).
     */
    private void scrollVerticalMonth(int months) {
        Calendar selected = delegate.getSelectedCalendar();
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.clear();
        calendar.set(selected.getYear(), selected.getMonth() - 1, 1);
        calendar.add(java.util.Calendar.MONTH, months);
        int day = Math.min(selected.getDay(), calendar.getActualMaximum(java.util.Calendar.DAY_OF_MONTH));
        Calendar target = new Calendar(calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH) + 1, day);
        delegate.setSelectedCalendar(target);
        mMonthVerticalViewPager.getPage().initWeeks(target, delegate, false, false);
        mMonthVerticalViewPager.invalidate();
        if (delegate.getCalendarSelectListener() != null) {
            delegate.getCalendarSelectListener().onCalendarSelect(target, false);
        }
    }

    public void scrollToPrevious(boolean smooth) {
        scrollToPre(smooth);
    }

    private CalendarPagerViewBase<?> currentPager() {
        switch (typeView) {
            case TYPE_DAY:
                return mDayViewPager;
            case TYPE_WEEK:
                return SharedPrefUtils.getWeekViewStyle() == 0 ? mThreeDayViewPager : mWeekStyleViewPager;
            case TYPE_YEAR:
                return mYearViewPager.getPager();
            case TYPE_MONTH:
                return mMonthViewPager;
            default:
                return mWeekBarViewPager;
        }
    }

    /** Days before the given one can no longer be chosen. */
    public void setValidMinCalendar(Calendar min) {
        delegate.setRange(min.getYear(), min.getMonth(), min.getDay(),
                delegate.getMaxYear(), delegate.getMaxMonth(), delegate.getMaxDay());
        refreshView();
    }

    public int getWeekStart() {
        return delegate.getWeekStart();
    }

    public void setWeekStart(int weekStart) {
        if (delegate.getWeekStart() == weekStart) {
            return;
        }
        delegate.setWeekStart(weekStart);
        refreshView();
    }

    public void setWeekStartWithSun() {
        setWeekStart(java.util.Calendar.SUNDAY);
    }

    public void setWeekStartWithMon() {
        setWeekStart(java.util.Calendar.MONDAY);
    }

    public void setWeekStartWithSat() {
        setWeekStart(java.util.Calendar.SATURDAY);
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        delegate.setCalendarSelectListener(listener);
    }

    /** The listener gets the year the year pager moved to. */
    public void setOnYearChangeListener(IntConsumer listener) {
        delegate.setYearChangeListener((firstDayOfYear, isClick) -> listener.accept(firstDayOfYear.getYear()));
    }
}
