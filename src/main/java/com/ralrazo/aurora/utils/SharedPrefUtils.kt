/*
 * Keeps the app's settings, counters and flags behind typed read and write helpers, so each public
 * accessor comes down to a key name and a default. Every write goes through edit, which applies
 * asynchronously; setLastSyncTime alone puts several keys into one editor. Many accessors are
 * aliases that read the same key under another name, so changing one key or default changes every
 * alias of it. Structured values are held as strings: JSON through one shared Gson, comma or digit
 * lists, or "H:mm" times.
 */
package com.ralrazo.aurora.utils

import android.content.Context
import android.content.SharedPreferences
import android.text.format.DateFormat
import app.AppContext
import app.prefs.delegate.IntPref
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralrazo.aurora.database.event.EventManagerApp
import com.ralrazo.aurora.drivesync.helper.SyncPrefItemHelper
import com.ralrazo.aurora.model.DefaultCalendarAccountModel
import java.util.Calendar

/**
 * The app's settings and counters, all kept in one SharedPreferences file of the application
 * context. Each getter reads the key its setter writes; a key that was never written gives the
 * default named at the getter. Keys that carry an id (account, page, group, widget) are the fixed
 * name followed by "_" and the id. The settings a Drive sync carries (week start, event duration,
 * all-day reminder rules) are kept by SyncPrefItemHelper under its names.
 */
object SharedPrefUtils {

    /**
     * PreferenceStore and the prefs getter both open the file by this name, so they work on the
     * same stored values.
     */
    private const val PREF_NAME = "calendar_pref"
    /**
     * 86,400,000 ms; daysSince divides by it, so a day here is a fixed 24-hour span rather than a
     * calendar day.
     */
    private const val DAY_MILLIS = 24L * 60 * 60 * 1000

    /**
     * Shared by the JSON values this object parses or writes itself: the scheme dates, the default
     * calendar account, the default task group and the saved widget styles.
     */
    private val gson = Gson()

    /**
     * Hands out the preferences file, for callers that listen to changes on it.
     */
    class PreferenceStore(private val context: Context) {
        // Opens the file again on each call; getPreferenceStore builds the store with the
        // application context, the same one the object's own reads use.
        fun getSharedPreferences(): SharedPreferences =
            context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Looked up on every access rather than cached, so AppContext must have its context set before
     * the first read or write here.
     */
    private val context: Context
        get() = AppContext.getContext()

    /**
     * Fetched per call; the platform hands back one instance per file name within a process, so
     * this adds no extra copies of the data.
     */
    private val prefs: SharedPreferences
        get() = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /**
     * Runs the block on a fresh editor and applies it: reads see the change at once while the disk
     * write happens in the background.
     */
    private fun edit(block: SharedPreferences.Editor.() -> Unit) = prefs.edit().apply(block).apply()

    /**
     * Each typed read returns def when the key is absent; a key stored with another type makes the
     * platform getter throw ClassCastException, so a key must keep one type across all its
     * accessors.
     */
    private fun int(key: String, def: Int) = prefs.getInt(key, def)
    private fun long(key: String, def: Long) = prefs.getLong(key, def)
    private fun bool(key: String, def: Boolean) = prefs.getBoolean(key, def)
    private fun float(key: String, def: Float) = prefs.getFloat(key, def)
    private fun str(key: String, def: String?) = prefs.getString(key, def)

    /**
     * One editor and one apply per call, so two setters called in a row make two separate applies
     * rather than one batch.
     */
    private fun setInt(key: String, value: Int) = edit { putInt(key, value) }
    private fun setLong(key: String, value: Long) = edit { putLong(key, value) }
    private fun setBool(key: String, value: Boolean) = edit { putBoolean(key, value) }
    private fun setFloat(key: String, value: Float) = edit { putFloat(key, value) }
    private fun setStr(key: String, value: String?) = edit { putString(key, value) }

    /** Hour and minute of a stored "H:mm" time, or the given default when none is stored. */
    private fun timeOfDay(key: String, hour: Int, minute: Int): IntArray {
        // E.g. "9:30" splits into 9 and 30; a part that is not a number is dropped, so "9:xx"
        // leaves one part and the default is used.
        val parts = str(key, null)?.split(":")?.mapNotNull { it.toIntOrNull() }
        // Only exactly two numbers count, and they pass through as stored, e.g. "25:99" comes back
        // as 25 and 99.
        return if (parts != null && parts.size == 2) intArrayOf(parts[0], parts[1]) else intArrayOf(hour, minute)
    }

    /**
     * A time of 0 or below (never set) counts as day 0; otherwise whole elapsed days, truncated,
     * e.g. 36 hours after the stored time gives 1, and a clock set earlier than the stored time
     * can give a negative count.
     */
    private fun daysSince(millis: Long): Long =
        if (millis <= 0L) 0L else (System.currentTimeMillis() - millis) / DAY_MILLIS

    // ---------------------------------------------------------------- plain keys

    @JvmStatic fun getPreferenceStore() = PreferenceStore(context)

    /**
     * JvmOverloads gives Java a one-argument form whose default is the empty string, so Java sees
     * "" rather than null for a missing key; pass null as def to tell absent from empty.
     */
    @JvmStatic @JvmOverloads fun getString(key: String, def: String? = ""): String? = str(key, def)
    @JvmStatic fun getStringOrDefault(key: String, def: String): String = str(key, def) ?: def
    /**
     * Writing null removes the key on the platform's editor, so the next read gives that reader's
     * default rather than null.
     */
    @JvmStatic fun putString(key: String, value: String?) = setStr(key, value)
    /**
     * readString and getStringValue read the same way but differ on a missing key: "" here, null
     * in getStringValue.
     */
    @JvmStatic fun readString(key: String): String? = str(key, "")
    @JvmStatic fun getStringValue(key: String): String? = str(key, null)

    /**
     * The one-argument Java form defaults to false, the same result as readBoolean.
     */
    @JvmStatic @JvmOverloads fun getBoolean(key: String, def: Boolean = false): Boolean = bool(key, def)
    @JvmStatic fun putBoolean(key: String, value: Boolean) = setBool(key, value)
    @JvmStatic fun readBoolean(key: String): Boolean = bool(key, false)

    @JvmStatic fun getInt(key: String, def: Int): Int = int(key, def)
    @JvmStatic fun putInt(key: String, value: Int) = setInt(key, value)
    @JvmStatic fun getLong(key: String, def: Long): Long = long(key, def)
    @JvmStatic fun putLong(key: String, value: Long) = setLong(key, value)
    @JvmStatic fun getFloat(key: String, def: Float): Float = float(key, def)

    /** Writes everything pending at once, for the end of the start-up block. */
    @JvmStatic fun commit() {
        prefs.edit().commit()
    }

    // ---------------------------------------------------------------- install and versions

    @JvmStatic fun getFirstLaunchTime(): Long = long("first_launch_time", 0L)
    /**
     * Shares first_launch_time with installTime, so writing either moves getUsageDays and every
     * getter that returns the install time.
     */
    @JvmStatic fun setFirstLaunchTime(time: Long) = setLong("first_launch_time", time)

    /** Install time is the first launch time; tests may move it back to age the install. */
    @get:JvmName("installTimeMillis")
    @JvmStatic var installTime: Long
        get() = long("first_launch_time", 0L)
        set(value) = setLong("first_launch_time", value)

    /**
     * The installTime property's Java getter is renamed installTimeMillis so this plain
     * getInstallTime can exist beside it; getPromotionStartTime, getCalendarPref, getSavedTime and
     * getNotificationTime return the same value.
     */
    @JvmStatic fun getInstallTime(): Long = installTime
    /**
     * 0 while no first launch time is stored; e.g. an install 3.5 days old gives 3.
     */
    @JvmStatic fun getUsageDays(): Long = daysSince(installTime)
    /**
     * The loyal offers' base time on the SystemClock.elapsedRealtime clock (TimeWindowPromotion
     * measures their window from it); null while none is stored (nothing in this version does).
     */
    @JvmStatic fun getLoyal1BaseTime(): Long? = if (prefs.contains("loyal1_base_time")) long("loyal1_base_time", 0L) else null
    /**
     * As with the loyal1 key, contains() tells a stored 0 apart from no value, which a plain
     * default could not.
     */
    @JvmStatic fun getLoyal3BaseTime(): Long? = if (prefs.contains("loyal3_base_time")) long("loyal3_base_time", 0L) else null
    @JvmStatic fun getPromotionStartTime(): Long = installTime
    @JvmStatic fun getCalendarPref(): Long = installTime
    @JvmStatic fun getSavedTime(): Long = installTime

