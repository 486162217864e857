package app.datepicker.format;

/**
 * 数据格式化的接口
 */
public interface WheelFormatter {

    /**
     * 格式化小时
     *
     * @param hour 小时
     * @return 格式化后的小时数值
     */
    String formatHour(int hour);

    /**
     * 格式化分钟
     *
     * @param minute 分钟
     * @return 格式化后的分钟数值
     */
    String formatMinute(int minute);

    /**
     * 格式化数字
     *
     * @param number 需要格式化的数字
     * @return 格式化之后的数字字符串
     */
    String formatNumber(int number);
}
