/*
 * Holds one set of calendar state that the view, its pagers and its pages all read. The
 * constructor fills the week start, the view flags, the weekday and month names, density-scaled
 * text sizes and skin colours, and sets both today and the selection to the current date. Pages
 * then ask it whether a day is selected or highlighted, which colour a weekday's text takes and
 * how the weekday labels are ordered from the week start. Most members are plain getters and
 * setters, many returning the same field under several names, so a write through any setter is
 * seen by every reader. Preferences for week start and flags are read once at construction, but
 * the weekend days and the alternate calendar type are read again on each call.
 */
package com.ralrazo.aurora.calendarview;

import android.content.Context;
import android.util.AttributeSet;

import com.lorberio.resimpl.skin.SkinHelper;
import com.lorberio.resimpl.skin.data.SkinEntry;
import com.ralrazo.aurora.utils.SharedPrefUtils;

import java.text.DateFormatSymbols;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.calendar.model.EventInfo;
import app.calendar.view.CalendarSelectListener;

/**
 * State shared by the CalendarView and all of its pagers and pages: the selection, the valid
 * range, the week start, the marked days, the text sizes and colours from the skin and the
 * listeners the pages report to.
 */
public class CalendarViewDelegate {

    /** Month display mode: 0 always six rows, 1 only the weeks of the month, 2 trailing days hidden. */
    private int mode;
    /** First day of the week as java.util.Calendar day: 1 Sunday, 2 Monday, 7 Saturday. */
    private int weekStart;
    /**
     * Stays 1 until setTextScale changes it; nothing in this class applies it.
     */
    private float textScale = 1f;
    /** Display options, indexed as the view options screen stores them. */
    private final boolean[] flags = new boolean[8];

    /**
     * The default valid range runs from 1 January 1900 to 31 December 2099 with 1-based months;
     * setRange replaces all six values at once.
     */
    private int minYear = 1900;
    private int minYearMonth = 1;
    private int minYearDay = 1;
    private int maxYear = 2099;
    private int maxYearMonth = 12;
    private int maxYearDay = 31;

    /**
     * Starts as an object built from today in the constructor; setSelectedCalendar may set null,
     * which isSelectedDay treats as nothing selected.
     */
    private Calendar selectedCalendar;
    /**
     * Created once and then changed in place by setDate, so every holder of the reference from
     * getToday sees the new date after updateToday.
     */
    private final Calendar today = new Calendar();
    /**
     * Stays false until setRangeMode; setMultiSelectedDates turns it off again.
     */
    private boolean rangeMode;
    /**
     * Null until setRangeStart is called.
     */
    private Calendar rangeStart;
    private EventInfo selectedEvent;

    /** Day codes (CalendarDates.encodeDate) that carry a mark, or null for the selection mark. */
    private Set<Integer> schemeDays;
    /**
     * Holds the map passed to applySchemeDates itself, without copying, so later changes the
     * caller makes to that map show here too.
     */
    private Map<Integer, Calendar> schemeDateMap;

    /**
     * Filled from the default locale in the constructor; the two weekday arrays are indexed by
     * java.util.Calendar.DAY_OF_WEEK, 1 to 7, with slot 0 unused, which fromWeekStart relies on.
     */
    private String[] monthNames;
    private String[] weekNamesShort;
    /** Two-letter weekday names: month headers and the week grid's mini month, whose cells fit a day number. */
    private String[] weekNamesShorter;

    /**
     * Pixel sizes derived from dp in the constructor; only the date and sub text sizes have
     * setters.
     */
    private int dateTextSize;
    private int subTextSize;
    private int weekTextSize;
    private int smallDateTextSize;
    private int smallSubTextSize;
    private int smallLabelTextSize;

