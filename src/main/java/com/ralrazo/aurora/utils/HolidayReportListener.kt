/*
 * Receives the end of a holiday report, either regional with an optional province or religious,
 * each with a busy flag and result text.
 */
package com.ralrazo.aurora.utils

import com.ralrazo.aurora.model.GoogleHolidayItem
import com.ralrazo.aurora.model.HolidayProvince

interface HolidayReportListener {
    /**
     * result string 返回的结果字符串
     */
    // result 默认为空字符串
    fun reportFinish(cloudRegion: GoogleHolidayItem, cloudHoliday: HolidayProvince?, busy: Boolean, result: String = "")

    fun reportFinishReligious(cloudRegion: GoogleHolidayItem, busy: Boolean, result: String = "")
}