    @JvmStatic fun isInitialized(): Boolean = bool("initialized", false)
    @JvmStatic fun setInitialized(value: Boolean) = setBool("initialized", value)

    /** Version code written at every start; the first one written is kept as the install version. */
    @JvmStatic fun setVersionCode(versionCode: Long) {
        // Written only by the first call that finds the key absent, e.g. installed at 120 and
        // later upgraded to 130 leaves first_version_code at 120 and version_code at 130.
        if (!prefs.contains("first_version_code")) setLong("first_version_code", versionCode)
        setLong("version_code", versionCode)
    }

    /**
     * The code from the latest setVersionCode call; 0 before any.
     */
    @JvmStatic fun getLastVersionCode(): Long = long("version_code", 0L)
    @JvmStatic fun getFirstVersionCode(): Long = long("first_version_code", 0L)
    /**
     * firstInstallVersion and getGuideVersion both return the first version code.
     */
    @JvmStatic val firstInstallVersion: Long get() = getFirstVersionCode()
    @JvmStatic fun getGuideVersion(): Long = getFirstVersionCode()
    /**
     * True when the first version code is at or above versionCode, i.e. the install started on
     * that version or a later one; an unset 0 gives false for any positive code.
     */
    @JvmStatic fun hasFlag(versionCode: Long): Boolean = getFirstVersionCode() >= versionCode

    @JvmStatic fun getUpgradeFlag(): Int = int("upgrade_flag", 0)
    @JvmStatic fun setUpgradeFlag(flag: Int) = setInt("upgrade_flag", flag)
    /**
     * Reads the live resource configuration, not a stored value.
     */
    @JvmStatic fun getCurrentConfig(): String = context.resources.configuration.toString()
    @JvmStatic fun setPreviousConfig(config: String) = setStr("previous_config", config)

    /**
     * The first run's block clears the old-user mark (setNewUser(false)), so the installs that ran
     * it are new users; an install from before the mark keeps it and stays an old user.
     */
    @JvmStatic fun isNewUser(): Boolean = !bool("old_user", true)
    /**
     * Stores its argument under old_user as it is, so setNewUser(true) marks an old user and
     * setNewUser(false) a new one.
     */
    @JvmStatic fun setNewUser(value: Boolean) = setBool("old_user", value)
    @JvmStatic fun isNewUserFlow(): Boolean = isNewUser()
    /**
     * 1 for new users and 0 otherwise; getUserKey makes the same split as "newu" and "oldu".
     */
    @JvmStatic fun getUserType(): Int = if (isNewUser()) 1 else 0
    @JvmStatic fun getUserKey(): String = if (isNewUser()) "newu" else "oldu"
    /**
     * The first version code as text, e.g. 120 gives "120", and "0" before any setVersionCode.
     */
    @JvmStatic fun getVersionTag(): String = getFirstVersionCode().toString()

    @JvmStatic fun isFirstRunDone(): Boolean = bool("first_run_done", false)
    @JvmStatic fun setFirstRunDone(value: Boolean) = setBool("first_run_done", value)
    @JvmStatic fun setDefaultsApplied(value: Boolean) = setBool("defaults_applied", value)
    /**
     * first_launch defaults to false, so isFirstLaunch is true only after setFirstLaunch(true).
     */
    @JvmStatic fun isFirstLaunch(): Boolean = bool("first_launch", false)
    @JvmStatic fun setFirstLaunch(value: Boolean) = setBool("first_launch", value)
    @JvmStatic fun getLaunchCount(): Int = int("launch_count", 0)
    @JvmStatic fun setLaunchCount(count: Int) = setInt("launch_count", count)
    /**
     * Reads daily_open_count, the key setDailyOpenCount writes.
     */
    @JvmStatic fun getOpenCount(): Int = int("daily_open_count", 0)
    @JvmStatic fun setDailyOpenCount(count: Int) = setInt("daily_open_count", count)
    @JvmStatic fun isD0Reported(): Boolean = bool("d0_reported", false)
    @JvmStatic fun setD0Reported(value: Boolean) = setBool("d0_reported", value)
    /**
     * random_index is one stored value read under three names (report group, welcome variant,
     * onboarding type), so those three always agree; 0 before it is set.
     */
    @JvmStatic fun setRandomIndex(index: Int) = setInt("random_index", index)
    @JvmStatic fun getReportGroup(): Int = int("random_index", 0)
    @JvmStatic fun getWelcomeVariant(): Int = int("random_index", 0)
    @JvmStatic fun getOnboardingType(): Int = int("random_index", 0)
    /**
     * E.g. a new user whose first version was 120 gives "newu_120"; before any version is stored
     * the text ends in "_0".
     */
    @JvmStatic fun getReportInfo(): String = "${getUserKey()}_${getFirstVersionCode()}"

    /**
     * Defaults to -1, so callers can tell an unset option from a stored 0.
     */
    @JvmStatic fun getLegacyOption(): Int = int("legacy_option", -1)
    @JvmStatic fun setLegacyOption(value: Int) = setInt("legacy_option", value)
    @JvmStatic fun isLegacyOptionMigrated(): Boolean = bool("legacy_option_migrated", false)
    @JvmStatic fun setLegacyOptionMigrated(value: Boolean) = setBool("legacy_option_migrated", value)

    @JvmStatic var reminderMigrated: Boolean
        get() = bool("reminder_migrated", false)
        set(value) = setBool("reminder_migrated", value)

    @JvmStatic fun isAllTaskSortMigrated(): Boolean = bool("all_task_sort_migrated", false)
    @JvmStatic fun setAllTaskSortMigrated(value: Boolean) = setBool("all_task_sort_migrated", value)

    /**
     * Stored as a Long while the setter takes an Int; both go through the long accessors, so the
     * key never holds an int value.
     */
    @JvmStatic fun getNotificationChannelVersion(): Long = long("notification_channel_version", 0L)
    @JvmStatic fun setNotificationChannelVersion(version: Int) = setLong("notification_channel_version", version.toLong())

    /**
     * null when no version was stored under this name, so a stored 0 stays distinct from none.
     */
    @JvmStatic fun getSavedPointVersion(name: String): Int? =
        if (prefs.contains("point_version_$name")) int("point_version_$name", 0) else null

    @JvmStatic fun setSavedPointVersion(name: String, version: Int) = setInt("point_version_$name", version)

    // ---------------------------------------------------------------- welcome and first open

    @JvmStatic fun isWelcomeFinished(): Boolean = bool("welcome_finished", false)
    @JvmStatic fun setWelcomeFinished(value: Boolean) = setBool("welcome_finished", value)
    @JvmStatic fun setOnboardingStage(stage: Int) = setInt("onboarding_stage", stage)
    @JvmStatic fun isCalendarAllowAll(): Boolean = bool("calendar_allow_all", false)
    @JvmStatic fun setFirstOpenDone(value: Boolean) = setBool("first_open_done", value)
    @JvmStatic fun setFirstOpenStep(step: Int) = setInt("first_open_step", step)
    /**
     * Defaults to true, so the create guide stays on until false is written.
     */
    @JvmStatic fun isCreateGuideEnabled(): Boolean = bool("create_guide_enabled", true)
    @JvmStatic fun getLastGuideDate(): Long = long("last_guide_date", 0L)
    @JvmStatic fun setLastGuideDate(date: Long) = setLong("last_guide_date", date)
    /** One-off flags (a guide or dialog shown) and the time each scene was last shown. */
    @JvmStatic fun getTime(scene: String): Long = long("time_$scene", 0L)
    /**
     * The key is "time_" plus the scene, e.g. a scene named guide uses time_guide; 0 means never
     * shown.
     */
    @JvmStatic fun setTime(scene: String, time: Long) = setLong("time_$scene", time)
    @JvmStatic fun isFeedbackShown(): Boolean = bool("feedback_shown", false)
    @JvmStatic fun setFeedbackShown(value: Boolean) = setBool("feedback_shown", value)
    @JvmStatic fun getPermitNotiCount(): Int = int("permit_noti_count", 0)
    @JvmStatic fun setPermitNotiCount(count: Int) = setInt("permit_noti_count", count)
    @JvmStatic fun getDayListQuitCount(): Int = int("day_list_quit_count", 0)
    @JvmStatic fun isDayListUsed(): Boolean = getDayListQuitCount() > 0
    @JvmStatic fun isWeekViewOff(): Boolean = bool("week_view_off", false)
    @JvmStatic fun isCalendarAccessDenied(): Boolean = bool("calendar_access_denied", false)
    @JvmStatic fun getSyncedCount(): Int = int("synced_count", 0)
    /**
     * setThemeStoreVisited writes the flag isThemeUsed reads, so a theme counts as used once the
     * store was visited.
     */
    @JvmStatic fun setThemeStoreVisited(value: Boolean) = setBool("theme_store_visited", value)
    @JvmStatic fun isThemeUsed(): Boolean = bool("theme_store_visited", false)
    @JvmStatic fun isProIconAnimDone(): Boolean = bool("pro_icon_anim_done", false)

