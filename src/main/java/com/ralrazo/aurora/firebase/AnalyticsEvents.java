package com.ralrazo.aurora.firebase;

/**
 * Event name constants for analytics. The values are the event names that get sent, so changing a
 * string splits that event's data.
 */
public abstract class AnalyticsEvents {

    public static String vipSuccessNormalRemoveads = "vip_success_normal_removeads";

    public static String normalVipStayFirstmoShow = "normal_vip_stay_firstmo_show";
    public static String normalVipStayFirstmoGet = "normal_vip_stay_firstmo_get";
    public static String normalVipStayFirstmoSuccess = "normal_vip_stay_firstmo_success";
    public static String normalVipContinueRemoveads = "normal_vip_continue_removeads";

    // --------------------- notification start---------------------
    public static String notifBannerShow = "notif_banner_show";
    public static String notifBannerDescribe = "notif_banner_describe";
    public static String notifBannerGotit = "notif_banner_gotit";
    public static String notifBannerSnooze = "notif_banner_snooze";

    public static String notifAlarmShow = "notif_alarm_show";
    public static String notifAlarmDetail = "notif_alarm_detail";
    public static String notifAlarmGotit = "notif_alarm_gotit";
    public static String notifAlarmSnooze = "notif_alarm_snooze";

    public static String notifResidentShow = "notif_resident_show";
    public static String notifResidentClickEvent = "notif_resident_click_event";
    public static String notifResidentClickMemo = "notif_resident_click_memo";
    public static String notifResidentClickClose = "notif_resident_click_close";
    public static String notifResidentClickTotal = "notif_resident_click_total";

    public static String notifCountdownremindShow = "notif_countdownremind_show";
    public static String notifCountdownremindClick = "notif_countdownremind_click";

    public static String notifEventremindShow = "notif_eventremind_show";
    public static String notifEventremindClick = "notif_eventremind_click";
    public static String notifEventremindSnooze = "notif_eventremind_snooze";
    public static String notifEventremindShowCountdown = "notif_eventremind_show_countdown";
    public static String notifEventremindClickCountdown = "notif_eventremind_click_countdown";

    public static String notifTasktremindShow = "notif_tasktremind_show";
    public static String notifTaskremindClick = "notif_taskremind_click";

    public static String notifDaytotalShow = "notif_daytotal_show";
    public static String notifDaytotalClick = "notif_daytotal_click";
    public static String notifDaytotalShowWithevent = "notif_daytotal_show_withevent";
    public static String notifDaytotalShowNoevent = "notif_daytotal_show_noevent";
    public static String notifDaytotalClickWithevent = "notif_daytotal_click_withevent";
    public static String notifDaytotalClickNoevent = "notif_daytotal_click_noevent";
    public static String notifDaytotalShowAfternoon = "notif_daytotal_show_afternoon";
    public static String notifDaytotalClickAfternoon = "notif_daytotal_click_afternoon";

    public static String permitNotiShow = "permit_noti_show";
    public static String permitNotiSetClick = "permit_noti_set_click";
    public static String permitDrawoverShow = "permit_drawover_show";

    public static String alarmGuideDlShow = "alarm_guide_dl_show";
    public static String alarmGuideDlBtClick = "alarm_guide_dl_bt_click";
    public static String alarmGuideDlClose = "alarm_guide_dl_close";


    // --------------------- notification end---------------------


