/*
 * Keeps five settings of the events assistant as getter and setter pairs over SharedPrefUtils, one
 * key per setting. Nothing is cached here, so each getter reads the stored value again and sees a
 * setter's change on its next call. Each getter passes its own fallback: disabled, 5 items, three
 * seconds, ten seconds and hover on.
 */
package util

import com.ralrazo.aurora.utils.SharedPrefUtils

/**
 * The stored settings of the events assistant (a debugging overlay of the analytics events).
 */
object AssistantPrefs {
    /**
     * These strings are the stored keys, so renaming one leaves any value saved under the old
     * string unread.
     */
    private const val KEY_ENABLED = "events_assistant_enabled"
    private const val KEY_MAX_COUNT = "events_assistant_max_count"
    private const val KEY_DURATION = "events_assistant_display_duration"
    private const val KEY_CLEAR_DELAY = "events_assistant_auto_clear_delay"
    private const val KEY_HOVER = "events_assistant_hover"

    fun isAssistantEnabled(): Boolean = SharedPrefUtils.getBoolean(KEY_ENABLED, false)
    fun setAssistantEnabled(enabled: Boolean) = SharedPrefUtils.putBoolean(KEY_ENABLED, enabled)

    fun getMaxDisplayCount(): Int = SharedPrefUtils.getInt(KEY_MAX_COUNT, 5)
    fun setMaxDisplayCount(count: Int) = SharedPrefUtils.putInt(KEY_MAX_COUNT, count)

    /**
     * Both delays are in milliseconds: 3_000L is three seconds and 10_000L ten seconds.
     */
    fun getDisplayDuration(): Long = SharedPrefUtils.getLong(KEY_DURATION, 3_000L)
    fun setDisplayDuration(millis: Long) = SharedPrefUtils.putLong(KEY_DURATION, millis)

    fun getAutoClearDelay(): Long = SharedPrefUtils.getLong(KEY_CLEAR_DELAY, 10_000L)
    fun setAutoClearDelay(millis: Long) = SharedPrefUtils.putLong(KEY_CLEAR_DELAY, millis)

    fun isHoverEnabled(): Boolean = SharedPrefUtils.getBoolean(KEY_HOVER, true)
    fun setHoverEnabled(enabled: Boolean) = SharedPrefUtils.putBoolean(KEY_HOVER, enabled)
}
