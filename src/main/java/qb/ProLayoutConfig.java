package qb;

import calendar.agenda.calendarplanner.agendaplanner.R;

import app.calendar.model.PageLayout;
import app.calendar.model.BenefitItem;
import app.calendar.model.ProCommentItem;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Fixed content for the pro screens. Every getter builds its list anew on each call.
 */
public final class ProLayoutConfig {
    public static final ProLayoutConfig INSTANCE = new ProLayoutConfig();

    /**
     * Returns a new ArrayList of 18 entries. The first four pass true for both flags; the other
     * fourteen pass false and then true.
     */
    public static List<BenefitItem> getBenefits() {
        List<BenefitItem> result = new ArrayList<>();
        result.add(new BenefitItem(R.string.pro_benefits_events_tasks, true, true));
        result.add(new BenefitItem(R.string.pro_benefits_multiple_calendar_views, true, true));
        result.add(new BenefitItem(R.string.pro_benefits_sync, true, true));
        result.add(new BenefitItem(R.string.pro_benefits_timely_customized_reminder, true, true));
        // Uses the shared auto_sync string, the same title the preview lists use for the autosync
        // page.
        result.add(new BenefitItem(R.string.auto_sync, false, true));
        result.add(new BenefitItem(R.string.pro_feature_widget, false, true));
        result.add(new BenefitItem(R.string.pro_benefits_exquisite_themes, false, true));
        result.add(new BenefitItem(R.string.pro_benefits_calendar_sticker, false, true));
        result.add(new BenefitItem(R.string.pro_benefits_stay_organized_whit_tasks, false, true));
        result.add(new BenefitItem(R.string.pro_benefits_enhanced_alarm, false, true));
        result.add(new BenefitItem(R.string.pro_benefits_personalized_ringtone, false, true));
        result.add(new BenefitItem(R.string.pro_feature_countdown, false, true));
        result.add(new BenefitItem(R.string.pro_feature_active_intro5, false, true));
        result.add(new BenefitItem(R.string.pro_benefits_effortless_note, false, true));
        result.add(new BenefitItem(R.string.pro_benefits_print_export_share, false, true));
        result.add(new BenefitItem(R.string.pro_benefits_fully_customized_color, false, true));
        result.add(new BenefitItem(R.string.pro_benefits_holiday_activity, false, true));
        result.add(new BenefitItem(R.string.stay_no_ad, false, true));
        return result;
    }

    /**
     * Three entries, each pairing an author string with the content string of the same number.
     */
    public static List<ProCommentItem> getComments() {
        return CollectionsKt.listOf(
            new ProCommentItem(R.string.comment_author1, R.string.comment_content1),
            new ProCommentItem(R.string.comment_author2, R.string.comment_content2),
            new ProCommentItem(R.string.comment_author3, R.string.comment_content3)
        );
    }

    /**
     * Eight pages from alarm to noad, each with an empty key array. getFeaturePreviews repeats
     * them and adds two more.
     */
    public static List<PageLayout> getPreviewItems() {
        return CollectionsKt.listOf(
            new PageLayout(R.drawable.pro_feature_pic_alarm, R.drawable.pro_feature_ic_alarm, R.string.pro_feature_alarm, R.string.pro_feature_alarm_subtitle, R.string.pro_feature_alarm_desc, new String[0]),
            new PageLayout(R.drawable.pro_feature_pic_widget, R.drawable.pro_feature_ic_widget, R.string.pro_feature_widget, R.string.pro_feature_widget_subtitle, R.string.pro_feature_widget_desc, new String[0]),
            new PageLayout(R.drawable.pro_feature_normal_pic_theme, R.drawable.pro_feature_ic_theme, R.string.pro_benefits_exquisite_themes, R.string.pro_feature_theme_subtitle, R.string.pro_feature_theme_desc, new String[0]),
            new PageLayout(R.drawable.pro_feature_pic_countdown, R.drawable.pro_feature_ic_countdown, R.string.pro_feature_countdown, R.string.pro_feature_countdown_subtitle, R.string.pro_feature_countdown_desc, new String[0]),
            new PageLayout(R.drawable.pro_feature_pic_custom, R.drawable.pro_feature_ic_custom, R.string.pro_feature_custom, R.string.pro_feature_custom_subtitle, R.string.pro_feature_custom_desc, new String[0]),
            new PageLayout(R.drawable.pro_feature_pic_attachments, R.drawable.pro_feature_ic_attachments, R.string.pro_feature_attachments, R.string.pro_feature_notes_attachments_subtitle, R.string.pro_feature_notes_attachments_desc, new String[0]),
            new PageLayout(R.drawable.pro_feature_pic_autosync, R.drawable.pro_feature_ic_autosync, R.string.auto_sync, R.string.pro_feature_autosync_subtitle, R.string.pro_feature_autosync_desc, new String[0]),
            new PageLayout(R.drawable.pro_feature_pic_noad, R.drawable.pro_feature_ic_noad, R.string.pro_feature_noad, R.string.pro_feature_noad_subtitle, R.string.pro_feature_noad_desc, new String[0])
        );
    }

