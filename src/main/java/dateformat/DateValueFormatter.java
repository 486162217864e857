package dateformat;

import java.util.List;

/**
 * Formats the values of a date wheel: year, month (by the names in monthNames) and day.
 */
public interface DateValueFormatter {

    String formatYear(int value);

    String formatMonth(int value, List monthNames);

    String formatDay(int value);
}