    /**
     * Text colours taken from the skin at construction; several getters below return the same
     * field under other names.
     */
    private int todayTextColor;
    private int currentMonthTextColor;
    private int otherMonthTextColor;
    private int todaySubTextColor;
    private int currentMonthLunarColor;
    private int otherMonthLunarColor;
    private int selectedTextColor;
    private int selectedSubTextColor;
    private int weekTextColor;
    private int weekBackgroundColor;
    private int titleTextColor;
    private int weekendColor;
    private int lunarWeekendColor;

    /**
     * Null until setSkinEntry; only stored and returned here.
     */
    private SkinEntry skinEntry;
    /**
     * True by default; only stored and returned here.
     */
    private boolean matchParentHeight = true;

    /**
     * Three getters return this same listener; this class only stores it and never calls it.
     */
    private CalendarSelectListener calendarListener;
    private CalendarView.OnCalendarSelectListener calendarSelectListener;
    private CalendarView.OnYearChangeListener yearChangeListener;

    /**
     * Reads preferences and skin once, so later changes to them reach this object only through its
     * setters.
     */
    public CalendarViewDelegate(Context context, AttributeSet attrs) {
        // The week start comes from preferences as a java.util.Calendar weekday; fromWeekStart
        // gives the intended order only for values 1 to 7.
        weekStart = SharedPrefUtils.getFirstDayOfWeek();
        DateFormatSymbols symbols = DateFormatSymbols.getInstance();
        monthNames = symbols.getShortMonths();
        weekNamesShort = symbols.getShortWeekdays();
        // ICU's SHORT width gives names shorter than the abbreviated ones above, also indexed from
        // slot 1.
        weekNamesShorter = android.icu.text.DateFormatSymbols.getInstance().getWeekdays(
                android.icu.text.DateFormatSymbols.FORMAT, android.icu.text.DateFormatSymbols.SHORT);

        // Converts dp to pixels: with density 2.0, 14 dp gives 28 px; with density 1.5, 7 dp gives
        // 10.5, which Math.round makes 11.
        float density = context.getResources().getDisplayMetrics().density;
        dateTextSize = Math.round(14 * density);
        subTextSize = Math.round(8 * density);
        weekTextSize = Math.round(12 * density);
        smallDateTextSize = Math.round(10 * density);
        smallSubTextSize = Math.round(7 * density);
        smallLabelTextSize = Math.round(6 * density);

        int primary = SkinHelper.getPrimaryColorFromContext(context, 100);
        // Each skin lookup is given a fallback: a grey for the two text colours, and the normal
        // text colour for the weekend, so a skin without a weekend colour shows weekends like
        // other days.
        int text = SkinHelper.getColorAttrOrDefault(context, "text-80", 0xff333333);
        int faded = SkinHelper.getColorAttrOrDefault(context, "text-50", 0xff999999);
        // Today's texts are white whatever the skin, until setSelectedColors changes them.
        todayTextColor = 0xffffffff;
        todaySubTextColor = 0xffffffff;
        currentMonthTextColor = text;
        otherMonthTextColor = faded;
        currentMonthLunarColor = faded;
        otherMonthLunarColor = faded;
        selectedTextColor = primary;
        selectedSubTextColor = primary;
        weekTextColor = text;
        titleTextColor = text;
        weekendColor = SkinHelper.getColorAttrOrDefault(context, "weekend", text);
        lunarWeekendColor = faded;

        // Copies at most eight stored options; a shorter list leaves the remaining flags false and
        // a longer one has its extra entries ignored.
        List<Boolean> options = SharedPrefUtils.getViewOptions();
        for (int i = 0; i < options.size() && i < flags.length; i++) {
            flags[i] = options.get(i);
        }

        // java.util.Calendar months run 0 to 11, hence the +1 to match the 1-based months used
        // throughout this class.
        java.util.Calendar now = java.util.Calendar.getInstance();
        today.setDate(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DAY_OF_MONTH));
        // The selection starts on today, as a separate object built from it.
        selectedCalendar = new Calendar(today);
    }

    // ---------------------------------------------------------------- mode, week start, scale

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Returns the same field as getMode, just as getFirstDayOfWeek and getWeekdayOrder below
     * return the same field as getWeekStart.
     */
    public int displayMode() {
        return mode;
    }

    public int getWeekStart() {
        return weekStart;
    }

    /**
     * Takes effect at the next label request, because fromWeekStart reorders the names on each
     * call.
     */
    public void setWeekStart(int weekStart) {
        this.weekStart = weekStart;
    }

    public int getFirstDayOfWeek() {
        return weekStart;
    }

    public int getWeekdayOrder() {
        return weekStart;
    }

    public float getTextScale() {
        return textScale;
    }

    public void setTextScale(float textScale) {
        this.textScale = textScale;
    }

    /**
     * All three flag getters return the live array, so a caller that writes into it changes the
     * flags every page sees.
     */
    public boolean[] getFlags() {
        return flags;
    }

    public boolean[] getDisplayFlags() {
        return flags;
    }

    public boolean[] getWeekFlags() {
        return flags;
    }

    /** The tasks tab week view shows the week number with its fifth option. */
    public boolean isWeekNumberEnabled() {
        return flags[4];
    }

    /**
     * Asks the formatter on every call rather than caching, so a change of calendar type shows at
     * the next query.
     */
    public boolean isLunarEnabled() {
        return app.astro.AlternateCalendarFormatter.INSTANCE.getCalendarType() > 0;
    }

    public boolean isShowAlternateCalendar() {
        return isLunarEnabled();
    }

    public boolean isAltCalendarShown() {
        return isLunarEnabled();
    }

    public boolean isMatchParentHeight() {
        return matchParentHeight;
    }

    public void setMatchParentHeight(boolean matchParentHeight) {
        this.matchParentHeight = matchParentHeight;
    }

    // ---------------------------------------------------------------- range

    public int getMinYear() {
        return minYear;
    }

    public int getMinMonth() {
        return minYearMonth;
    }

    public int getMinDay() {
        return minYearDay;
    }

    public int getMaxYear() {
        return maxYear;
    }

    public int getMaxMonth() {
        return maxYearMonth;
    }

    public int getMaxDay() {
        return maxYearDay;
    }

    public int minYear() {
        return minYear;
    }

    public int minYearMonth() {
        return minYearMonth;
    }

    public int minYearDay() {
        return minYearDay;
    }

    public int maxYear() {
        return maxYear;
    }

    public int maxYearMonth() {
        return maxYearMonth;
    }

    public int maxYearDay() {
        return maxYearDay;
    }

    public int getStartYear() {
        return minYear;
    }

    public int getStartMonth() {
        return minYearMonth;
    }

    public int getStartDay() {
        return minYearDay;
    }

    public int getEndYear() {
        return maxYear;
    }

    public int getEndMonth() {
        return maxYearMonth;
    }

    public int getEndDay() {
        return maxYearDay;
    }

    /**
     * Stores the six values without checking them; callers must pass 1-based months and a minimum
     * not later than the maximum.
     */
    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        this.minYear = minYear;
        this.minYearMonth = minMonth;
        this.minYearDay = minDay;
        this.maxYear = maxYear;
        this.maxYearMonth = maxMonth;
        this.maxYearDay = maxDay;
    }

    // ---------------------------------------------------------------- selection and today

    public Calendar getSelectedCalendar() {
        return selectedCalendar;
    }

    public void setSelectedCalendar(Calendar selectedCalendar) {
        this.selectedCalendar = selectedCalendar;
    }

    public Calendar getSelected() {
        return selectedCalendar;
    }

    public Calendar getSelectedDate() {
        return selectedCalendar;
    }

    /** The first day the day and three-day pagers show: the selected day. */
    public Calendar getStartDate() {
        return selectedCalendar;
    }

    /**
     * Returns false while no day is selected; otherwise the comparison is Calendar.isSameDay.
     */
    public boolean isSelectedDay(Calendar calendar) {
        return selectedCalendar != null && selectedCalendar.isSameDay(calendar);
    }

    /** A day is highlighted when it is marked (selected or in the marked set). */
    public boolean isHighlighted(Calendar calendar) {
        // A non-null mark set replaces the selection mark entirely, so the selected day is
        // highlighted only if its code is also in the set.
        if (schemeDays != null) {
            return schemeDays.contains(calendar.getDateKey());
        }
        return isSelectedDay(calendar);
    }

    public Calendar getToday() {
        return today;
    }

    public Calendar getCurrentDay() {
        return today;
    }

    public Calendar getCurrentCalendar() {
        return today;
    }

    /** Moves today to the current date; returns true when the day changed. */
    public boolean updateToday() {
        // Changes the shared today object in place rather than replacing it, so references already
        // handed out follow the new date.
        java.util.Calendar now = java.util.Calendar.getInstance();
        int year = now.get(java.util.Calendar.YEAR);
        int month = now.get(java.util.Calendar.MONTH) + 1;
        int day = now.get(java.util.Calendar.DAY_OF_MONTH);
        if (today.isSameDay(year, month, day)) {
            return false;
        }
        today.setDate(year, month, day);
        return true;
    }

    public boolean getRangeMode() {
        return rangeMode;
    }

    public void setRangeMode(boolean rangeMode) {
        this.rangeMode = rangeMode;
    }

    public Calendar getRangeStart() {
        return rangeStart;
    }

    public void setRangeStart(Calendar rangeStart) {
        this.rangeStart = rangeStart;
    }

    public EventInfo getSelectedEvent() {
        return selectedEvent;
    }

    public void setSelectedEvent(EventInfo selectedEvent) {
        this.selectedEvent = selectedEvent;
    }

    public EventInfo getSelectedDateTime() {
        return selectedEvent;
    }

    public EventInfo getEventInfo() {
        return selectedEvent;
    }

    // ---------------------------------------------------------------- marked days and schemes

    public Set<Integer> getSchemeDays() {
        return schemeDays;
    }

    /** Marks the given day codes; an empty list goes back to marking the selected day. */
    public void setSchemeDates(List<Long> dates) {
        // Null and empty both clear the set, so isHighlighted falls back to the selection;
        // duplicate codes collapse into one entry.
        if (dates == null || dates.isEmpty()) {
            schemeDays = null;
            return;
        }
        Set<Integer> days = new HashSet<>();
        for (Long date : dates) {
            // Each code is narrowed to int to match the keys isHighlighted looks up with
            // getDateKey.
            days.add(date.intValue());
        }
        schemeDays = days;
    }

    /** Marks the days a multiple-date selection holds (day codes). */
    public void setMultiSelectedDates(Collection<Integer> dates) {
        // Copies the codes into a new set, so later changes to the caller's collection do not move
        // the marks. Unlike setSchemeDates, an empty collection keeps an empty set and so
        // highlights no day; only null returns to the selection mark.
        rangeMode = false;
        schemeDays = dates == null ? null : new HashSet<>(dates);
    }

    public Map<Integer, Calendar> getSchemeDateMap() {
        return schemeDateMap;
    }

    public Map<Integer, Calendar> getSchemeMap() {
        return schemeDateMap;
    }

    public Map<Integer, Calendar> getSchemeDates() {
        return schemeDateMap;
    }

    /** Keeps the days with events, keyed by day code, for the pages to copy their schemes. */
    public void applySchemeDates(Map<Integer, Calendar> schemeDates) {
        // Stores the caller's map itself; the four map getters all return it.
        schemeDateMap = schemeDates;
    }

    public Map<Integer, Calendar> getCalendarCache() {
        return schemeDateMap;
    }

    // ---------------------------------------------------------------- names

    public String[] getWeekNames() {
        return monthNames;
    }

    public String[] getMonthNames() {
        return monthNames;
    }

    public String[] getWeekNamesShort() {
        // Builds a fresh array on each call, so callers may change the result without touching the
        // stored names.
        return fromWeekStart(weekNamesShort);
    }

    /** Two-letter weekday names ordered from the week start. */
    public String[] getDayLabels() {
        return fromWeekStart(weekNamesShorter);
    }

    /** The names (indexed by Calendar.DAY_OF_WEEK) ordered from the week start. */
    private String[] fromWeekStart(String[] names) {
        // Rotates the seven names so the week start comes first: with weekStart 2, i 0 reads index
        // 2 and i 6 reads (1 + 6) % 7 + 1 = 1, giving Monday through Sunday.
        String[] labels = new String[7];
        for (int i = 0; i < 7; i++) {
            labels[i] = names[(weekStart - 1 + i) % 7 + 1];
        }
        return labels;
    }

    /**
     * Both aliases give the short names, not the two-letter ones from getDayLabels.
     */
    public String[] getWeekDayNames() {
        return getWeekNamesShort();
    }

    public String[] getWeekDays() {
        return getWeekNamesShort();
    }

    // ---------------------------------------------------------------- text sizes

    public int getDateTextSize() {
        return dateTextSize;
    }

    /**
     * Only the date and sub sizes can change after construction; the week and small sizes keep
     * their density-derived values.
     */
    public void setDayTextSize(int size) {
        dateTextSize = size;
    }

    public int getSubTextSize() {
        return subTextSize;
    }

    public void setSubTextSize(int size) {
        subTextSize = size;
    }

    public int getWeekTextSize() {
        return weekTextSize;
    }

    public int getSmallDateTextSize() {
        return smallDateTextSize;
    }

    public int getSmallSubTextSize() {
        return smallSubTextSize;
    }

    public int getSmallLabelTextSize() {
        return smallLabelTextSize;
    }

    // ---------------------------------------------------------------- colours

    /**
     * The selected day's texts stand on a pale mark in the primary colour (SkinHelper's first and
     * fourth colours); today's, on today's solid mark, take the colours of setSelectedColors.
     */
    public void setDayTextColors(int selectedTextColor, int currentMonthTextColor, int otherMonthTextColor,
                                 int selectedSubTextColor, int currentMonthLunarColor, int otherMonthLunarColor) {
        this.selectedTextColor = selectedTextColor;
        this.currentMonthTextColor = currentMonthTextColor;
        this.otherMonthTextColor = otherMonthTextColor;
        this.selectedSubTextColor = selectedSubTextColor;
        this.currentMonthLunarColor = currentMonthLunarColor;
        this.otherMonthLunarColor = otherMonthLunarColor;
    }

    /**
     * Despite its name this sets today's two text colours, which getTodayTextColor,
     * getHighlightColor and getTodaySubTextColor return.
     */
    public void setSelectedColors(int todayTextColor, int todaySubTextColor) {
        this.todayTextColor = todayTextColor;
        this.todaySubTextColor = todaySubTextColor;
    }

    public void setWeekTextColor(int color) {
        weekTextColor = color;
    }

    public void setWeekBackgroundColor(int color) {
        weekBackgroundColor = color;
    }

    /**
     * Writes the same field as the otherMonthTextColor argument of setDayTextColors; whichever
     * runs last wins.
     */
    public void setOtherTextColor(int color) {
        otherMonthTextColor = color;
    }

    public void setTitleTextColor(int color) {
        titleTextColor = color;
    }

    public int getTodayTextColor() {
        return todayTextColor;
    }

    public int getHighlightColor() {
        return todayTextColor;
    }

    public int getCurrentMonthTextColor() {
        return currentMonthTextColor;
    }

    public int getDefaultTextColor() {
        return currentMonthTextColor;
    }

    public int getDayTextColor() {
        return currentMonthTextColor;
    }

    public int getOtherMonthTextColor() {
        return otherMonthTextColor;
    }

    public int getOtherTextColor() {
        return otherMonthTextColor;
    }

    public int getNormalColor() {
        return otherMonthTextColor;
    }

    public int getDefaultColor() {
        return otherMonthTextColor;
    }

    public int getTodaySubTextColor() {
        return todaySubTextColor;
    }

    public int getCurrentMonthLunarColor() {
        return currentMonthLunarColor;
    }

    public int getDaySubTextColor() {
        return currentMonthLunarColor;
    }

    public int getOtherMonthLunarColor() {
        return otherMonthLunarColor;
    }

    public int getDefaultLunarColor() {
        return otherMonthLunarColor;
    }

    public int getSelectedTextColor() {
        return selectedTextColor;
    }

    public int getSelectedSubTextColor() {
        return selectedSubTextColor;
    }

    public int getWeekTextColor() {
        return weekTextColor;
    }

    public int getWeekBackgroundColor() {
        return weekBackgroundColor;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public int getWeekdayColor() {
        return weekTextColor;
    }

    public int getWeekendColor() {
        return weekendColor;
    }

    public int getLunarWeekendColor() {
        return lunarWeekendColor;
    }

    /** The weekend colour for the days marked as weekend in the settings, else null. */
    public Integer getDayColor(int weekday) {
        // Unlike the overloads below, this one does not check whether the day belongs to the
        // current month.
        return isMarkedWeekday(weekday) ? weekendColor : null;
    }

    public Integer getDayColor(int weekday, boolean currentMonth) {
        return getCustomTextColor(weekday, currentMonth, false);
    }

    public Integer getLunarColor(int weekday, boolean currentMonth, boolean lunar) {
        return getCustomTextColor(weekday, currentMonth, lunar);
    }

    public Integer getCustomTextColor(int weekday, boolean currentMonth) {
        return getCustomTextColor(weekday, currentMonth, false);
    }

    /**
     * Days of the weekdays marked in the settings take the weekend colour (the lunar one for the
     * second line); days of other months keep their faded colour.
     */
    public Integer getCustomTextColor(int weekday, boolean currentMonth, boolean lunar) {
        // Null tells the caller to keep its own colour. For example, with weekend days "16"
        // stored, weekday 6 in the current month gets weekendColor, or lunarWeekendColor when
        // lunar is true, while weekday 6 of another month gets null.
        if (!currentMonth || !isMarkedWeekday(weekday)) {
            return null;
        }
        return lunar ? lunarWeekendColor : weekendColor;
    }

    private boolean isMarkedWeekday(int weekday) {
        // The mark weekdays dialog stores the weekdays' digits one after another, e.g. "17".
        return SharedPrefUtils.getWeekendDays().contains(String.valueOf(weekday));
    }

    public SkinEntry getSkinEntry() {
        return skinEntry;
    }

    public void setSkinEntry(SkinEntry skinEntry) {
        this.skinEntry = skinEntry;
    }

    // ---------------------------------------------------------------- listeners

    public void setCalendarListener(CalendarSelectListener listener) {
        // Replaces any earlier listener; getDateSelectListener, getEventListener and
        // getSelectListener all return this one.
        calendarListener = listener;
    }

    public CalendarSelectListener getDateSelectListener() {
        return calendarListener;
    }

    public CalendarSelectListener getEventListener() {
        return calendarListener;
    }

    public CalendarSelectListener getSelectListener() {
        return calendarListener;
    }

    public CalendarView.OnCalendarSelectListener getCalendarSelectListener() {
        return calendarSelectListener;
    }

    public void setCalendarSelectListener(CalendarView.OnCalendarSelectListener listener) {
        // Only stored and returned by getCalendarSelectListener; this class never calls it.
        calendarSelectListener = listener;
    }

    public CalendarView.OnYearChangeListener yearChangeListener() {
        return yearChangeListener;
    }

    public CalendarView.OnYearChangeListener getYearChangeListener() {
        return yearChangeListener;
    }

    public void setYearChangeListener(CalendarView.OnYearChangeListener listener) {
        // Only stored and returned by the two year listener getters; this class never calls it.
        yearChangeListener = listener;
    }
}