    // ---------------------------------------------------------------- week, time and language

    /** First day of the week as a Calendar day (Calendar.SUNDAY to Calendar.SATURDAY). */
    @JvmStatic fun getFirstDayOfWeek(): Int = SyncPrefItemHelper.getInt("weekStart", Calendar.SUNDAY)
    @JvmStatic fun setFirstDayOfWeek(day: Int) = SyncPrefItemHelper.putInt("weekStart", day)

    /** 24-hour clock unless the user chose otherwise; follows the device until then. */
    @JvmStatic fun is24Hour(): Boolean = bool("time_24_hour", DateFormat.is24HourFormat(context))
    @JvmStatic fun isSecondsEnabled(): Boolean = bool("seconds_enabled", false)
    @JvmStatic fun getDateFormatType(): Int = int("date_format_type", 0)

    @JvmStatic fun getTimeMinuteStep(): Int = int("time_minute_step", 5)
    @JvmStatic fun setTimeMinuteStep(step: Int) = setInt("time_minute_step", step)
    @JvmStatic fun isTimeScrollMode(): Boolean = bool("time_scroll_mode", true)
    @JvmStatic fun setTimeScrollMode(value: Boolean) = setBool("time_scroll_mode", value)

    /** Time zone chosen in the settings; empty means the device's zone. */
    @JvmStatic fun getSavedTimeZoneId(): String? = str("time_zone_id", "")
    @JvmStatic fun setSavedTimeZoneId(zoneId: String?) = setStr("time_zone_id", zoneId)
    @JvmStatic fun getTimeZone(): String = str("time_zone_id", "") ?: ""
    /**
     * An empty id, whether never set or removed by setSavedTimeZoneId(null), means the device's
     * zone.
     */
    @JvmStatic fun isUseDeviceTimeZone(): Boolean = getTimeZone().isEmpty()

    /** Language code chosen in the settings; empty means the device's language. */
    @JvmStatic fun getAppLanguage(): String = str("app_language", "") ?: ""
    /**
     * The target language and the app language are one key, so setTargetLanguage("") returns the
     * app to the device's language.
     */
    @JvmStatic fun getTargetLanguage(): String = getAppLanguage()
    @JvmStatic fun setTargetLanguage(language: String) = setStr("app_language", language)

    // ---------------------------------------------------------------- look and skin

    /** Skin chosen in the theme store; blank means the default "light" skin. */
    @JvmStatic fun getSkinId(): String = str("skin_id", "") ?: ""
    @JvmStatic fun setSkinId(skinId: String) = setStr("skin_id", skinId)

    /** Skins used while following the system's light and dark mode. */
    @JvmStatic fun getLightModeSkinId(): String = str("light_mode_skin_id", "light") ?: "light"
    @JvmStatic fun getDarkModeSkinId(): String = str("dark_mode_skin_id", "dark") ?: "dark"
    @JvmStatic fun isFollowSystemTheme(): Boolean = bool("follow_system_theme", false)
    @JvmStatic fun setFollowSystemTheme(follow: Boolean) = setBool("follow_system_theme", follow)
    @JvmStatic fun isThemeAutoEnabled(): Boolean = isFollowSystemTheme()
    /**
     * Aliases: the auto skin is the dark-mode skin and the current auto skin the light-mode skin;
     * with nothing stored they give "dark" and "light".
     */
    @JvmStatic fun getAutoSkinId(): String = getDarkModeSkinId()
    @JvmStatic fun getAutoCurrentSkinId(): String = getLightModeSkinId()
    @JvmStatic fun getThemeMode(): Int = int("theme_mode", 0)
    @JvmStatic fun getBgSkin(): Int = int("bg_skin", 0)
    @JvmStatic fun isNewSkinHintDisabled(): Boolean = bool("new_skin_hint_disabled", false)
    @JvmStatic fun getSkinImageVersion(): Int = int("skin_image_version", 0)
    @JvmStatic fun setSkinImageVersion(version: Int) = setInt("skin_image_version", version)
    @JvmStatic fun getCoverImageFetchTime(): Long = long("cover_image_fetch_time", 0L)
    @JvmStatic fun setCoverImageFetchTime(time: Long) = setLong("cover_image_fetch_time", time)
    /**
     * Raw JSON text, not parsed here; "" when unset.
     */
    @JvmStatic fun getResourceConfigJson(): String? = str("resource_config_json", "")
    @JvmStatic fun setResourceConfigJson(json: String?) = setStr("resource_config_json", json)

    /**
     * The hour row the day and week views open at; -1 (not chosen) opens them two hours before
     * the present time, as CalendarDayStyle's own -1 does.
     */
    @get:JvmName("skinColorIndexValue")
    @JvmStatic var skinColorIndex: Int
        get() = int("skin_color_index", -1)
        set(value) = setInt("skin_color_index", value)

    /**
     * The skinColorIndex property's Java getter is renamed skinColorIndexValue so this plain
     * getSkinColorIndex can exist beside it without a JVM name clash.
     */
    @JvmStatic fun getSkinColorIndex(): Int = skinColorIndex

    /** 0 shows group colours as they are, 1 shows them in the app's palette. */
    @JvmStatic var colorMode: Int
        get() = int("color_mode", 0)
        set(value) = setInt("color_mode", value)

    /**
     * getColorStyle and getEventColorMode both read color_mode, as the colorMode property does;
     * event_color_style is a separate key.
     */
    @JvmStatic fun getColorStyle(): Int = colorMode
    @JvmStatic fun getEventColorMode(): Int = colorMode
    @JvmStatic fun getEventColorStyle(): Int = int("event_color_style", 0)
    /**
     * The agenda colour style is the event_color_style key, not a key of its own.
     */
    @JvmStatic fun getAgendaColorStyle(): Int = getEventColorStyle()

    /**
     * font_scale and font_size_scale are two separate keys, each 1f by default.
     */
    @JvmStatic fun getFontScale(): Float = float("font_scale", 1f)
    @JvmStatic fun setFontScale(scale: Float) = setFloat("font_scale", scale)
    @JvmStatic fun getFontSizeScale(): Float = float("font_size_scale", 1f)
    @JvmStatic fun setFontSizeScale(scale: Float) = setFloat("font_size_scale", scale)
    @JvmStatic fun isFontWeightBold(): Boolean = bool("font_weight_bold", false)
    @JvmStatic fun setFontWeightBold(bold: Boolean) = setBool("font_weight_bold", bold)
    @JvmStatic fun getDateFontStyle(): Int = int("date_font_style", -1)
    @JvmStatic fun getMonthTextSizeLevel(): Int = int("month_text_size_level", 1)

    @JvmStatic fun getCalendarStyle(): Int = int("calendar_style", 0)
    @JvmStatic fun setCalendarStyle(style: Int) = setInt("calendar_style", style)
    /**
     * The month layout style is the calendar_style key.
     */
    @JvmStatic fun getMonthLayoutStyle(): Int = getCalendarStyle()
    /** The week view's style: 0 standard, 1 gallery, 2 grid. */
    @JvmStatic fun getWeekViewStyle(): Int = int("week_view_style", 0)
    @JvmStatic fun setWeekViewStyle(style: Int) = setInt("week_view_style", style)
    @JvmStatic fun setLastWeekViewStyle(style: Int) = setInt("last_week_view_style", style)
    /** The full-screen alarm's look, one of the AlarmLayoutAdapter style names. */
    @JvmStatic fun getAlarmLayoutStyle(): String = str("alarm_layout_style", null) ?: "origin_1"
    @JvmStatic fun setAlarmLayoutStyle(style: String) = setStr("alarm_layout_style", style)
    @JvmStatic fun getAlarmLayout(): String = getAlarmLayoutStyle()

    // ---------------------------------------------------------------- calendar views

