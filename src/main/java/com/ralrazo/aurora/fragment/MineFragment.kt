package com.ralrazo.aurora.fragment

import android.content.res.Configuration
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.get
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.promotion.base.PromotionName
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.activity.BirthdayListActivity
import com.ralrazo.aurora.activity.SettingMainActivity
import com.ralrazo.aurora.calendarview.CalendarWeekUtils
import com.ralrazo.aurora.compose.activity.FeedBackEditActivity
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.event.EventManagerApp
import com.ralrazo.aurora.database.event.CalendarMonthUtils
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.memo.MemoManager
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.manager.CalendarColorManager
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.utils.PopupListHelper
import com.ralrazo.aurora.view.PieChartView
import app.calendar.model.DisplayConfig
import app.calendar.model.CategoryItem
import app.layout.MineConfigHandler
import app.calendar.date.CalendarPool
import date.getTodayMillis
import date.toDayEnd
import date.toDayKey
import date.toDayStart
import app.recycler.ViewHelperHolder
import app.diary.view.DiaryBindings
import app.promotion.PromotionManager
import app.toast.ToastUtils
import popup.FloatPopup
import intent.DensityUtils
import java.util.ArrayList
import java.util.Calendar
import java.util.Comparator
import java.util.LinkedHashMap

class MineFragment(private val fragmentLayoutId: Int = R.layout.fragment_mine) : BaseFragment() {

    override fun getLayoutId(): Int {
        return fragmentLayoutId
    }

    private var proCardView: View? = null
    private var promoCardView: View? = null

    private var recentBirthdays = ArrayList<EventBean>()

    private var countdownTv: TextView? = null
    private var promotionName: PromotionName? = null
    private var showPromotion: Boolean? = null

    /**
     * Created lazily on first use, so getAdapter and the configuration callbacks share one
     * instance.
     */
    private val updateCallBack by lazy { createAdapter() }

    private lateinit var summaryPopupItemList: List<DisplayConfig>

    private lateinit var eventPopupItemList: List<DisplayConfig>

    override fun initViews(rootView: View) {
        toolbarHolder?.run {
            setClickListenerForIds({ view ->
                val pro = BillingManager.isProUser
                DataReportUtils.reportEvent("mine_vip_banner_click")
                (activity as BaseActivity).startVipPage("mine") {
                    if (!pro && BillingManager.isProUser) {
                        ToastUtils.showResourceToast(activity, R.string.mine_congratulations_tip)
                    }
                    refreshVipCard()
                }
            }
                , R.id.mine_upgrade_not_purchased
                , R.id.mine_not_purchased_bg
                , R.id.mine_upgrade_pro
                , R.id.mine_pro_bg
            )

            setClickListenerAt(R.id.mine_summary_date_select) { summarySelectTv ->
                (summarySelectTv as TextView).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_up, 0)
                FloatPopup().apply {
                    PopupListHelper.showPopup(activity, this, summarySelectTv, dataList = summaryPopupItemList) { item, isMine ->
                        this.dismiss()
                        // Picking the entry that is already enabled only closes the popup;
                        // relabelling and refreshing happen only when the selection changes.
                        if (!summaryPopupItemList[isMine].isEnabled) {
                            summarySelectTv.text = DateFormatUtils.getLastNDaysLabel((item as DisplayConfig).index)
                            // Clears every flag and sets only the picked one, keeping exactly one
                            // entry enabled for refreshStats.
                            for ((index, config) in summaryPopupItemList.withIndex()) {
                                if (config.isEnabled) {
                                    config.isEnabled = false
                                }
                                if (index == isMine) {
                                    config.isEnabled = true
                                }
                            }
                            // Type 0 because the summary range also drives the memo count, so
                            // memos and events are both recounted.
                            refreshStats(0)
                        }
                    }
                    popupWindow.setOnDismissListener {
                        summarySelectTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_down, 0)
                    }
                }
            }

