package com.ralrazo.aurora.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import d5.DisplayUtils;

import w4.CalendarUtils;

public class CustomCalendarYearView extends YearView {
    public final int circleRadius;
    public String[] monthLabels;

    public CustomCalendarYearView(Context context) {
        super(context);
        circleRadius = DisplayUtils.dpToPx(9);
        java.util.Calendar today = java.util.Calendar.getInstance();
        currentYear = CalendarUtils.getYear(today);
        // Converted so it compares directly with the month arguments passed to the draw methods,
        // which index monthLabels as month - 1.
        currentMonth = CalendarUtils.getMonth(today) + 1;
        // zero-based index matching the week label order
        currentDayIndex = CalendarUtils.getDayOfWeek(today) - 1;
        monthLabels = LocaleUtils.getMonthNames(context);
    }

    @Override
    public void onSizeChanged(int w, int h) {
        super.onSizeChanged(w, h);
        Paint.FontMetrics fontMetrics = selectedPaint.getFontMetrics();
        // Centers the text vertically in an item. For example, itemHeight 40, descent 5 and bottom
        // - top 20 give a baseline of 20 - 5 + 10 = 25.
        textBaseLine = itemHeight / 2 - fontMetrics.descent + (fontMetrics.bottom - fontMetrics.top) / 2;
    }

    @Override
    public void drawMonthHeader(Canvas canvas, int year, int month, int x, int y, int width, int height) {
        boolean isCurrentMonth = currentYear == year && currentMonth == month;
        // month must be 1 to 12, or this index goes out of bounds.
        String monthText = monthLabels[month - 1];

        // the current month's paint is not centered, other months are
        float xPosition = x + width / 2;
        if (!isCurrentMonth) {
            xPosition -= monthTextPaint.measureText(monthText) / 2f;
        }
        canvas.drawText(monthText, xPosition, y + monthTextBaseLine, isCurrentMonth ? currentMonthTextPaint : monthTextPaint);
    }

    @Override
    public void drawWeekend(Canvas canvas, Calendar calendar, int x, int y) {
    }

    @Override
    public boolean drawHighlight(Canvas canvas, Calendar calendar, int x, int y, boolean selected) {
        return false;
    }

    @Override
    public void drawDay(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        float textY = textBaseLine + y;
        int centerX = x + itemWidth / 2;
        String dayText = String.valueOf(calendar.getDay());

        if (isSelected) {
            // selectedPaint is shared with drawWeekLabel, so its color is restored after the white
            // text.
            int backupColor = selectedPaint.getColor();
            canvas.drawCircle(centerX, y + itemHeight / 2f, circleRadius, selectedPaint);
            selectedPaint.setColor(Color.WHITE);
            canvas.drawText(dayText, centerX, textY, selectedPaint);
            selectedPaint.setColor(backupColor);
        } else {
            canvas.drawText(dayText, centerX, textY, normalTextPaint);
        }
    }

    @Override
    public void drawWeekLabel(Canvas canvas, int year, int month, int day, String label, int x, int y, int width, int height) {
        // Here day is compared with the zero-based weekday index, not a day of the month.
        boolean isCurrentDay = currentYear == year && currentMonth == month && day == currentDayIndex;
        canvas.drawText(label, x + width / 2, y + weekTextBaseLine, isCurrentDay ? selectedPaint : normalTextPaint);
    }

    /**
     * These initializers run after super() returns, so any code reached from the super constructor
     * reads 0 here.
     */
    public int currentYear = 0;
    public int currentMonth = 0;
    public int currentDayIndex = 0;
}