    @JvmStatic fun getCalendarMode(): Int = int("calendar_mode", 0)
    @JvmStatic fun getMonthViewScrollDirection(): Int = int("month_view_scroll_direction", 0)
    @JvmStatic fun setMonthViewScrollDirection(direction: Int) = setInt("month_view_scroll_direction", direction)
    /**
     * getMonthRowCount and setMonthRowCount use this same key; an unset key reads 6 here but 0
     * there.
     */
    @JvmStatic fun getMonthViewWeeks(): Int = int("month_view_weeks", 6)
    @JvmStatic fun setMonthViewWeeks(weeks: Int) = setInt("month_view_weeks", weeks)
    @JvmStatic fun getMonthStartMode(): Int = int("month_start_mode", 0)

    /** Number of text lines an event takes in a month cell. */
    @JvmStatic val monthTextLinePref = IntPref("month_text_line", 1)
    /**
     * Hands out the shared IntPref delegate itself rather than its current value.
     */
    @JvmStatic fun getMonthEventLines(): IntPref = monthTextLinePref

    /**
     * Week rows of the vertical month view, the weeks to display that its settings store; 0 until
     * chosen there or computed for the current month.
     */
    @JvmStatic fun getMonthRowCount(): Int = int("month_view_weeks", 0)
    @JvmStatic fun setMonthRowCount(count: Int) = setInt("month_view_weeks", count)
    @JvmStatic fun savedRowOffset(): Int = int("month_row_offset", 0)
    @JvmStatic fun saveRowOffset(offset: Int) = setInt("month_row_offset", offset)
    @JvmStatic fun setDayRangeType(type: Int) = setInt("day_range_type", type)

    @JvmStatic fun isPrimaryOptionOn(): Boolean = bool("primary_option_on", true)
    @JvmStatic fun isSecondaryOptionOn(): Boolean = bool("secondary_option_on", false)
    @JvmStatic fun isOverlayOn(): Boolean = bool("overlay_on", false)
    @JvmStatic fun getOverlayMode(): Int = int("overlay_mode", 0)

    /** Week number flag and the weekdays marked (DateMarkWeekDialog), their digits, e.g. "17". */
    @JvmStatic fun isMarkWeekYellow(): Boolean = bool("mark_week_background", false)
    @JvmStatic fun setMarkWeekBackground(markBackground: Boolean) = setBool("mark_week_background", markBackground)
    /**
     * A digit string of weekdays; getWeekendDays, weekdayFilterText and isWeekdayFilterOn all read
     * it, and an empty string means none marked and the filter off.
     */
    @JvmStatic fun setMarkWeekDays(days: String) = setStr("mark_week_days", days)
    @JvmStatic fun getWeekendDays(): String = str("mark_week_days", "") ?: ""
    @JvmStatic fun isWeekendDaysSet(): Boolean = getWeekendDays().isNotEmpty()
    @JvmStatic val isWeekdayFilterOn: Boolean get() = isWeekendDaysSet()
    @JvmStatic fun weekdayFilterText(): String = getWeekendDays()

    @JvmStatic fun isShowHolidays(): Boolean = bool("show_holidays", true)
    @JvmStatic fun getShowHolidays(): Boolean = isShowHolidays()
    @JvmStatic fun isShowAllDayEvents(): Boolean = bool("show_all_day_events", true)
    /** The drawer's task filter. */
    @JvmStatic fun isShowTasks(): Boolean = isTaskChecked()
    @JvmStatic fun isTaskShown(): Boolean = isShowTasks()
    /**
     * Value 1 for tasks shown, 2 for holidays shown: both on gives 3, tasks only 1, holidays only
     * 2, neither 0.
     */
    @JvmStatic fun getSchemeFilterFlag(): Int =
        (if (isShowTasks()) 1 else 0) or (if (isShowHolidays()) 2 else 0)

    /** Days that carry a mark (day codes), kept as a JSON list. */
    @JvmStatic fun getSchemeDates(): MutableList<Long> =
        str("scheme_dates", null)?.let { gson.fromJson<MutableList<Long>>(it, object : TypeToken<MutableList<Long>>() {}.type) }
            ?: ArrayList()

    @JvmStatic fun isAgendaShowLocation(): Boolean = bool("agenda_show_location", true)
    @JvmStatic fun isAgendaShowDescription(): Boolean = bool("agenda_show_description", false)

    /** Flags of the tasks tab week view; index 4 shows the week number. */
    @JvmStatic fun getViewOptions(): MutableList<Boolean> =
        (str("view_options", null) ?: "1,1,1,1,0").split(",").map { it == "1" }.toMutableList()

    /**
     * One flag per widget, e.g. widget id 12 reads past_event_display_12; false until set.
     */
    @JvmStatic fun getFastPastEventDisplay(appWidgetId: Int): Boolean = bool("past_event_display_$appWidgetId", false)

    // ---------------------------------------------------------------- events, tasks and lists

    @JvmStatic fun isShowEvents(): Boolean = bool("show_events", true)
    @JvmStatic fun setShowEvents(value: Boolean) = setBool("show_events", value)
    @JvmStatic fun isShowCompletedTasks(): Boolean = bool("show_completed_tasks", true)
    @JvmStatic fun setShowCompletedTasks(value: Boolean) = setBool("show_completed_tasks", value)
    /**
     * The inverse of show_completed_tasks, which defaults to true, so completed tasks are not
     * hidden until false is written there; hideCompletedTasks reads the same.
     */
    @JvmStatic fun isHideCompletedPref(): Boolean = !isShowCompletedTasks()
    @JvmStatic val hideCompletedTasks: Boolean get() = isHideCompletedPref()
    @JvmStatic fun isCompletedTasksBottom(): Boolean = bool("completed_tasks_bottom", true)
    @JvmStatic fun setCompletedTasksBottom(value: Boolean) = setBool("completed_tasks_bottom", value)
    @JvmStatic fun isShowSubtasksInList(): Boolean = bool("show_subtasks_in_list", true)
    @JvmStatic fun setShowSubtasksInList(value: Boolean) = setBool("show_subtasks_in_list", value)
    @JvmStatic fun isShowTaskDescription(): Boolean = bool("show_task_description", true)
    @JvmStatic fun setShowTaskDescription(value: Boolean) = setBool("show_task_description", value)
    /**
     * getShowDescription reads the task description flag, the same key as isShowTaskDescription.
     */
    @JvmStatic fun getShowDescription(): Boolean = isShowTaskDescription()
    @JvmStatic fun isSmartRemoveTitle(): Boolean = bool("smart_remove_title", true)
    @JvmStatic fun setSmartRemoveTitle(value: Boolean) = setBool("smart_remove_title", value)

    @JvmStatic fun getTaskViewMode(): Int = int("task_view_mode", 0)
    @JvmStatic fun setTaskViewMode(mode: Int) = setInt("task_view_mode", mode)

    /** Manual (drag) order of the task and date lists, and the chosen sort orders. */
    @JvmStatic fun isManualSortEnabled(): Boolean = bool("task_order_custom", false)
    @JvmStatic fun setManualSortEnabled(value: Boolean) = setBool("task_order_custom", value)
    @JvmStatic fun setTaskOrderType(type: Int) = setInt("task_order_type", type)
    @JvmStatic fun setTaskOrderChanged(value: Boolean) = setBool("task_order_changed", value)
    /**
     * Reads task_order_type, the key setTaskOrderType writes; 0 when unset.
     */
    @JvmStatic fun getSortOrderTaskView(): Int = int("task_order_type", 0)
    @JvmStatic fun getSortOrderAllTaskView(): Int = int("all_task_order_type", 0)
    @JvmStatic fun setSortOrderAllTaskView(type: Int) = setInt("all_task_order_type", type)
    @JvmStatic fun isAllTasksManualSort(): Boolean = bool("all_tasks_manual_sort", false)
    @JvmStatic fun setAllTasksManualSort(value: Boolean) = setBool("all_tasks_manual_sort", value)
    @JvmStatic fun isManualAllTaskSortEnabled(): Boolean = isAllTasksManualSort()
    /**
     * Raw JSON text; parsing is left to callers, and "" means nothing stored.
     */
    @JvmStatic fun getAllTaskOrderJson(): String = str("all_task_order_json", "") ?: ""
    @JvmStatic fun setAllTaskOrderJson(json: String) = setStr("all_task_order_json", json)
    @JvmStatic fun isDateOrderEnabled(): Boolean = bool("date_order_custom", false)
    @JvmStatic fun isManualDateItemSortEnabled(): Boolean = isDateOrderEnabled()
    @JvmStatic fun setDateOrderCustom(value: Boolean) = setBool("date_order_custom", value)
    @JvmStatic fun setDateOrderType(type: Int) = setInt("date_order_type", type)
    /**
     * date_order_type is written by setDateOrderType and read both here and by
     * getDateItemBaseSortType.
     */
    @JvmStatic fun getDaySortType(): Int = int("date_order_type", 0)
    @JvmStatic fun getDateItemBaseSortType(): Int = getDaySortType()
    @JvmStatic fun getDateItemOrderEpoch(): Long = long("date_item_order_epoch", 0L)
    @JvmStatic fun setDateItemOrderEpoch(epoch: Long) = setLong("date_item_order_epoch", epoch)
    /**
     * JSON kept as text; "" when unset.
     */
    @JvmStatic fun getTaskCompletionTimeJson(): String = str("task_completion_time_json", "") ?: ""
    @JvmStatic fun setTaskCompletionTimeJson(json: String) = setStr("task_completion_time_json", json)

