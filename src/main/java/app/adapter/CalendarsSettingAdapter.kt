package app.adapter

import android.app.Activity
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.graphics.Color
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import org.greenrobot.eventbus.EventBus as MessageBus
import app.eventedit.ItemSpec
import app.reminder.EventMessage
import skin.SkinViewHolder
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinViewHolderAdapter
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.activity.SettingCalendarsActivity
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.event.data.EventIcsGroup
import com.ralrazo.aurora.database.event.model.GroupInterface
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.notification.alarm.AlarmReminderManager
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.ShareFeedbackUtils

/**
 * A mixed list: ItemSpec account rows, GroupInterface calendar rows, Int string-resource labels,
 * and String labels or marker keys for create, holiday and feedback rows.
 */
class CalendarsSettingAdapter @JvmOverloads constructor(
    private val compactMode: Boolean = false,
    private val showGroupColor: Boolean = true
) : SkinViewHolderAdapter() {
    var syncVisible = false

    /**
     * View type to layout. Type 0 and any unknown type fall back to the plain label layout.
     */
    override fun getLayoutRes(viewType: Int): Int {
        return when (viewType) {
            1 -> R.layout.calendars_setting_item_account
            2 -> R.layout.calendars_setting_item_group
            3 -> R.layout.calendars_setting_item_group_nomargin
            4 -> R.layout.calendars_item_create
            5 -> R.layout.calendars_item_holiday
            6 -> R.layout.calendars_item_feedback
            else -> R.layout.calendars_item_label
        }
    }

    /**
     * The type checks come before the key comparisons. Any other item, including Int resource ids
     * and unmatched strings, gets type 0.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        if (item is ItemSpec) {
            return 1
        }
        if (item is GroupInterface) {
            return if (compactMode) 3 else 2
        }
        // Both create keys share type 4.
        if (item != CREATE_EVENT_KEY && item != CREATE_TASK_KEY) {
            if (item == HOLIDAY_REGIONAL_KEY || item == HOLIDAY_RELIGIOUS_KEY || item == HOLIDAY_SCHOOL_KEY) {
                return 5
            }
            return if (item == FEEDBACK_KEY) {
                6
            } else 0
        }
        return 4
    }

    override fun bindSkinViewHolder(skinViewHolder: SkinViewHolder, position: Int) {
        val item = getItem(position)
        val isItemSpec = item is ItemSpec
        // High-kind account rows pass this null in place of a colored circle skin.
        val noBackground: String? = null
        if (isItemSpec) {
            val itemSpec = item
            skinViewHolder.setTextAt(R.id.calendars_item_accountname, itemSpec.rows, itemSpec.name)
            skinViewHolder.setTextResAt(R.id.calendars_item_accountdesc, itemSpec.spacing)
            skinViewHolder.setVisibleAt(R.id.calendars_item_accountenter, itemSpec.isHighKind)
            // The enable switch appears only for non-high-kind rows of kind 2 that have a label.
            if (itemSpec.isHighKind || itemSpec.kind != 2 || itemSpec.label == null) {
                skinViewHolder.setVisibleAt(R.id.calendars_item_account_open, false)
            } else {
                skinViewHolder.setVisibleAt(R.id.calendars_item_account_open, true)
                // The listener is cleared before the stored state is applied. Otherwise setChecked
                // would run onCalendarSwitchChanged, which reports, saves, refreshes and
                // reschedules.
                skinViewHolder.setOnCheckedChangeListenerAt(R.id.calendars_item_account_open, null as CompoundButton.OnCheckedChangeListener?)
                skinViewHolder.setCheckedAt(R.id.calendars_item_account_open, SharedPrefUtils.isCalendarEnabled(itemSpec.label!!))
                skinViewHolder.setOnCheckedChangeListenerAt(R.id.calendars_item_account_open) { compoundButton, isChecked -> onCalendarSwitchChanged(item, skinViewHolder, compoundButton, isChecked) }
            }
            // Rows with columns 15 read the special account error flag, and other rows the general
            // one. The error is hidden unless isOddKind.
            if (itemSpec.columns == 15) {
                val visible = itemSpec.isOddKind
                if (visible) {
                    skinViewHolder.setVisibleAt(R.id.calendars_item_error, SharedPrefUtils.hasSpecialAccountError(itemSpec.label))
                } else {
                    skinViewHolder.setVisibleAt(R.id.calendars_item_error, visible)
                }
            } else {
                val visible = itemSpec.isOddKind
                if (visible) {
                    skinViewHolder.setVisibleAt(R.id.calendars_item_error, SharedPrefUtils.hasAccountError(itemSpec.label))
                } else {
                    skinViewHolder.setVisibleAt(R.id.calendars_item_error, visible)
                }
            }
            // A non-blank extra is used as the tint for the tinted icon view. Otherwise the plain
            // icon is shown. An offset of 0 sets no image.
            if (itemSpec.extra != null && !itemSpec.extra!!.isBlank()) {
                skinViewHolder.setVisibleAt(R.id.calendars_item_icon, false)
                skinViewHolder.setVisibleAt(R.id.calendars_item_icon_tint, true)
                if (itemSpec.offset != 0) {
                    skinViewHolder.setImageResourceAt(R.id.calendars_item_icon_tint, itemSpec.offset)
                    skinViewHolder.setImageTintColorAt(R.id.calendars_item_icon_tint, Color.parseColor(itemSpec.extra))
                }
            } else {
                skinViewHolder.setVisibleAt(R.id.calendars_item_icon, true)
                skinViewHolder.setVisibleAt(R.id.calendars_item_icon_tint, false)
                if (itemSpec.offset != 0) {
                    skinViewHolder.setImageResourceAt(R.id.calendars_item_icon, itemSpec.offset)
                }
            }
            var colorName = "bg"
            // The first entry of items, when present, must be a GroupInterface. The cast requires
            // it.
            val groupItem = if (itemSpec.items.size > 0) itemSpec.items[0] else null
            if (groupItem != null) {
                colorName = EventReminderHelper.getGroupColorHex(groupItem)
            }
            val circleId = R.id.calendars_item_circle
            val stringBuilder = StringBuilder()
            stringBuilder.append("shape_oval_solid:")
            stringBuilder.append(colorName)
            // The skin key is "shape_oval_solid:" plus a color name, for example
            // "shape_oval_solid:bg" when there are no items.
            skinViewHolder.setBackgroundSkinAt(circleId, if (!itemSpec.isHighKind) stringBuilder.toString() else noBackground)
        } else if (item is GroupInterface) {
            skinViewHolder.setTextOrGoneAt(R.id.calendars_item_groupname, EventReminderHelper.getGroupDisplayName(item, showGroupColor))
            skinViewHolder.setBackgroundSkinAt(R.id.calendars_item_circle, "shape_oval_solid:" + EventReminderHelper.getGroupColor(item))
            if (compactMode) {
                skinViewHolder.setVisibleAt(R.id.calendars_item_more, false)
            } else {
                skinViewHolder.setVisibleAt(R.id.calendars_item_more, true)
            }
            // The syncing indicator needs all three: syncVisible on, an EventIcsGroup, and that
            // group syncing.
            skinViewHolder.setVisibleAt(R.id.calendars_item_syncing, this.syncVisible && (item is EventIcsGroup) && item.syncing)
        } else if (item is Int) {
            // Int items are string resource ids.
            skinViewHolder.setTextResAt(R.id.calendars_item_label, item)
        } else if (item is String) {
            // The key string itself is shown as label text. Holiday keys also set their add text.
            skinViewHolder.setTextOrGoneAt(R.id.calendars_item_label, item)
            if (item == HOLIDAY_REGIONAL_KEY) {
                skinViewHolder.setTextResAt(R.id.holiday_text, R.string.calendars_holiday_regional_add)
            } else if (item == HOLIDAY_RELIGIOUS_KEY) {
                skinViewHolder.setTextResAt(R.id.holiday_text, R.string.calendars_holiday_religious_add)
            } else if (item == HOLIDAY_SCHOOL_KEY) {
                skinViewHolder.setTextResAt(R.id.holiday_text, R.string.holiday_add_school)
            } else if (item == FEEDBACK_KEY) {
                // The layout may lack this view, so every use is null-checked.
                val textView = skinViewHolder.findView(R.id.tv_contact_us) as TextView?
                textView?.visibility = View.VISIBLE
                try {
                    val builder = SpannableStringBuilder()
                    builder.append(skinViewHolder.context.getText(R.string.phrase_contact_us))
                    val spannedString = SpannedString(builder)
                    // A single colored span marks the clickable part of the text.
                    val spanArr = spannedString.getSpans(0, spannedString.length, ForegroundColorSpan::class.java)
                    // With exactly one colored span, only that range is clickable. With zero or
                    // several spans, the whole view takes the click.
                    if (spanArr.size == 1) {
                        val spanStart = spannedString.getSpanStart(spanArr[0])
                        val spanEnd = spannedString.getSpanEnd(spanArr[0])
                        val create = SpannableString(spannedString)
                        // 18 is Spanned.SPAN_INCLUSIVE_INCLUSIVE.
                        create.setSpan(FeedbackLinkSpan(skinViewHolder), spanStart, spanEnd, 18)
                        if (textView != null) {
                            textView.text = create
                            // LinkMovementMethod is what delivers taps to the ClickableSpan. A
                            // highlight color of 0 hides the tap highlight.
                            textView.movementMethod = LinkMovementMethod.getInstance()
                            textView.highlightColor = 0
                        }
                    } else if (textView != null) {
                        textView.setOnClickListener(View.OnClickListener { view: View? ->
                            if (skinViewHolder.context is BaseActivity) {
                                DataReportUtils.reportEvent("setting_calendars_feedback_click")
                                ShareFeedbackUtils.sendFeedback(skinViewHolder.context as Activity, "CalTask")
                            }
                        })
                    }
                } catch (e: Exception) {
                    // On any failure the exception is reported and the whole view still opens
                    // feedback.
                    DataReportUtils.reportException(e)
                    if (textView != null) {
                        textView.setOnClickListener(View.OnClickListener { view: View? ->
                            if (skinViewHolder.context is BaseActivity) {
                                DataReportUtils.reportEvent("setting_calendars_feedback_click")
                                ShareFeedbackUtils.sendFeedback(skinViewHolder.context as Activity, "CalTask")
                            }
                        })
                    }
                }
            }
        }
        // Item clicks are bound for every row type, after its content.
        bindItemClick(skinViewHolder, item, position)
    }

    /**
     * Holds the holder so the context is read at click time.
     */
    private class FeedbackLinkSpan(private val skinViewHolder: SkinViewHolder) : ClickableSpan() {
        override fun onClick(view: View) {
            // Feedback opens only from a BaseActivity context.
            if (skinViewHolder.context is BaseActivity) {
                DataReportUtils.reportEvent("setting_calendars_feedback_click")
                ShareFeedbackUtils.sendFeedback(skinViewHolder.context as Activity, "CalTask")
            }
        }
    }

    companion object {
        val CREATE_EVENT_KEY: String = "data_create_event"
        val CREATE_TASK_KEY: String = "data_create_task"

        val HOLIDAY_REGIONAL_KEY: String = "data_holiday_regional"
        val HOLIDAY_RELIGIOUS_KEY: String = "data_holiday_religious"
        val HOLIDAY_SCHOOL_KEY: String = "data_holiday_school"

        val FEEDBACK_KEY: String = "feedback"

        /**
         * Steps in order: report the toggle, save it, post message 10004, refresh the activity
         * list, refresh the groups, then reschedule reminders. The item must be an ItemSpec with a
         * non-null label.
         */
        @JvmStatic
        fun onCalendarSwitchChanged(item: Any?, skinViewHolder: SkinViewHolder, compoundButton: CompoundButton, isChecked: Boolean) {
            if (isChecked) {
                DataReportUtils.reportEvent("setting_calendars_local_turnon")
            } else {
                DataReportUtils.reportEvent("setting_calendars_local_turnoff")
            }
            val itemSpec = item as ItemSpec
            // The preference is written first so the message, refreshes and rescheduling all see
            // the new state.
            SharedPrefUtils.setCalendarEnabled(itemSpec.label!!, isChecked)
            MessageBus.getDefault().post(EventMessage(10004))
            if (skinViewHolder.context is SettingCalendarsActivity) {
                (skinViewHolder.context as SettingCalendarsActivity).refreshCalendarList()
            }
            EventDataCenter.refreshGroups(itemSpec.items)
            AlarmReminderManager.rescheduleReminders()
        }
    }
}