    // --------------------- setting start---------------------
    public static String settingAlternatecalHolidayClick = "setting_alternatecal_holiday_click";
    public static String settingNotifShow = "setting_notif_show";
    public static String settingNotifEventnotifClick = "setting_notif_eventnotif_click";
    public static String settingNotifAlarmClick = "setting_notif_alarm_click";
    public static String settingNotifSnoozeClick = "setting_notif_snooze_click";
    public static String settingNotifDefaultremClick = "setting_notif_defaultrem_click";
    public static String settingNotifRoutinenotifClick = "setting_notif_routinenotif_click";
    public static String settingNotifFeedbackClick = "setting_notif_feedback_click";
    public static String settingNotifNotifvibrationClickOn = "setting_notif_notifvibration_click_on";
    public static String settingNotifNotifvibrationClickOff = "setting_notif_notifvibration_click_off";
    public static String settingNotifAlarmvibrationClick = "setting_notif_alarmvibration_click";
    public static String settingNotifAlarmvibrationClickOn = "setting_notif_alarmvibration_click_on";
    public static String settingNotifAlarmvibrationClickOff = "setting_notif_alarmvibration_click_off";
    public static String settingNotifNotworkClick = "setting_notif_notwork_click";
    public static String settingNotifNotworkBattsaveClick = "setting_notif_notwork_battsave_click";
    public static String settingNotifNotworkPermitClick = "setting_notif_notwork_permit_click";
    public static String settingNotifNotworkDrawoverClick = "setting_notif_notwork_drawover_click";
    public static String settingNotifDaytotalTimeClick = "setting_notif_daytotal_time_click";
    public static String settingNotifDaytotalTimeChanged = "setting_notif_daytotal_time_changed";
    public static String settingNotifDaytotalRtClick = "setting_notif_daytotal_rt_click";
    public static String settingNotifNotirClick = "setting_notif_notir_click";
    public static String settingNotifNotirRecordStart = "setting_notif_notir_record_start";
    public static String settingNotifNotirRecordDone = "setting_notif_notir_record_done";
    public static String settingNotifNotirRecorditemSave = "setting_notif_notir_recorditem_save";
    public static String settingNotifNotirRecorditemRename = "setting_notif_notir_recorditem_rename";
    public static String settingNotifNotirRecorditemDelete = "setting_notif_notir_recorditem_delete";
    public static String settingNotifAlarmrClick = "setting_notif_alarmr_click";
    public static String settingNotifAlarmrRecordStart = "setting_notif_alarmr_record_start";
    public static String settingNotifAlarmrRecordDone = "setting_notif_alarmr_record_done";
    public static String settingNotifAlarmrRecorditemSave = "setting_notif_alarmr_recorditem_save";
    public static String settingNotifAlarmrLocalaudio = "setting_notif_alarmr_localaudio";
    public static String settingNotifAlarmrLocalaudioSave = "setting_notif_alarmr_localaudio_save";
    public static String settingNotifSnoozeTimeShow = "setting_notif_snooze_time_show";
    public static String settingNotifSnoozeTimeClick5min = "setting_notif_snooze_time_click_5min";
    public static String settingNotifSnoozeTimeClick15min = "setting_notif_snooze_time_click_15min";
    public static String settingNotifSnoozeTimeClick30min = "setting_notif_snooze_time_click_30min";
    public static String settingNotifSnoozeTimeClick1h = "setting_notif_snooze_time_click_1h";
    public static String settingNotifAlarmlayoutShow = "setting_notif_alarmlayout_show";
    public static String settingNotifAlarmlayoutClick = "setting_notif_alarmlayout_click";
    public static String settingAlternatecalShow = "setting_alternatecal_show";
    public static String settingAlternatecalHolidayShow = "setting_alternatecal_holiday_show";
    /**
     * Ends with "_" because a suffix is appended to it.
     */
    public static String settingAlternatecalSelect = "setting_alternatecal_select_";
    public static String settingAlternatecalBack = "setting_alternatecal_back";

    /**
     * dur is in milliseconds and each label is a range in minutes. Lower bounds are included and
     * upper bounds are not. For example, 59999 gives "0-1", 60000 gives "1-2", and 90000 gives
     * "1-2". Steps are one minute wide up to 5 minutes, then 5 minutes wide up to 20, then 10
     * minutes wide.
     */
    public static String durationRange(long dur) {
        // Negative durations also fall here and give "0-1".
        if (dur < 60000) {
            return "0-1";
        } else if (dur < 60000 * 2) {
            return "1-2";
        } else if (dur < 60000 * 3) {
            return "2-3";
        } else if (dur < 60000 * 4) {
            return "3-4";
        } else if (dur < 60000 * 5) {
            return "4-5";
        } else if (dur < 60000 * 10) {
            return "5-10";
        } else if (dur < 60000 * 15) {
            return "10-15";
        } else if (dur < 60000 * 20) {
            return "15-20";
        } else if (dur < 60000 * 30) {
            return "20-30";
        } else if (dur < 60000 * 40) {
            return "30-40";
        } else if (dur < 60000 * 50) {
            return "40-50";
        } else {
            return "50-60";
        }
    }

}