    /**
     * Reads repeat_complete_choice, the key setRepeatCompleteChoice writes.
     */
    @JvmStatic fun getRepeatChoice(): Int = int("repeat_complete_choice", 0)
    @JvmStatic fun setRepeatCompleteChoice(choice: Int) = setInt("repeat_complete_choice", choice)
    /**
     * These counters only store the number they are given; an increment is the caller's get, add
     * and set.
     */
    @JvmStatic fun getCompleteCount(): Int = int("complete_count", 0)
    @JvmStatic fun setCompleteCount(count: Int) = setInt("complete_count", count)
    @JvmStatic fun getCompleteRepeatCount(): Int = int("complete_repeat_count", 0)
    @JvmStatic fun setCompleteRepeatCount(count: Int) = setInt("complete_repeat_count", count)
    @JvmStatic fun getEventCopyCount(): Int = int("event_copy_count", 0)
    @JvmStatic fun setEventCopyCount(count: Int) = setInt("event_copy_count", count)
    @JvmStatic fun getTaskCopyCount(): Int = int("task_copy_count", 0)
    @JvmStatic fun setTaskCopyCount(count: Int) = setInt("task_copy_count", count)
    @JvmStatic fun getEventCreateCount(): Int = int("event_create_count", 0)
    @JvmStatic fun setEventCreateCount(count: Int) = setInt("event_create_count", count)
    @JvmStatic fun getMemoCreateCount(): Int = int("memo_create_count", 0)
    @JvmStatic fun setMemoCreateCount(count: Int) = setInt("memo_create_count", count)

    @get:JvmName("taskCreateCountValue")
    @JvmStatic var taskCreateCount: Int
        get() = int("task_create_count", 0)
        set(value) = setInt("task_create_count", value)

    /**
     * The taskCreateCount property's Java getter is renamed taskCreateCountValue so this plain
     * getTaskCreateCount can exist beside it.
     */
    @JvmStatic fun getTaskCreateCount(): Int = taskCreateCount
    /**
     * The sum of the event, task and memo creation counters, e.g. 3, 2 and 1 give 6, while
     * getItemMax of the same gives 3.
     */
    @JvmStatic fun getItemSum(): Int = getEventCreateCount() + taskCreateCount + getMemoCreateCount()
    @JvmStatic fun getItemMax(): Int = maxOf(getEventCreateCount(), taskCreateCount, getMemoCreateCount())

    @JvmStatic fun getNotNoneDisplayCount(): Int = int("not_none_display_count", 0)
    @JvmStatic fun setNotNoneDisplayCount(count: Int) = setInt("not_none_display_count", count)

    // ---------------------------------------------------------------- new items

    @JvmStatic fun getEventDurationMinutes(): Int = SyncPrefItemHelper.getInt("eventDuration", 60)
    @JvmStatic fun setEventDurationMinutes(minutes: Int) = SyncPrefItemHelper.putInt("eventDuration", minutes)
    @JvmStatic fun defaultDurationMinutes(): Int = getEventDurationMinutes()
    /** A new task's due time: the create options' default due time (-2 all day, -1 upcoming hour, else minutes). */
    @JvmStatic fun getStartOffsetMinutes(): Int = getDefaultDueTimeMinutes()
    /**
     * The due date type is the default due date offset key; 0 when unset.
     */
    @JvmStatic fun getDueDateType(): Int = getDefaultDueDateOffset()
    @JvmStatic fun getDefaultDueDateOffset(): Int = int("default_due_date_offset", 0)
    @JvmStatic fun setDefaultDueDateOffset(offset: Int) = setInt("default_due_date_offset", offset)
    /**
     * Unset reads -1, so a new task gets the upcoming hour until a time is stored.
     */
    @JvmStatic fun getDefaultDueTimeMinutes(): Int = int("default_due_time_minutes", -1)
    @JvmStatic fun setDefaultDueTimeMinutes(minutes: Int) = setInt("default_due_time_minutes", minutes)
    @JvmStatic fun isEventAlarmOn(): Boolean = bool("event_alarm", false)
    @JvmStatic fun setEventAlarm(value: Boolean) = setBool("event_alarm", value)
    @JvmStatic fun isTaskAlarmOn(): Boolean = bool("task_alarm", false)
    @JvmStatic fun setTaskAlarm(value: Boolean) = setBool("task_alarm", value)

    /** Calendar (group) that new events go to; until the user picks one, the app's default calendar, which the editor gives a new event. */
    @JvmStatic fun getDefaultCalendarAccount(): DefaultCalendarAccountModel =
        str("default_calendar_account", null)?.let { gson.fromJson(it, DefaultCalendarAccountModel::class.java) }
            ?: EventManagerApp.getDefaultGroup(null).let { DefaultCalendarAccountModel(it.getGroupName(), it.getGroupUniqueId()) }

    /**
     * Stored as the model's JSON; once written, getDefaultCalendarAccount no longer falls back to
     * EventManagerApp's default group.
     */
    @JvmStatic fun setDefaultCalendarAccount(model: DefaultCalendarAccountModel) =
        setStr("default_calendar_account", gson.toJson(model))

    /**
     * Reads default_task_group through getDefaultGroup, the same value setDefaultTaskGroup writes.
     */
    @JvmStatic fun getDefaultEventGroup(): DefaultCalendarAccountModel = getDefaultGroup()

    /**
     * Falls back to a model with empty name and id when no task group is stored, while the
     * calendar account falls back to the app's default group instead.
     */
    @JvmStatic fun getDefaultGroup(): DefaultCalendarAccountModel =
        str("default_task_group", null)?.let { gson.fromJson(it, DefaultCalendarAccountModel::class.java) }
            ?: DefaultCalendarAccountModel("", "")

    @JvmStatic fun setDefaultTaskGroup(model: DefaultCalendarAccountModel) =
        setStr("default_task_group", gson.toJson(model))

    // ---------------------------------------------------------------- reminders

    /** Minutes before a timed event; -1 means no default reminder. */
    @JvmStatic fun getDefaultEventReminder(): Int = int("default_event_reminder", 0)
    @JvmStatic fun setDefaultEventReminder(minutes: Int) = setInt("default_event_reminder", minutes)
    /**
     * Task reminder minutes, 0 when unset; getDefaultReminderMinutes reads the same key.
     */
    @JvmStatic fun getDefaultTaskReminder(): Int = int("default_task_reminder", 0)
    @JvmStatic fun setDefaultTaskReminder(minutes: Int) = setInt("default_task_reminder", minutes)
    @JvmStatic fun getDefaultReminderMinutes(): Int = getDefaultTaskReminder()

    /**
     * All-day reminder: 100 the same day, 101 to 104 one, two, three or seven days before; -1
     * none. Its time of day is kept as hour and minute.
     */
    @JvmStatic fun getDefaultAllDayEventReminder(): Int = SyncPrefItemHelper.getInt("all_day_reminder_rule", 100)
    @JvmStatic fun setDefaultAllDayEventReminder(type: Int) = SyncPrefItemHelper.putInt("all_day_reminder_rule", type)
    /**
     * Parsed by timeOfDay; 9:00 when unset or unreadable, and getDefaultAllDayTaskTime does the
     * same for tasks.
     */
    @JvmStatic fun getDefaultAllDayEventTime(): IntArray = timeOfDay("default_all_day_event_time", 9, 0)
    @JvmStatic fun getDefaultAllDayTaskReminder(): Int = SyncPrefItemHelper.getInt("all_day_task_reminder_rule", 100)
    @JvmStatic fun setDefaultAllDayTaskReminder(type: Int) = SyncPrefItemHelper.putInt("all_day_task_reminder_rule", type)
    @JvmStatic fun getDefaultAllDayTaskTime(): IntArray = timeOfDay("default_all_day_task_time", 9, 0)
    /**
     * The all-day reminder times are the task ones, not the event ones.
     */
    @JvmStatic fun getAllDayReminderTimes(): IntArray = getDefaultAllDayTaskTime()

