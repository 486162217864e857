package com.ralrazo.aurora.calendarview;

public final class CalendarStateChecker {
    public static final CalendarStateChecker INSTANCE = new CalendarStateChecker();

    /**
     * True only for the exact combination mode 1, listStyle 3 and agendaStyle 0.
     */
    public final boolean matchesDefaultState(int mode, int listStyle, int agendaStyle) {
        return mode == 1 && listStyle == 3 && agendaStyle == 0;
    }
}
