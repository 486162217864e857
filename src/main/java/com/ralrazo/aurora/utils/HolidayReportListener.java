package com.ralrazo.aurora.utils;

import com.ralrazo.aurora.model.GoogleHolidayItem;
import com.ralrazo.aurora.model.HolidayProvince;

public interface HolidayReportListener {
    /**
     * result string 返回的结果字符串
     */
    void reportFinish(GoogleHolidayItem cloudRegion, HolidayProvince cloudHoliday, boolean busy, String result);
    void reportFinishReligious(GoogleHolidayItem cloudRegion, boolean busy, String result);

    /**
     * Static helpers for calls that leave the result argument out; the mask bit marks the omitted
     * argument.
     */
    abstract class DefaultImpls {
        // result 默认为空字符串
        public static void reportFinish$default(HolidayReportListener listener, GoogleHolidayItem cloudRegion, HolidayProvince cloudHoliday, boolean busy, String result, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: reportFinish");
            }
            // Bit 8 marks the fourth argument, result, as omitted, so an empty string is passed.
            listener.reportFinish(cloudRegion, cloudHoliday, busy, (mask & 8) != 0 ? "" : result);
        }

        public static void reportFinishReligious$default(HolidayReportListener listener, GoogleHolidayItem cloudRegion, boolean busy, String result, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: reportFinishReligious");
            }
            // Bit 4 marks the third argument, result, as omitted.
            listener.reportFinishReligious(cloudRegion, busy, (mask & 4) != 0 ? "" : result);
        }
    }
}