    @JvmStatic fun isSnoozeEnable(): Boolean = bool("snooze_enable", true)
    @JvmStatic fun setSnoozeEnable(value: Boolean) = setBool("snooze_enable", value)

    /** Snooze length in minutes. */
    @JvmStatic fun getSnoozeDuration(): Long = long("snooze_duration", 10L)
    @JvmStatic fun setSnoozeDuration(minutes: Long) = setLong("snooze_duration", minutes)
    /**
     * The same stored minutes as an Int, e.g. 10L gives 10.
     */
    @JvmStatic fun getSnoozeMinutes(): Int = getSnoozeDuration().toInt()

    @JvmStatic fun isEventVibrationOn(): Boolean = bool("event_vibration", true)
    @JvmStatic fun setEventVibration(value: Boolean) = setBool("event_vibration", value)
    @JvmStatic fun isMuteEventOn(): Boolean = bool("mute_event", false)
    @JvmStatic fun setMuteEvent(value: Boolean) = setBool("mute_event", value)
    @JvmStatic fun isEventRingtoneLoopOn(): Boolean = bool("event_ringtone_loop", false)
    @JvmStatic fun setEventRingtoneLoop(value: Boolean) = setBool("event_ringtone_loop", value)

    /**
     * Alarm vibration, mute and loop have their own keys apart from the event ones above;
     * event_alarm_loop defaults to true while event_ringtone_loop defaults to false.
     */
    @JvmStatic var alarmVibration: Boolean
        get() = bool("alarm_vibration", true)
        set(value) = setBool("alarm_vibration", value)

    @JvmStatic var muteAlarm: Boolean
        get() = bool("mute_alarm", false)
        set(value) = setBool("mute_alarm", value)

    @JvmStatic var eventAlarmLoop: Boolean
        get() = bool("event_alarm_loop", true)
        set(value) = setBool("event_alarm_loop", value)

    /** A new task's alarm (its screenLockStatus): the create options' task alarm default. */
    @JvmStatic fun isScreenLockEnabled(): Boolean = isTaskAlarmOn()

    @JvmStatic fun isDailyReminderOn(): Boolean = bool("daily_reminder", true)
    @JvmStatic fun setDailyReminderOn(value: Boolean) = setBool("daily_reminder", value)
    @JvmStatic fun isDailyMuteOn(): Boolean = bool("daily_mute", false)
    @JvmStatic fun setDailyMuteOn(value: Boolean) = setBool("daily_mute", value)
    @JvmStatic fun getDailyReminderMode(): Int = int("daily_reminder_mode", 0)
    @JvmStatic fun setDailyReminderMode(mode: Int) = setInt("daily_reminder_mode", mode)
    @JvmStatic fun getDailyRingtoneId(): Int = int("daily_ringtone_id", 0)
    /** The time the new-user timer's reminder counts from (23 hours after it): the first launch. */
    @JvmStatic fun getNotificationTime(): Long = installTime
    /** The daily reminder's time of day, in milliseconds after midnight. */
    @JvmStatic fun getDailyReminderTime(): Long = long("daily_notification_time", 0L)
    /**
     * E.g. 8:30 is stored as 30,600,000 (8.5 × 3,600,000); 0 when unset, which is midnight.
     */
    @JvmStatic fun setDailyReminderTime(millisOfDay: Long) = setLong("daily_notification_time", millisOfDay)
    /**
     * Stored as "H:mm" without zero padding, e.g. 9 and 5 give "9:5", which timeOfDay parses back
     * to 9 and 5.
     */
    @JvmStatic fun setDefaultAllDayEventTime(hour: Int, minute: Int) = setStr("default_all_day_event_time", "$hour:$minute")
    @JvmStatic fun setDefaultAllDayTaskTime(hour: Int, minute: Int) = setStr("default_all_day_task_time", "$hour:$minute")
    @JvmStatic fun isPinReminderOn(): Boolean = bool("pin_reminder", false)
    @JvmStatic fun setPinReminderOn(value: Boolean) = setBool("pin_reminder", value)
    @JvmStatic fun isPinReminderEnabled(): Boolean = isPinReminderOn()

    // ---------------------------------------------------------------- ringtones

    private fun ringtoneKey(alarm: Boolean, birthday: Boolean) =
        (if (alarm) "alarm" else "reminder") + (if (birthday) "_birthday" else "")

    /** Ringtone index of the system list; -1 a local audio file, -2 a recording. */
    @JvmStatic fun getAlarmRingtoneType(birthday: Boolean): Int = int("${ringtoneKey(true, birthday)}_ringtone_type", 0)
    /**
     * Keys come from ringtoneKey: alarm with birthday gives alarm_birthday_ringtone_type, alarm
     * without gives alarm_ringtone_type.
     */
    @JvmStatic fun setAlarmRingtoneType(context: Context?, type: Int, birthday: Boolean) =
        setInt("${ringtoneKey(true, birthday)}_ringtone_type", type)

    /**
     * The reminder family, reminder_ringtone_type or reminder_birthday_ringtone_type; 0, the first
     * system ringtone, when unset.
     */
    @JvmStatic fun getRingtoneType(birthday: Boolean): Int = int("${ringtoneKey(false, birthday)}_ringtone_type", 0)
    @JvmStatic fun setRingtoneType(context: Context?, type: Int, birthday: Boolean) =
        setInt("${ringtoneKey(false, birthday)}_ringtone_type", type)

    /**
     * setAlarmAudioType and setReminderAudioType write the same ringtone-type keys as the setters
     * above.
     */
    @JvmStatic fun setAlarmAudioType(context: Context?, type: Int, birthday: Boolean) = setAlarmRingtoneType(context, type, birthday)
    @JvmStatic fun setReminderAudioType(context: Context?, type: Int, birthday: Boolean) = setRingtoneType(context, type, birthday)
    /** createTime of the recorded or picked audio (type -2) the reminder or alarm plays; -1 for none. */
    @JvmStatic fun getReminderAudioCreateTime(): Long = long("reminder_audio_create_time", -1L)
    @JvmStatic fun setReminderAudioCreateTime(createTime: Long) = setLong("reminder_audio_create_time", createTime)
    /**
     * The alarm's own audio createTime, apart from the reminder's; -1 when none.
     */
    @JvmStatic fun getAlarmAudioCreateTime(): Long = long("alarm_audio_create_time", -1L)
    @JvmStatic fun setAlarmAudioCreateTime(createTime: Long) = setLong("alarm_audio_create_time", createTime)

    // ---------------------------------------------------------------- colours

    @JvmStatic fun putGroupColor(groupId: String?, color: Int) = setInt("group_color_$groupId", color)
    @JvmStatic fun getGroupColorInt(groupId: String?): Int = int("group_color_$groupId", 0)
    @JvmStatic fun saveContactColor(color: String) = setStr("contact_color", color)
    /**
     * Reads contact_color, the string saveContactColor writes; null when unset.
     */
    @JvmStatic fun getGroupColorPref(): String? = str("contact_color", null)

    /** Recently picked custom colours as "#RRGGBB", newest first. */
    @JvmStatic val recentCustomColor: List<String>
        get() = (str("recent_custom_colors", "") ?: "").split(",").filter { it.isNotEmpty() }

    /**
     * Splits the comma list and drops empty parts, so an unset key gives an empty list and
     * "#FF0000,,#00FF00" gives two colours.
     */
    @JvmStatic fun getRecentColors(): List<String> = recentCustomColor

    // ---------------------------------------------------------------- accounts and sync

    @JvmStatic fun isTaskChecked(): Boolean = bool("drawer_task_checked", true)
    @JvmStatic fun setTaskChecked(value: Boolean) = setBool("drawer_task_checked", value)
    @JvmStatic fun isAccountChecked(): Boolean = bool("drawer_account_checked", true)
    @JvmStatic fun setAccountChecked(value: Boolean) = setBool("drawer_account_checked", value)
    /**
     * spec becomes text through its toString, e.g. 5 gives drawer_expanded_5; sections start
     * expanded.
     */
    @JvmStatic fun isExpanded(spec: Any): Boolean = bool("drawer_expanded_$spec", true)