            setClickListenerAt(R.id.mine_pie_date_select) { pieSelectTv ->
                DataReportUtils.reportEvent("mine_table_more_click")

                (pieSelectTv as TextView).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_up, 0)
                FloatPopup().run {
                    PopupListHelper.showPopup(activity, this, pieSelectTv, dataList = eventPopupItemList) { item, position ->
                        this.dismiss()
                        if (!eventPopupItemList[position].isEnabled) {
                            pieSelectTv.text = DateFormatUtils.getLastNDaysLabel((item as DisplayConfig).index)
                            for ((index, config) in eventPopupItemList.withIndex()) {
                                if (config.isEnabled) {
                                    config.isEnabled = false
                                }
                                if (index == position) {
                                    config.isEnabled = true
                                }
                            }
                            // The pie range affects only event statistics, so memos are not
                            // recounted.
                            refreshStats(1)
                        }
                    }
                    popupWindow.setOnDismissListener {
                        pieSelectTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_down, 0)
                    }
                }
            }

            setClickListenerAt(R.id.toolbar_mine_setting) { view ->
                DataReportUtils.reportEvent("mine_setting_click")
                (activity as BaseActivity).launchActivity(SettingMainActivity::class.java) { builder ->
                    builder.putValue("from_fo", (activity as BaseActivity).getFromFo())
                }
            }

            setClickListenerAt(R.id.toolbar_mine_feedback) { view ->
                (activity as BaseActivity).launchActivity(FeedBackEditActivity::class.java) { builder ->
                    builder.putString("view_type", "mine")
                }
            }

            setClickListenerAt(R.id.mine_birthday_more) { view ->
                (activity as BaseActivity).launchActivity(BirthdayListActivity::class.java) { builder ->
                    builder.putValue("from_fo", (activity as BaseActivity).getFromFo())
                }
            }
        }

        // Index is the day count of the range; 0 means all time and is the initial selection.
        summaryPopupItemList = mutableListOf(
            DisplayConfig(7, label = DateFormatUtils.getLastNDaysLabel(7), isEnabled = false),
            DisplayConfig(30, label = DateFormatUtils.getLastNDaysLabel(30), isEnabled = false),
            DisplayConfig(90, label = DateFormatUtils.getLastNDaysLabel(90), isEnabled = false),
            DisplayConfig(0, label = DateFormatUtils.getLastNDaysLabel(0), isEnabled = true),
        )

        eventPopupItemList = mutableListOf(
            DisplayConfig(7, label = DateFormatUtils.getLastNDaysLabel(7), isEnabled = false),
            DisplayConfig(30, label = DateFormatUtils.getLastNDaysLabel(30), isEnabled = false),
            DisplayConfig(90, label = DateFormatUtils.getLastNDaysLabel(90), isEnabled = false),
            DisplayConfig(0, label = DateFormatUtils.getLastNDaysLabel(0), isEnabled = true),
        )

        // Applies the current configuration once at setup; later changes arrive through
        // onConfigurationChanged.
        updateCallBack.onConfigChanged(resources.configuration)
    }

    override fun onReload() {
        refreshStats(0)
    }

    override fun onUpdate() {
        refreshStats(1)
    }

    override fun onFirstShow() {
        // The memos may have loaded (message 10004) before the tab existed: the first show counts both.
        refreshStats(0)
    }

    fun updatePromotionBanner(promotionName: PromotionName?, showPromotion: Boolean, countdownText: String?) {
        try {
            // showPromotion starts as null, so the first call always rebuilds the card; after that
            // it is rebuilt only when the name or the flag changes.
            if (this.promotionName != promotionName || this.showPromotion != showPromotion) {
                this.promotionName = promotionName
                this.showPromotion = showPromotion
                refreshVipCard()
            }
            // The countdown text is refreshed on every call, even when the card is not rebuilt.
            countdownTv?.visibility = if (showPromotion) View.VISIBLE else View.GONE
            if (showPromotion) {
                countdownTv?.text = countdownText
            }
        } catch (e: Exception) {
        }
    }

    override fun onSettingsChanged() {
        refreshStats(2)
    }

    fun updateRecentBirthdays(todayCode: Long) {
        val holder = toolbarHolder ?: return
        val container = holder.findView(R.id.mine_recent_birthday) as ViewGroup? ?: return
        val count = container.childCount

        for (idx in 0 until count) {
            val itemView = container.getChildAt(idx)
            // Reuses the ViewHelperHolder stored in the tag, otherwise wraps the view in a new
            // one.
            val itemHolder = itemView.getTag(R.id.text_recent_title) as? ViewHelperHolder ?: ViewHelperHolder(itemView)

            // The number of child slots fixes how many birthdays are shown; extra birthdays are
            // dropped and unused slots are hidden.
            if (idx < recentBirthdays.size) {
                itemHolder.itemView.visibility = View.VISIBLE
                val event = recentBirthdays[idx]
                itemHolder.setTextLeaveVisibilityAt(R.id.text_recent_title, event.title)
                DiaryBindings.bindDateText(itemHolder.findView(R.id.text_recent_time) as TextView, event.startTime.time)
                DiaryBindings.bindRelativeDay(itemHolder.findView(R.id.text_recent_num) as TextView, event.startTime, todayCode)
            } else {
                itemHolder.itemView.visibility = View.GONE
            }
        }
    }

    fun updateCategoryViews(categories: List<CategoryItem>) {
        val holder = toolbarHolder ?: return
        val container = holder.findView(R.id.mine_rv_category) as ViewGroup? ?: return
        val count = container.childCount

        for (idx in 0 until count) {
            val itemView = container.get(idx)
            val itemHolder = itemView.getTag(R.id.category_name) as? ViewHelperHolder ?: ViewHelperHolder(itemView)
            if (idx < categories.size) {
                itemHolder.itemView.visibility = View.VISIBLE
                val info = categories[idx]
                // Color.parseColor throws IllegalArgumentException on a malformed string, so every
                // category color must be a parseable color string.
                itemHolder.setImageTintColorAt(R.id.category_round, Color.parseColor(info.color))
                itemHolder.setTextLeaveVisibilityAt(R.id.category_name, info.name)
            } else {
                // INVISIBLE rather than GONE, so empty slots keep their space in the layout.
                itemHolder.itemView.visibility = View.INVISIBLE
            }
        }
    }

    // type 0 refreshes memos and events, 1 only events, 2 only memos
    fun refreshStats(type: Int) {
        // Exactly one entry in each popup list stays enabled; first() throws if none is, so both
        // lists must be built in initViews before this runs.
        val summaryItem = summaryPopupItemList.first { it.isEnabled }
        val tableItem = eventPopupItemList.first { it.isEnabled }

        val events = EventDataCenter.getToday().getDayIndex()
        // End of today, so events and memos created later today still fall inside the range.
        val nowTime = System.currentTimeMillis().toDayEnd()
        var dayCode = -1
        var monthCode = -1
        // 0L means no lower bound; otherwise the range starts at the start of the day returned by
        // getMillisDaysAgo(N).
        val summaryBegin = if (summaryItem.index == 0) 0L else DateFormatUtils.getMillisDaysAgo(summaryItem.index).toDayStart()

        if (type == 0 || type == 2) {
            val validMemos = MemoManager.getMemoList(false)
            // The all-time option counts every memo with no date check.
            val memoCount = if (summaryItem.index == 0) {
                validMemos.size
            } else {
                validMemos.count { it.createTime in summaryBegin..nowTime }
            }
            toolbarHolder?.setTextLeaveVisibilityAt(R.id.mine_total_memo_num, memoCount.toString())
        }
        if (type == 0 || type == 1) {
            val eventList = EventReminderHelper.getEventList(true)

            val tableBegin = if (tableItem.index == 0) 0L else DateFormatUtils.getMillisDaysAgo(tableItem.index).toDayStart()

            var totalRangeCount = 0

            val todayEvents = EventReminderHelper.getDayEvents(eventList)
            val todayCount = todayEvents.size

            val groupedMap = linkedMapOf<String, MutableList<EventBean>>()

            // One pass serves both popups: it counts events in the summary range and groups events
            // in the pie range by groupSyncId.
            eventList.forEach { eventItem ->
                if (summaryItem.index != 0) {
                    if (EventReminderHelper.isInRange(eventItem.startTime.time, eventItem.endTime.time, eventItem.allDay, summaryBegin, nowTime)) {
                        totalRangeCount++
                    }
                }
                if (tableItem.index != 0) {
                    if (EventReminderHelper.isInRange(eventItem.startTime.time, eventItem.endTime.time, eventItem.allDay, tableBegin, nowTime)) {
                        groupedMap.getOrPut(eventItem.groupSyncId) { mutableListOf() }.add(eventItem)
                    }
                } else {
                    groupedMap.getOrPut(eventItem.groupSyncId) { mutableListOf() }.add(eventItem)
                }
            }

            // For all time the loop counted nothing, so the whole list size is used instead.
            if (summaryItem.index == 0) {
                totalRangeCount = eventList.size
            }

            toolbarHolder?.setTextLeaveVisibilityAt(R.id.mine_total_event_num, totalRangeCount.toString())
            toolbarHolder?.setTextLeaveVisibilityAt(R.id.mine_today_event_num, todayCount.toString())

            // With the all-time option, dayCode and monthCode stay -1 and are passed to
            // getCalendarMap unchanged.
            if (summaryItem.index != 0) {
                CalendarPool.obtain().use { cal ->
                    val calendar = cal.getCalendar()
                    val year = calendar.get(Calendar.YEAR)
                    val month = calendar.get(Calendar.MONTH)
                    val date = calendar.get(Calendar.DATE)
                    // Calendar.MONTH is 0-based, so 1 is added for the day key.
                    dayCode = toDayKey(year, month + 1, date)
                    monthCode =
                        CalendarMonthUtils.getOffsetDayCode(year, month, date, (-(summaryItem.index - 1)))
                }
            }

            val dayMap = EventDataCenter.getCalendarMap(monthCode, dayCode, true)
            val dayCountMap = LinkedHashMap<Int, Int>()
            CalendarPool.obtain().use { cal ->
                val calendar = cal.getCalendar()
                dayMap.forEach { info ->
                    calendar.set(info.value.year, info.value.month - 1, info.value.day)
                    // DAY_OF_WEEK runs 1 (Sunday) to 7, so day is 0 to 6 with Sunday as 0,
                    // matching the index into getWeekdayNames().
                    val day = calendar.get(Calendar.DAY_OF_WEEK) - 1
                    val previousCount = dayCountMap[day] ?: 0
                    dayCountMap[day] = previousCount + info.value.schemes.size
                }
            }
            if (dayCountMap.isNotEmpty()) {
                // On a tie maxBy keeps the first maximum, and LinkedHashMap keeps insertion order,
                // so the weekday seen first in dayMap wins.
                val maxCountDay = dayCountMap.maxBy { it.value }
                val sb = StringBuilder().apply {
                    CalendarWeekUtils.getWeekdayNames()[maxCountDay.key]?.let { append("$it, ") }
                    // Strips the separator just appended, leaving the bare name, or an empty
                    // string when no name exists for that index.
                    if (endsWith(", ")) {
                        delete(length - 2, length)
                    }
                }
                toolbarHolder?.setTextLeaveVisibilityAt(R.id.mine_busiest_weekday_num, sb.toString())
            } else {
                toolbarHolder?.setTextResLeaveVisibilityAt(R.id.mine_busiest_weekday_num, R.string.mine_no_data)
            }

            val todayCode = getTodayMillis()
            val birthdayList = EventManagerApp.getUpcomingBirthdays(todayCode)
            // sortWith sorts birthdayList in place, earliest start time first.
            if (birthdayList.size > 1) {
                birthdayList.sortWith(EventStartTimeComparator())
            }
            toolbarHolder?.setVisibleAt(R.id.mine_recent_birthday_empty, birthdayList.isEmpty())

            // recentBirthdays must be refilled before updateRecentBirthdays reads it.
            recentBirthdays.clear()
            recentBirthdays.addAll(birthdayList)
            updateRecentBirthdays(todayCode)

            val categoryList = mutableListOf<CategoryItem>()
            toolbarHolder?.setVisibleAt(R.id.mine_pie_empty, groupedMap.isEmpty())
            if (groupedMap.isNotEmpty()) {
                toolbarHolder?.setAlphaAt(R.id.cl_pie_root, 1.0f)
                // Largest groups come first; the sort is stable, so equal sizes keep the order in
                // which events first hit each group.
                val sortedGroups = groupedMap.entries.sortedWith(GroupSizeComparator())
                var otherCategory: CategoryItem? = null
                sortedGroups.forEach { entry ->
                    if (categoryList.size < 5) {
                        val groupInfo = EventReminderHelper.getGroup(entry.key)
                        categoryList.add(CategoryItem(groupInfo?.groupName ?: "", entry.value.size, EventReminderHelper.getGroupColorHex(groupInfo)))
                    } else {
                        if (otherCategory != null) {
                            otherCategory?.count = (otherCategory?.count ?: 0) + entry.value.size
                        } else {
                            otherCategory = CategoryItem(getString(R.string.general_other), entry.value.size, "#666666")
                            categoryList.add(otherCategory!!)
                        }
                    }
                }
            } else {
                // ushr 24 takes the alpha byte of the ARGB skin color; a translucent card
                // background fades the empty pie to 0.3.
                val cardAlpha = SkinHelper.getColorAttrOrDefault(context, "mineCardBg", 0) ushr 24
                if (cardAlpha < 255) {
                    toolbarHolder?.setAlphaAt(R.id.cl_pie_root, 0.3f)
                } else {
                    toolbarHolder?.setAlphaAt(R.id.cl_pie_root, 1.0f)
                }
                val emptyGroups = EventManagerApp.getGroupList(false)
                if (emptyGroups.isNotEmpty()) {
                    // With no events, a placeholder pie is drawn from at most the first five
                    // groups.
                    val showCount = if (emptyGroups.size <= 5) emptyGroups.size else 5
                    val baseCount = 5 + 1
                    for (idx in 0 until showCount) {
                        // Weights fall from 6 by one per group, e.g. three groups give 6, 5 and 4,
                        // so the slices shrink in list order.
                        val weight = baseCount - idx
                        categoryList.add(CategoryItem(emptyGroups[idx].groupName, weight, EventReminderHelper.getGroupColorHex(emptyGroups[idx])))
                    }
                }
            }

            updateCategoryViews(categoryList)
            // Every count is at least 1, so categorySum is non-zero whenever the loop below runs;
            // an empty list skips the division.
            val categorySum = categoryList.sumOf { it.count }
            val colorList = ArrayList<PieChartView.PercentInfo>(categoryList.size)
            categoryList.forEach { info ->
                val displayColor = CalendarColorManager.getDisplayColor(EventReminderHelper.getColorInt(info.color))
                colorList.add(PieChartView.PercentInfo(info.count, info.count.toFloat() / categorySum, displayColor))
            }

            val pieView = toolbarHolder?.findView(R.id.mine_pie_chart_view) as PieChartView?
            pieView?.setPercentInfoList(colorList)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateCallBack.updateForConfig(newConfig)
    }

    override fun onResume() {
        super.onResume()
        refreshVipCard()
        refreshStats(0)
    }

    /**
     * Pro users see the purchased state; otherwise LOYAL2 hides the card, other promotions with
     * info show the promotion card, and TimerFirst or TimerSecond show the new-user pro card.
     */
    fun refreshVipCard() {
        val holder = toolbarHolder ?: return
        val cardContainer = holder.findView(R.id.mine_vip_active_layout) as FrameLayout?
        val isPro = BillingManager.isProUser
        if (isPro) {
            if (!BillingManager.isOtpPurchased) {
                holder.setVisibleAt(R.id.group_state_purchased, true)
                holder.setVisibleAt(R.id.group_state_not_purchased, false)

                holder.setVisible(cardContainer, false)
                holder.setTextResLeaveVisibilityAt(R.id.mine_pro_tip2, if (BillingManager.isAnnualSubActive) R.string.mine_yearly_plan else R.string.mine_monthly_plan)
                holder.setVisibleAt(R.id.mine_vip_active_layout, false)
                countdownTv = null
                return
            }
            holder.setVisibleAt(R.id.group_state_purchased, true)
            holder.setVisibleAt(R.id.group_state_not_purchased, false)

            holder.setVisible(cardContainer, false)
            holder.setTextResLeaveVisibilityAt(R.id.mine_pro_tip2, R.string.mine_permanent_plan)
            holder.setVisibleAt(R.id.mine_vip_active_layout, false)
            countdownTv = null
            return
        }
        holder.setVisibleAt(R.id.group_state_purchased, false)
        holder.setVisibleAt(R.id.group_state_not_purchased, true)

        val promoStrategy = PromotionManager.activePromotion
        val promoName = promoStrategy?.getPromotionName()
        if (promoName == PromotionName.LOYAL2) {
            holder.setVisibleAt(R.id.mine_vip_active_layout, false)
            countdownTv = null
            return
        }
        if (promoName != PromotionName.TimerFirst && promoName != PromotionName.TimerSecond) {
            holder.setVisibleAt(R.id.group_state_purchased, false)
            val promoInfo = promoStrategy?.context?.promotionInfo?.takeIf { it.minis != 0 }
            if (promoInfo != null) {
                holder.setVisibleAt(R.id.group_state_not_purchased, false)
                holder.setVisibleAt(R.id.mine_vip_active_layout, true)
                // The promotion card is inflated once and cached; later calls only update its
                // title and description, and the layout chosen at first inflation is kept.
                if (promoCardView == null) {
                    promoCardView = LayoutInflater.from(holder.context).inflate(promoInfo.minis, cardContainer, false)
                    promoCardView?.findViewById<TextView>(R.id.bf_mine_card_title)?.text = holder.context.getString(promoInfo.hello)
                    promoCardView?.findViewById<TextView>(R.id.bf_mine_card_desc)?.text = holder.context.getString(promoInfo.button)
                    holder.removeAllViewsAt(R.id.mine_vip_active_layout)
                    holder.addChildAt(R.id.mine_vip_active_layout, promoCardView)
                    // isPro is false on this path, so the toast marks a purchase made from this
                    // card.
                    holder.setClickListenerAt(R.id.mine_vip_active_layout) { view ->
                        (activity as BaseActivity).startVipPage("mine") {
                            if (!isPro && BillingManager.isProUser) {
                                ToastUtils.showResourceToast(activity, R.string.mine_congratulations_tip)
                            }
                            refreshVipCard()
                        }
                    }
                } else {
                    promoCardView?.findViewById<TextView>(R.id.bf_mine_card_title)?.text = holder.context.getString(promoInfo.hello)
                    promoCardView?.findViewById<TextView>(R.id.bf_mine_card_desc)?.text = holder.context.getString(promoInfo.button)
                }

                promoCardView?.run {
                    val arrowView = findViewById<View>(R.id.bf_mine_card_upgrade)
                    if (arrowView != null && DensityUtils.isRtl(arrowView)) {
                        // Mirrors the arrow for right-to-left layouts.
                        arrowView.scaleX = -1f
                    }
                }
                countdownTv = promoCardView?.findViewById(R.id.bf_mine_card_countdown)
                return
            }
            // Dropping the cached card makes the next promotion inflate a fresh view.
            promoCardView = null
            holder.setVisibleAt(R.id.group_state_not_purchased, true)
            holder.setVisibleAt(R.id.mine_vip_active_layout, false)
            countdownTv = null
            return
        }
        holder.setVisibleAt(R.id.group_state_purchased, false)
        holder.setVisibleAt(R.id.group_state_not_purchased, false)
        holder.setVisibleAt(R.id.mine_vip_active_layout, true)
        if (proCardView == null) {
            // Inflated once; later calls reuse the cached view and only look up the countdown
            // again.
            proCardView = LayoutInflater.from(holder.context).inflate(R.layout.pro_minecard_new_user, cardContainer, false)
            if (proCardView != null && DensityUtils.isRtl(proCardView)) {
                proCardView?.findViewById<ImageView>(R.id.pro_drawer_decoration)?.scaleX = -1f
                proCardView?.findViewById<View>(R.id.view_bg)?.scaleX = -1f
                proCardView?.findViewById<ImageView>(R.id.iv_ripple)?.scaleX = -1f
            }
            holder.removeAllViewsAt(R.id.mine_vip_active_layout)
            holder.addChild(cardContainer, proCardView)
            holder.setClickListener(cardContainer) {
                (activity as BaseActivity).startVipPage("mine") {
                    if (!isPro && BillingManager.isProUser) {
                        ToastUtils.showResourceToast(activity, R.string.mine_congratulations_tip)
                    }
                    refreshVipCard()
                }
            }
        }

        countdownTv = proCardView?.findViewById(R.id.bf_mine_card_countdown)
    }

    fun getAdapter(): MineConfigHandler {
        return updateCallBack
    }

    fun createAdapter(): MineConfigHandler = MineConfigHandler(this)

    /**
     * Orders groups by event count, largest first.
     */
    class GroupSizeComparator : Comparator<MutableMap.MutableEntry<String, MutableList<EventBean>>> {
        override fun compare(o1: MutableMap.MutableEntry<String, MutableList<EventBean>>, o2: MutableMap.MutableEntry<String, MutableList<EventBean>>): Int {
            return compareValues(o2.value.size, o1.value.size)
        }
    }

    /**
     * Orders events by start time, earliest first.
     */
    private class EventStartTimeComparator : Comparator<EventBean> {
        override fun compare(one: EventBean, two: EventBean): Int {
            return compareValues(one.startTime.time, two.startTime.time)
        }
    }
}
