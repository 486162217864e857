package app.datepicker.format;

import com.ralrazo.aurora.datepicker.widget.TimeWheelLayout;
import com.ralrazo.aurora.utils.SharedPrefUtils;

/**
 * 时间滚轮属性效果
 */
public class TimeWheelFormatter implements WheelFormatter {

    public final TimeWheelLayout wheelLayout;
    public boolean use24Hour = SharedPrefUtils.INSTANCE.is24Hour();

    public TimeWheelFormatter(TimeWheelLayout wheelLayout) {
        this.wheelLayout = wheelLayout;
    }

    @Override
    public String formatHour(int hour) {
        if (wheelLayout.isTwelveHourMode()) {
            // In twelve-hour mode 0 becomes 24 and then 12, so midnight and noon both show 12, and
            // 13 shows as 01.
            hour = hour == 0 ? 24 : hour;
            // 此处需转换为12小时制显示，但不修改滚轮数据本质
            hour = hour > 12 ? hour - 12 : hour;
        }
        return (hour < 10 ? "0" : "") + hour;
    }

    @Override
    public String formatMinute(int minute) {
        return (minute < 10 ? "0" : "") + minute;
    }

    @Override
    public String formatNumber(int value) {
        return String.valueOf(value);
    }
}