    /**
     * isAccountVisible and isAccountSyncEnabled read this same calendar_enabled key, so showing an
     * account and syncing it are one setting; a null label reads calendar_enabled_null.
     */
    @JvmStatic fun isCalendarEnabled(label: String): Boolean = bool("calendar_enabled_$label", true)
    @JvmStatic fun setCalendarEnabled(label: String, value: Boolean) = setBool("calendar_enabled_$label", value)
    @JvmStatic fun isAccountVisible(label: String?): Boolean = bool("calendar_enabled_$label", true)
    @JvmStatic fun isAccountSyncEnabled(label: String): Boolean = isCalendarEnabled(label)
    /**
     * setSyncFailed and setOutlookAuthFailed write these flags under an account id and the readers
     * look them up under a label, so both sides must pass the same string.
     */
    @JvmStatic fun hasAccountError(label: String?): Boolean = bool("sync_failed_$label", false)
    @JvmStatic fun hasSpecialAccountError(label: String?): Boolean = bool("outlook_auth_failed_$label", false)
    /**
     * isEventInitFailed and isSpecialEventInitFailed are the same two flags under other names.
     */
    @JvmStatic fun isEventInitFailed(label: String?): Boolean = hasAccountError(label)
    @JvmStatic fun isSpecialEventInitFailed(label: String?): Boolean = hasSpecialAccountError(label)
    @JvmStatic fun setSyncFailed(accountId: String?, failed: Boolean) = setBool("sync_failed_$accountId", failed)
    @JvmStatic fun setOutlookAuthFailed(accountId: String?, failed: Boolean) = setBool("outlook_auth_failed_$accountId", failed)

    /** Without an account id: the last Drive sync, which Job7UpdateConfig stores as the config sync time. */
    @JvmStatic @JvmOverloads fun getLastSyncTime(accountId: String? = null): Long =
        long(if (accountId == null) "config_sync_time" else "last_sync_time_$accountId", 0L)

    /**
     * One editor writes the three keys in a single apply: the per-account time, the overall latest
     * time, and the first sync time, which only the first call stores, e.g. syncs at t1 then t2
     * leave first_sync_time at t1.
     */
    @JvmStatic fun setLastSyncTime(accountId: String?, time: Long) {
        edit {
            putLong("last_sync_time_$accountId", time)
            putLong("last_sync_time", time)
            // contains() reads what earlier writes stored, so the first sync time is set once
            // across all accounts.
            if (!prefs.contains("first_sync_time")) putLong("first_sync_time", time)
        }
    }

    @JvmStatic fun getFirstSyncTime(): Long = long("first_sync_time", 0L)
    @JvmStatic fun getLastUpdateTime(accountId: String?): Long = long("last_update_time_$accountId", 0L)
    @JvmStatic fun setLastUpdateTime(accountId: String?, time: Long) = setLong("last_update_time_$accountId", time)
    /**
     * iCloud times are keyed by user name instead of account id.
     */
    @JvmStatic fun getICloudSyncTime(userName: String?): Long = long("icloud_sync_time_$userName", 0L)
    @JvmStatic fun setICloudSyncTime(userName: String?, time: Long) = setLong("icloud_sync_time_$userName", time)
    /**
     * Writes the generic per-account key, so it also updates the overall latest and first sync
     * times.
     */
    @JvmStatic fun setOutlookSyncTime(accountId: String?, time: Long) = setLastSyncTime(accountId, time)

    /**
     * One flag per account and calendar, e.g. outlook_delta_a_b for account a and calendar b.
     */
    @JvmStatic fun isOutlookDeltaSynced(accountId: String?, calendarKey: String?): Boolean =
        bool("outlook_delta_${accountId}_$calendarKey", false)

    @JvmStatic fun setOutlookDeltaSynced(accountId: String?, calendarKey: String?, synced: Boolean) =
        setBool("outlook_delta_${accountId}_$calendarKey", synced)

    @JvmStatic fun isAutoSyncEnabled(): Boolean = bool("auto_sync_enabled", true)
    @JvmStatic fun isCalendarSyncEnabled(): Boolean = bool("calendar_sync_enabled", false)
    @JvmStatic fun setCalendarSyncEnabled(value: Boolean) = setBool("calendar_sync_enabled", value)
    @JvmStatic fun isContactSyncEnabled(): Boolean = bool("contact_sync_enabled", false)
    @JvmStatic fun setContactSyncEnabled(value: Boolean) = setBool("contact_sync_enabled", value)
    /**
     * The plural and singular names share the contact_sync_enabled key.
     */
    @JvmStatic fun isContactsSyncEnabled(): Boolean = isContactSyncEnabled()
    @JvmStatic fun setContactsSyncEnabled(value: Boolean) = setContactSyncEnabled(value)
    @JvmStatic fun setContactGranted(value: Boolean) = setBool("contact_granted", value)
    /**
     * Writes the same contact_granted flag as setContactGranted.
     */
    @JvmStatic fun setContactPermissionGranted(value: Boolean) = setContactGranted(value)

    @JvmStatic fun shouldShowMissingCalendarDialog(): Boolean = bool("show_missing_calendar_dialog", true)
    @JvmStatic fun setShouldShowMissingCalendarDialog(value: Boolean) = setBool("show_missing_calendar_dialog", value)

    /**
     * The key getLastSyncTime() reads when called without an account id.
     */
    @JvmStatic fun setConfigSyncTime(time: Long) = setLong("config_sync_time", time)
    @JvmStatic fun setConfigSynced(value: Boolean) = setBool("config_synced", value)
    @JvmStatic fun getConfigUploadCount(): Int = int("config_upload_count", 0)
    @JvmStatic fun setConfigUploadCount(count: Int) = setInt("config_upload_count", count)

    // ---------------------------------------------------------------- push and messaging

    @JvmStatic fun getFcmToken(): String = str("fcm_token", "") ?: ""
    @JvmStatic fun saveFcmToken(token: String) = setStr("fcm_token", token)
    /**
     * The stored FCM token; "" until saveFcmToken runs.
     */
    @JvmStatic fun getToken(): String = getFcmToken()
    @JvmStatic fun getLastTopicTime(): Long = long("topic_time", 0L)
    @JvmStatic fun saveTopicTime(time: Long) = setLong("topic_time", time)
    @JvmStatic fun getZoneTopic(): String = str("zone_topic", "") ?: ""
    @JvmStatic fun saveZoneTopic(topic: String) = setStr("zone_topic", topic)
    @JvmStatic fun isNoAnrTopicSubscribed(): Boolean = bool("no_anr_topic_subscribed", false)
    @JvmStatic fun saveNoAnrTopicSubscribed(value: Boolean) = setBool("no_anr_topic_subscribed", value)

    @JvmStatic fun getAccountTag(): String = str("account_tag", "") ?: ""
    /**
     * E.g. a first version of 120 and 5 days in use give "120_5".
     */
    @JvmStatic fun getFeedbackTag(): String = "${getFirstVersionCode()}_${getUsageDays()}"
    /**
     * "newu_" for new users and "" otherwise.
     */
    @JvmStatic fun getEventPrefix(): String = if (isNewUser()) "newu_" else ""

    // ---------------------------------------------------------------- prompts and functions

    /** Function entry state: -1 never decided, 0 off, 1 on. */
    @JvmStatic fun getFunctionState(name: String): Int = int("function_state_$name", -1)
    @JvmStatic fun setFunctionState(name: String, state: Int) = setInt("function_state_$name", state)
    /**
     * A prompt shows unless its state is 0, so both -1 (never decided) and 1 keep it.
     */
    @JvmStatic fun shouldPromptCalMgrMenu(): Boolean = getFunctionState("fun_menu_calmgr") != 0
    @JvmStatic fun shouldPromptWidgetMenu(): Boolean = getFunctionState("fun_menu_widget") != 0
    @JvmStatic fun shouldPromptBirthdayMenu(): Boolean = getFunctionState("fun_menu_birthday") != 0
    /**
     * Old users, as isNewUser judges them, skip the function prompts.
     */
    @JvmStatic fun skipFunctionPrompts(): Boolean = !isNewUser()
    /**
     * The launch count widened to Long.
     */
    @JvmStatic fun getUsageCount(): Long = getLaunchCount().toLong()
    @JvmStatic fun setRateUsDone(value: Boolean) = setBool("rate_us_done", value)
    /**
     * setRateUsDone writes the flag read here.
     */
    @JvmStatic fun isRateUsLimited(): Boolean = bool("rate_us_done", false)

