package app.datepicker.format;

import java.util.List;

import dateformat.DateValueFormatter;

/**
 * 日期滚轮属性效果
 */
public class DateWheelFormatter implements DateValueFormatter {

    @Override
    public String formatDay(int value) {
        return (value < 10 ? "0" : "") + value;
    }

    @Override
    public String formatYear(int value) {
        // Years below 1000 are shifted up by 1000, so 5 shows as 1005.
        return "" + (value < 1000 ? value + 1000 : value);
    }

    @Override
    public String formatMonth(int value, List weekArray) {
        // Months 1–12 use list index 0–11; any other value falls back to the padded number.
        int index = value - 1;
        return index >= 0 && index < 12 ? (String) weekArray.get(index) : value < 10 ? "0" + value : "" + value;
    }

}
