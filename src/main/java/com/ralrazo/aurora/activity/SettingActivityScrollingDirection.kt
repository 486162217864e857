package com.ralrazo.aurora.activity

import android.os.Bundle
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import app.reminder.EventMessage
import org.greenrobot.eventbus.EventBus
import app.calendar.model.SkinItem

class SettingActivityScrollingDirection : BaseSettingsActivity() {

    companion object {
    }

    override fun getTitleResId(): Int {
        return R.string.setting_scrolling_direction
    }

    override val isEnabled = true

    override fun buildSettingItems(): List<SkinItem> {
        // 0 means no direction stored yet; default to horizontal
        if (SharedPrefUtils.getMonthViewScrollDirection() == 0) {
            SharedPrefUtils.setMonthViewScrollDirection(1)
        }
        // This is read after the default above, so it is 1 or 2 unless another value was stored
        // earlier.
        val scrolling = SharedPrefUtils.getMonthViewScrollDirection()
        val weeks = SharedPrefUtils.getMonthViewWeeks()
        // If any other value is stored, neither direction row is marked as selected.
        val horizontal = scrolling == 1
        val vertical = scrolling == 2

        val settingInfoArray = mutableListOf<SkinItem.Builder>()
        settingInfoArray.add(createHeaderBuilder(R.string.setting_scrolling_direction_title, false))
        settingInfoArray.add(
            createItemBuilder("horizontalScroll")
                .withIconRes(7)
                .withSelected(horizontal)
                .withTitleRes(R.string.setting_scrolling_direction_horizontal)
        )
        settingInfoArray.add(
            createItemBuilder("verticalScroll")
                .withIconRes(7)
                .withSelected(vertical)
                .withTitleRes(R.string.setting_scrolling_direction_vertical)
        )
        // The weeks-to-display options exist only while vertical scrolling is stored; horizontal
        // shows just the two direction rows.
        if (vertical) {
            settingInfoArray.add(createHeaderBuilder(R.string.setting_weeks_to_display, false))
            settingInfoArray.add(
                createItemBuilder("weeks4")
                    .withIconRes(7)
                    .withSelected(weeks == 4)
                    .withContent(getString(R.string.general_n_weeks, 4))
            )
            settingInfoArray.add(
                createItemBuilder("weeks5")
                    .withIconRes(7)
                    .withSelected(weeks == 5)
                    .withContent(getString(R.string.general_n_weeks, 5))
            )
            settingInfoArray.add(
                createItemBuilder("weeks6")
                    .withIconRes(7)
                    .withSelected(weeks == 6)
                    .withContent(getString(R.string.general_n_weeks, 6))
            )
        }
        return settingInfoArray.map { it.build() }
    }

    fun canSelectOption(item: SkinItem, selected: Boolean): Boolean {
        return false
    }

    override fun onItemClick(item: SkinItem, index: Int) {
        val settingInfo = item
        when (settingInfo.key) {
            "weeks4" -> {
                // Only a change of weeks is saved and announced, so tapping the row that is
                // already selected posts no EventMessage.
                if (SharedPrefUtils.getMonthViewWeeks() != 4) {
                    SharedPrefUtils.setMonthViewWeeks(4)
                    EventBus.getDefault().post(EventMessage(10011))
                }
            }
            "weeks5" -> {
                if (SharedPrefUtils.getMonthViewWeeks() != 5) {
                    SharedPrefUtils.setMonthViewWeeks(5)
                    EventBus.getDefault().post(EventMessage(10011))
                }
            }
            "weeks6" -> {
                if (SharedPrefUtils.getMonthViewWeeks() != 6) {
                    SharedPrefUtils.setMonthViewWeeks(6)
                    EventBus.getDefault().post(EventMessage(10011))
                }
            }
            "verticalScroll" -> {
                // A direction change is logged, saved and posted only when it differs from the
                // stored value, and the log comes before the write.
                if (SharedPrefUtils.getMonthViewScrollDirection() != 2) {
                    DataReportUtils.logEvent("setting_monthview_scrolldir_pg_ver")
                    SharedPrefUtils.setMonthViewScrollDirection(2)
                    EventBus.getDefault().post(EventMessage(10010))
                }
            }
            "horizontalScroll" -> {
                if (SharedPrefUtils.getMonthViewScrollDirection() != 1) {
                    DataReportUtils.logEvent("setting_monthview_scrolldir_pg_hor")
                    SharedPrefUtils.setMonthViewScrollDirection(1)
                    EventBus.getDefault().post(EventMessage(10010))
                }
            }
        }
        // The list is rebuilt after every click, even when nothing changed, so the ticks follow
        // the stored values and the weeks section appears or disappears as the direction switches.
        refreshItems()
    }

    /**
     * Every selection check goes through canSelectOption, which always returns false here.
     */
    override fun canSelectItem(item: Any, selected: Boolean): Boolean {
        return canSelectOption(item as SkinItem, selected)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DataReportUtils.logEvent("setting_monthview_scrolldir_pg_show")
    }

    public override fun onDestroy() {
        val param = StringBuilder()
        param.append("setting_monthview_scrolldir_back_")
        // The logged detail is built from what is stored when the screen closes, e.g. vertical
        // with 5 weeks gives "setting_monthview_scrolldir_back_vertical_5w". Any direction other
        // than 2 is reported as horizontal.
        if (SharedPrefUtils.getMonthViewScrollDirection() == 2) {
            param.append("vertical")
            param.append("_").append(SharedPrefUtils.getMonthViewWeeks()).append("w")
        } else {
            param.append("horizontal")
        }
        DataReportUtils.logEventWithParams("setting_monthview_scrolldir_back", "detail", param.toString())
        // Logging runs before the superclass teardown.
        super.onDestroy()
    }
}