    /**
     * Same pages as getPreviewItems, with the more calendar view and day sticker pages inserted
     * after theme, giving ten.
     */
    public static List<PageLayout> getFeaturePreviews() {
        return CollectionsKt.listOf(
            new PageLayout(R.drawable.pro_feature_pic_alarm, R.drawable.pro_feature_ic_alarm, R.string.pro_feature_alarm, R.string.pro_feature_alarm_subtitle, R.string.pro_feature_alarm_desc, new String[0]),
            new PageLayout(R.drawable.pro_feature_pic_widget, R.drawable.pro_feature_ic_widget, R.string.pro_feature_widget, R.string.pro_feature_widget_subtitle, R.string.pro_feature_widget_desc, new String[0]),
            new PageLayout(R.drawable.pro_feature_normal_pic_theme, R.drawable.pro_feature_ic_theme, R.string.pro_benefits_exquisite_themes, R.string.pro_feature_theme_subtitle, R.string.pro_feature_theme_desc, new String[0]),
            new PageLayout(R.drawable.pro_feature_pic_more_calendar, R.drawable.pro_feature_ic_more_calendar, R.string.pro_benefits_more_calendar_view, R.string.pro_benefits_more_calendar_view_subtitle, R.string.pro_benefits_more_calendar_view_desc, new String[0]),
            new PageLayout(R.drawable.pro_feature_pic_day_sticker, R.drawable.pro_feature_ic_day_sticker, R.string.pro_benefits_day_sticker, R.string.pro_benefits_day_sticker_subtitle, R.string.pro_benefits_day_sticker_desc, new String[0]),
            new PageLayout(R.drawable.pro_feature_pic_countdown, R.drawable.pro_feature_ic_countdown, R.string.pro_feature_countdown, R.string.pro_feature_countdown_subtitle, R.string.pro_feature_countdown_desc, new String[0]),
            new PageLayout(R.drawable.pro_feature_pic_custom, R.drawable.pro_feature_ic_custom, R.string.pro_feature_custom, R.string.pro_feature_custom_subtitle, R.string.pro_feature_custom_desc, new String[0]),
            new PageLayout(R.drawable.pro_feature_pic_attachments, R.drawable.pro_feature_ic_attachments, R.string.pro_feature_attachments, R.string.pro_feature_notes_attachments_subtitle, R.string.pro_feature_notes_attachments_desc, new String[0]),
            new PageLayout(R.drawable.pro_feature_pic_autosync, R.drawable.pro_feature_ic_autosync, R.string.auto_sync, R.string.pro_feature_autosync_subtitle, R.string.pro_feature_autosync_desc, new String[0]),
            new PageLayout(R.drawable.pro_feature_pic_noad, R.drawable.pro_feature_ic_noad, R.string.pro_feature_noad, R.string.pro_feature_noad_subtitle, R.string.pro_feature_noad_desc, new String[0])
        );
    }