    /** Days on which the app was actively used; the test screen can add one. */
    @JvmStatic var activeClickCount: Long
        get() = long("active_days", 0L)
        set(value) = setLong("active_days", value)

    /**
     * Reads active_days, the key behind activeClickCount.
     */
    @JvmStatic fun getActiveDays(): Long = activeClickCount
    @JvmStatic fun getVipTimelineTimes(): Int = int("vip_timeline_times", 0)
    @JvmStatic fun setVipTimelineTimes(times: Int) = setInt("vip_timeline_times", times)
    @JvmStatic fun getLastVipTimelineDay(): Long = long("last_vip_timeline_day", 0L)
    @JvmStatic fun setLastVipTimelineDay(day: Long) = setLong("last_vip_timeline_day", day)

    @JvmStatic fun isActiveProClicked(): Boolean = bool("active_pro_clicked", false)
    @JvmStatic fun setActiveProClicked(value: Boolean) = setBool("active_pro_clicked", value)

    // ---------------------------------------------------------------- widgets

    @JvmStatic fun getWidgetPopTime(): Long = long("widget_pop_time", 0L)
    @JvmStatic fun setWidgetPopTime(time: Long) = setLong("widget_pop_time", time)
    @JvmStatic fun setWidgetPopShown(value: Boolean) = setBool("widget_pop_shown", value)
    /**
     * setWidgetPopShown writes the flag read here, so a widget counts as used once the pop was
     * shown.
     */
    @JvmStatic fun isWidgetUsed(): Boolean = bool("widget_pop_shown", false)

    /**
     * The widget settings dot: the day it is due (one day after the first widget was enabled) and
     * whether it is still pending.
     */
    @JvmStatic fun getSettingDotTime(): Long = long("widget_setting_dot_time", 0L)
    @JvmStatic fun setSettingDotTime(time: Long) = setLong("widget_setting_dot_time", time)
    @JvmStatic fun isSettingDotPending(): Boolean = bool("widget_setting_dot_pending", false)
    @JvmStatic fun setSettingDotPending(value: Boolean) = setBool("widget_setting_dot_pending", value)

    /** The widget styles made from the user's own pictures, kept as a JSON list; empty when none. */
    @JvmStatic fun getSavedWidgetStyles(): List<theme.SkinItem> {
        // No stored list gives an empty list without parsing.
        val json = str("widget_saved_styles", null) ?: return emptyList()
        // A parse error gives an empty list instead of an exception, and Gson's null result for
        // blank text is turned into an empty list as well.
        return runCatching {
            gson.fromJson<List<theme.SkinItem>>(json, object : TypeToken<List<theme.SkinItem>>() {}.type)
        }.getOrNull() ?: emptyList()
    }

    // ---------------------------------------------------------------- ads and pro pages

    @JvmStatic fun saveAdPlacement(placement: String) = setStr("ad_placement", placement)
    /**
     * One counter per slot, its name appended to the key; 0 until set.
     */
    @JvmStatic fun getShowCount(slot: String): Int = int("ad_show_count_$slot", 0)
    @JvmStatic fun getDailyShowCount(): Int = int("ad_daily_show_count", 0)
    @JvmStatic fun getSessionShowCount(): Int = int("ad_session_show_count", 0)
    @JvmStatic fun getTotalShowCount(): Int = int("ad_total_show_count", 0)
    @JvmStatic fun getLastShowTime(): Long = long("ad_last_show_time", 0L)
    @JvmStatic fun getExitAdCount(): Int = int("exit_ad_count", 0)
    @JvmStatic fun setExitAdCount(count: Int) = setInt("exit_ad_count", count)
    @JvmStatic fun getExitAdDayCount(): Int = int("exit_ad_day_count", 0)
    @JvmStatic fun setExitAdDayCount(count: Int) = setInt("exit_ad_day_count", count)
    @JvmStatic fun getExitAdLastTime(): Long = long("exit_ad_last_time", 0L)
    @JvmStatic fun setExitAdLastTime(time: Long) = setLong("exit_ad_last_time", time)
    @JvmStatic fun getSpecialSwitch(): Boolean = bool("special_switch", false)

    @JvmStatic fun setTestProEnabled(value: Boolean) = setBool("test_pro_enabled", value)
    @JvmStatic fun getVipContinueCount(): Int = int("vip_continue_count", 0)
    @JvmStatic fun setVipContinueCount(count: Int) = setInt("vip_continue_count", count)
    @JvmStatic fun getVipShowCount(): Int = int("vip_show_count", 0)
    @JvmStatic fun setVipShowCount(count: Int) = setInt("vip_show_count", count)
    /**
     * One count per page, keyed by page name.
     */
    @JvmStatic fun getVipShowTimes(page: String): Int = int("vip_show_times_$page", 0)
    @JvmStatic fun setVipShowTimes(page: String, count: Int) = setInt("vip_show_times_$page", count)
    @JvmStatic fun getProActiveTime(page: String): Long = long("pro_active_time_$page", 0L)

    /** First time the pro page was opened; -1 before that. */
    @JvmStatic fun getProPageType(): Long = long("pro_page_first_open", -1L)
    /**
     * The value is a time; getTimerStartTime reads it too, so the timer counts from the first pro
     * page open and -1 means it has not started.
     */
    @JvmStatic fun setProPageType(time: Long) = setLong("pro_page_first_open", time)
    @JvmStatic fun getTimerStartTime(): Long = getProPageType()

    @JvmStatic fun getNormalProShowCount(): Int = int("normal_pro_show_count", 0)
    @JvmStatic fun setNormalProShowCount(count: Int) = setInt("normal_pro_show_count", count)
    /**
     * The stay flags start true (pending) and are cleared by writing false.
     */
    @JvmStatic fun isNormalStayPending(): Boolean = bool("normal_stay_pending", true)
    @JvmStatic fun setNormalStayPending(value: Boolean) = setBool("normal_stay_pending", value)
    @JvmStatic fun isTimerStayFirstPending(): Boolean = bool("timer_stay_first_pending", true)
    @JvmStatic fun setTimerStayFirstPending(value: Boolean) = setBool("timer_stay_first_pending", value)
    @JvmStatic fun isTimerStaySecondPending(): Boolean = bool("timer_stay_second_pending", true)
    @JvmStatic fun setTimerStaySecondPending(value: Boolean) = setBool("timer_stay_second_pending", value)
    @JvmStatic fun setProPending(value: Boolean) = setBool("pro_pending", value)
    @JvmStatic fun getAdFreeDialogDay(): Int = int("ad_free_dialog_day", 0)
    @JvmStatic fun setAdFreeDialogDay(day: Int) = setInt("ad_free_dialog_day", day)
    @JvmStatic fun isLoyalUserShared(): Boolean = bool("loyal_user_shared", false)
    @JvmStatic fun setLoyalUserShared(value: Boolean) = setBool("loyal_user_shared", value)

    /**
     * The key joins page and index, e.g. page main and index 2 give offer_shown_main_2;
     * setOfferShown(shown) without a page writes a separate offer_shown key.
     */
    @JvmStatic fun isOfferShown(page: String, index: Int): Boolean = bool("offer_shown_${page}_$index", false)
    @JvmStatic fun setOfferShown(page: String, index: Int, shown: Boolean) = setBool("offer_shown_${page}_$index", shown)
    @JvmStatic fun setOfferShown(shown: Boolean) = setBool("offer_shown", shown)
    /**
     * Promo dialog flags are the same per-page offer keys.
     */
    @JvmStatic fun isPromoDialogShown(page: String, index: Int): Boolean = isOfferShown(page, index)
    @JvmStatic fun setPromoDialogShown(page: String, index: Int, shown: Boolean) = setOfferShown(page, index, shown)

    /** Day (index or date code) on which a page's retain dialog was last shown. */
    @JvmStatic fun getLastPromoDay(page: String): Long = long("retain_day_$page", 0L)
    /**
     * retain_day and retain_date are separate keys, one Long and one Int, so writing one leaves
     * the other unchanged.
     */
    @JvmStatic fun setLastPromoDay(page: String, day: Long) = setLong("retain_day_$page", day)

    /** Date code (yyyyMMdd) on which a page's retain dialog was last shown. */
    @JvmStatic fun putDateCode(page: String, dateCode: Int) = setInt("retain_date_$page", dateCode)
}
