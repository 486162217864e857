/*
 * The list is built from choices, which onCreate fills twice. It first holds only the fixed rows,
 * so there is a list before the asynchronous query answers. When the query answers, it holds the
 * fixed rows followed by the system sounds, and refreshItems rebuilds the list. Each row's key is
 * its index as text, so a click maps back to the same position in choices. Subclasses swap the
 * fixed rows, the query and the preference that stores the index.
 */
package com.ralrazo.aurora.activity

import android.app.Activity
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Bundle
import app.calendar.model.RingtoneInfo
import app.calendar.model.SkinItem
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.manager.RingtoneAcquireManager
import com.ralrazo.aurora.utils.SharedPrefUtils

/**
 * Picks the notification sound of reminders (of birthdays with the extra "setBirthday"): the
 * system default, then the system's notification sounds. A tap saves the choice, plays it and
 * answers RESULT_OK. The saved index is 0 for the default and N for the Nth system sound.
 */
open class SettingRingtoneNotificationActivity : BaseSettingsActivity() {

    /**
     * Read from the launching intent on first use; false when the extra is absent.
     */
    protected val isBirthday: Boolean by lazy { intent.getBooleanExtra("setBirthday", false) }
    private var choices: List<RingtoneInfo> = emptyList()
    /**
     * The sound started by the last tap, kept so it can be stopped.
     */
    private var playing: Ringtone? = null

    override fun getTitleResId(): Int = R.string.set_title_notification_ringtone

    /** The rows before the system sounds. */
    protected open fun fixedChoices(): List<RingtoneInfo> =
        listOf(RingtoneAcquireManager.getSystemNotificationRingtone(this))

    protected open fun queryRingtones(result: (List<RingtoneInfo>) -> Unit) =
        RingtoneAcquireManager.queryAllNotificationRingtones(this, result)

    protected open fun getSavedIndex(): Int = SharedPrefUtils.getRingtoneType(isBirthday)

    protected open fun saveIndex(index: Int) = SharedPrefUtils.setRingtoneType(this, index, isBirthday)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so any list built there already shows the fixed rows.
        choices = fixedChoices()
        super.onCreate(savedInstanceState)
        queryRingtones { system ->
            if (!isFinishing) {
                // fixedChoices is called again, so the list is replaced whole rather than appended
                // to; the callback is skipped once the activity is finishing.
                choices = fixedChoices() + system
                refreshItems()
            }
        }
    }

    override fun buildSettingItems(): List<SkinItem> {
        val saved = getSavedIndex()
        // For example, with one fixed row and a saved index of 2, the row keyed "2" (the second
        // system sound) is shown as selected.
        return choices.mapIndexed { index, ringtone ->
            createSettingItem(index.toString())
                .withIconRes(7)
                .withTitleRes(ringtone.textRes)
                .withContent(ringtone.text)
                .withSelected(index == saved)
                .build()
        }
    }

    override fun onItemClick(item: SkinItem, position: Int) {
        // A key that is not a number ends the click without saving.
        val index = item.key.toIntOrNull() ?: return
        saveIndex(index)
        play(choices.getOrNull(index))
        setResult(Activity.RESULT_OK)
    }

    private fun play(ringtone: RingtoneInfo?) {
        // The previous sound stops first, so only one plays at a time; a choice without a uri is
        // saved but plays nothing.
        playing?.stop()
        val uri = ringtone?.uri ?: return
        playing = RingtoneManager.getRingtone(this, uri)?.also { it.play() }
    }

    override fun onPause() {
        // Leaving the foreground silences the preview.
        playing?.stop()
        super.onPause()
    }
}