    /** Feature pages; subtitles are only set when {@code showSubtitle} is true, otherwise 0. */
    public static List<PageLayout> getFeatures(boolean showSubtitle) {
        // The size must equal the number of slots filled below; any slot left unfilled stays null
        // in the returned list.
        PageLayout[] items = new PageLayout[18];
        // Four-argument form: picture, title, subtitle or 0, and the page's string keys.
        items[0] = new PageLayout(R.drawable.pro_feature_normal_pic_organized, R.string.pro_feature_organized, showSubtitle ? R.string.pro_feature_organized_subtitle : 0, new String[0]);
        items[1] = new PageLayout(R.drawable.pro_feature_normal_pic_widget, R.string.pro_feature_widget, showSubtitle ? R.string.pro_feature_normal_widget_subtitle : 0, new String[]{"widget_weekgrid", "widget_dayplus", "widget_dayplus2", "widget_monthplan", "widget_theme", "widget_fs"});
        // Shares its title string with the theme page of the preview lists.
        items[2] = new PageLayout(R.drawable.pro_feature_normal_pic_theme_720, R.string.pro_benefits_exquisite_themes, showSubtitle ? R.string.pro_feature_normal_theme_subtitle : 0, new String[]{"theme"});
        PageLayout alarmItem = new PageLayout(R.drawable.pro_feature_normal_pic_alarm, R.string.pro_benefits_enhanced_alarm, showSubtitle ? R.string.pro_feature_normal_alarm_subtitle : 0, new String[]{"alarm", "alarm_rt", "alarm_layout", "noti_contis", "alarm_contis", "alarm_vibrate", "task_alarm"});
        // The alarm page is the only one given a current page, set to 2.
        alarmItem.setCurrentPage(2);
        items[3] = alarmItem;
        items[4] = new PageLayout(R.drawable.pro_feature_normal_pic_ringtone, R.string.pro_benefits_personalized_ringtone, showSubtitle ? R.string.pro_feature_normal_ringtone_subtitle : 0, new String[]{"noti_rt_custom"});
        items[5] = new PageLayout(R.drawable.pro_feature_normal_pic_sticker, R.string.pro_benefits_calendar_sticker, showSubtitle ? R.string.pro_feature_normal_sticker_subtitle : 0, new String[]{"sticker", "widget_hide_sticker"});
        items[6] = new PageLayout(R.drawable.pro_feature_normal_pic_task, R.string.pro_benefits_stay_organized_whit_tasks, showSubtitle ? R.string.pro_feature_normal_task_subtitle : 0, new String[]{"tasks_sub", "tasks_repeat"});
        items[7] = new PageLayout(R.drawable.pro_feature_normal_pic_countdown, R.string.pro_feature_countdown, showSubtitle ? R.string.pro_feature_normal_countdown_subtitle : 0, new String[]{"menu_count", "widget_count", "event_count"});
        // Reuses the attachments subtitle from the preview lists under a different title.
        items[8] = new PageLayout(R.drawable.pro_feature_normal_pic_attachments, R.string.pro_feature_active_intro5, showSubtitle ? R.string.pro_feature_notes_attachments_subtitle : 0, new String[]{"eventattach"});
        items[9] = new PageLayout(R.drawable.pro_feature_normal_pic_memo, R.string.pro_benefits_effortless_note, showSubtitle ? R.string.pro_feature_normal_capture_subtitle : 0, new String[]{"memorec"});
        items[10] = new PageLayout(R.drawable.pro_feature_normal_pic_color_coding, R.string.pro_benefits_fully_customized_color, showSubtitle ? R.string.pro_feature_normal_customized_color_subtitle : 0, new String[]{"calendars_color"});
        items[11] = new PageLayout(R.drawable.pro_feature_pic_weekly_gallery, R.string.pro_benefits_more_weekly_view, showSubtitle ? R.string.pro_weekly_desc : 0, new String[]{"galleryview", "gridview", "weekview"});
        items[12] = new PageLayout(R.drawable.pro_feature_normal_pic_operation, R.string.pro_benefits_print_export_share, showSubtitle ? R.string.pro_feature_normal_watermarks_subtitle : 0, new String[]{"print", "wm_daylistshare"});
        items[13] = new PageLayout(R.drawable.pro_feature_normal_pic_holiday, R.string.pro_benefits_holiday_activity, showSubtitle ? R.string.pro_feature_normal_local_subtitle : 0, new String[]{"holiday"});
        items[14] = new PageLayout(R.drawable.pro_feature_normal_pic_autosync, R.string.auto_sync, showSubtitle ? R.string.pro_feature_auto_sync_subtitle : 0, new String[]{"autosync"});
        // Uses pro_benefits_no_ads as title, not the pro_feature_noad used by the preview lists.
        items[15] = new PageLayout(R.drawable.pro_feature_pic_noad_720, R.string.pro_benefits_no_ads, showSubtitle ? R.string.pro_feature_normal_no_ads : 0, new String[]{"ads_banner"});
        items[16] = new PageLayout(R.drawable.pro_feature_pic_voice_720, R.string.voice_smart_input_title, showSubtitle ? R.string.voice_smart_input_title_desc : 0, new String[]{"voice_smart_input"});
        items[17] = new PageLayout(R.drawable.pro_feature_normal_pic_copy, R.string.copy_multiple_dates, showSubtitle ? R.string.copy_choose_dates : 0, new String[]{"copymulti"});
        // Pages come out in array index order, 0 through 17.
        return CollectionsKt.listOf(items);
    }
}
