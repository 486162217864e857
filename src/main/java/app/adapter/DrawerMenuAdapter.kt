package app.adapter

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.calendar.model.DrawerItem
import app.promotion3.BasePromotion
import app.eventedit.ItemSpec
import app.recycler.HeaderFooterAdapter
import app.recycler.ViewHelperHolder
import app.reminder.EventMessage
import skin.SkinViewHolder
import app.toast.ToastUtils
import caldav.SkinManager
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.activity.MainActivity
import com.ralrazo.aurora.activity.SettingCalendarsActivity
import com.ralrazo.aurora.database.contact.data.ContactData
import com.ralrazo.aurora.database.event.EventManagerIcs
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.database.event.model.GroupInterface
import com.ralrazo.aurora.database.task.TaskManagerApp
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.FunctionAccessManager
import com.ralrazo.aurora.utils.SharedPrefUtils
import intent.DensityUtils
import org.greenrobot.eventbus.EventBus

class DrawerMenuAdapter : HeaderFooterAdapter() {

    private var layoutResId: Int = 0
    private var cachedState: ResumeContent? = null
    private var viewType = 1

    data class Filter(val color: String?, val checked: Boolean, val expanded: Boolean = false)
    data class ResumeContent(
        val viewType: Int,
        val configuration: Configuration,
        val skinId: String?,
        val showPro: Boolean,
        val redPoints: List<Int>,
        val filters: List<Filter>
    )

    private var calendarHolders = HashMap<ItemSpec, ViewHelperHolder>()
    private var groupHolders = HashMap<GroupInterface, ViewHelperHolder>()
    private var bfHolder: ViewHelperHolder? = null
    private var widgetHolder: ViewHelperHolder? = null

    private val handler = Handler(Looper.getMainLooper())
    private val filterStore = VisibilityTracker()
    private var pendingContext: Context? = null

    // Shows a toast summarizing the visibility changes collected since the last post
    private val refreshRunnable = Runnable {
        val ctx = pendingContext
        val summary = filterStore.summarize()
        if (ctx != null && summary != null) {
            val text = getSummaryText(ctx, summary)
            ToastUtils.show(ctx, text)
        }
        pendingContext = null
    }

    fun shouldShowRedPoint(type: Int): Boolean {
        return when (type) {
            16 -> FunctionAccessManager.isNoMenuFunctionActive()
            6 -> FunctionAccessManager.isFunctionAvailable("fun_menu_cal_mgr")
            17 -> FunctionAccessManager.isFunctionAvailable("fun_menu_birthday")
            10 -> FunctionAccessManager.isFunctionAvailable("fun_menu_widget") || FunctionAccessManager.isNewVersionPending("ver_widget")
            else -> false
        }
    }

    fun buildState(activity: MainActivity): ResumeContent {
        val hasRedDot = activity.isShowingRedPoints()
        val vType = viewType
        // The configuration is copied so a later change to the live resources object cannot make
        // the cached snapshot equal the new one.
        val config = Configuration(activity.resources.configuration)
        val skinEntry = SkinManager.getSkin().getCurrentSkinOrDefault()
        val skinId = skinEntry?.skinId
        val showPro = SkinHelper.applyRemoteFlagLimit(true)
        // Red dots count only when the activity shows them at all; otherwise the list is empty.
        val redPoints = (items as List<DrawerItem>).mapNotNull { item ->
            item.type().takeIf { hasRedDot && shouldShowRedPoint(item.type()) }
        }
        val filters = (items as List<DrawerItem>).mapNotNull { item ->
            when (item.type()) {
                // Filter entries mirror the checkbox color and checked state per row, so a change
                // in either invalidates the cache.
                9 -> Filter(TaskManagerApp.getTaskGroup(null).colorHex, SharedPrefUtils.isTaskChecked())
                22 -> Filter(null, SharedPrefUtils.isAccountChecked())
                7 -> {
                    val spec = item.spec()
                    // A spec's checkbox is checked only when every group in it is visible; its
                    // color comes from the first group.
                    if (spec != null) {
                        Filter(EventRepository.getGroupColorHex(spec.items.first()), spec.items.all { it.isGroupVisible() }, SharedPrefUtils.isExpanded(spec))
                    } else null
                }
                8 -> {
                    val g = item.group()
                    g?.let { Filter(EventRepository.getGroupColorHex(it), it.isGroupVisible()) }
                }
                else -> null
            }
        }
        return ResumeContent(vType, config, skinId, showPro, redPoints, filters)
    }

    fun applyFilters(context: Context, filters: Map<String, Boolean>, newVisible: Boolean) {
        // An empty map means nothing changed, so no toast is scheduled.
        if (filters.isEmpty()) {
            return
        }
        for ((key, visible) in filters) {
            filterStore.recordChange(key, visible, newVisible)
        }
        scheduleToast(context)
    }

    fun refreshState(activity: MainActivity?, invalidate: Boolean = false) {
        // No state is built when there is no activity or when a custom layout is set for type 21;
        // a null state never matches the cache, so the list is always rebuilt in that case.
        val newState = if (activity == null || layoutResId != 0) {
            null
        } else {
            // A RuntimeException while reading preferences or repositories is treated as "no
            // state", which forces a rebuild instead of crashing.
            try {
                buildState(activity)
            } catch (_: RuntimeException) {
                null
            }
        }
        // Skip the rebuild when nothing shown in the drawer has changed
        if (invalidate && newState != null && newState == cachedState) {
            return
        }
        clearCache()
        cachedState = newState
    }

    /**
     * Repeated changes within 800 ms cancel the earlier post, so a burst of toggles yields one
     * toast with a combined summary; the last context passed is the one used.
     */
    fun scheduleToast(context: Context) {
        pendingContext = context
        handler.removeCallbacks(refreshRunnable)
        handler.postDelayed(refreshRunnable, 800)
    }

    fun getSummaryText(context: Context, summary: VisibilitySummary): String {
        val resources = context.resources
        return when (summary) {
            VisibilitySummary.Hidden -> context.getString(R.string.drawer_calendar_events_hidden)
            VisibilitySummary.Visible -> context.getString(R.string.drawer_calendar_events_visible)
            is VisibilitySummary.HiddenCount -> resources.getQuantityString(R.plurals.drawer_calendar_events_hidden_count, summary.count, summary.count)
            is VisibilitySummary.VisibleCount -> resources.getQuantityString(R.plurals.drawer_calendar_events_visible_count, summary.count, summary.count)
            is VisibilitySummary.Mixed -> {
                val hiddenText = resources.getQuantityString(R.plurals.drawer_calendars_hidden_summary, summary.hiddenCount, summary.hiddenCount)
                val visibleText = resources.getQuantityString(R.plurals.drawer_calendars_visible_summary, summary.visibleCount, summary.visibleCount)
                context.getString(R.string.drawer_calendars_visibility_summary, hiddenText, visibleText)
            }
        }
    }

    fun clearCache() {
        cachedState = null
        calendarHolders.clear()
        groupHolders.clear()
        notifyDataSetChanged()
    }

    fun getBfHolder(): ViewHelperHolder? = bfHolder

    override fun getLayoutRes(contentViewType: Int): Int {
        return when (contentViewType) {
            7, 9, 22 -> R.layout.drawer_item_account

            8 -> R.layout.drawer_item_group

            17, 10, 16, 20, 24, 19 -> R.layout.drawer_item_menu_notint

            6 -> R.layout.drawer_item_account_management

            in Int.MIN_VALUE..0 -> R.layout.drawer_item_line
            // Type 21 uses the layout supplied through setLayoutResId; with the default of 0 no
            // layout is set.
            21 -> layoutResId
            23 -> R.layout.drawer_item_menu_more_calendar
            else -> R.layout.drawer_item_menu
        }
    }

    override fun getContentViewType(position: Int): Int {
        return (getItem(position) as DrawerItem).type()
    }

    /**
     * Cached holder references are dropped on recycle so later rebinds never touch a holder now
     * showing another item; the checkbox listener is removed so it cannot fire for the old item.
     */
    override fun recycleHolder(holder: ViewHelperHolder) {
        super.recycleHolder(holder)
        if (holder == bfHolder) {
            bfHolder = null
        }
        if (holder == widgetHolder) {
            widgetHolder = null
        }
        // Removing through values drops the entry whose value is this holder.
        calendarHolders.values.remove(holder)
        groupHolders.values.remove(holder)
        holder.setOnCheckedChangeListenerAt(R.id.drawer_item_checkbox, null)
    }

    fun getWidgetHolder(): ViewHelperHolder? = widgetHolder

    fun setLayoutResId(layoutResId: Int) {
        this.layoutResId = layoutResId
    }

    fun updateViewType(type: Int, notifyChanged: Boolean = true) {
        // Negative types are ignored, and setting the same type does nothing.
        if (type >= 0 && viewType != type) {
            viewType = type
            if (notifyChanged) {
                // The snapshot is cleared because it records the view type.
                cachedState = null
                notifyDataSetChanged()
            }
        }
    }

    override fun onViewRecycled(holder: ViewHelperHolder) {
        recycleHolder(holder)
    }

    override fun bindContent(holder: ViewHelperHolder, position: Int) {
        val item = getItem(position) as DrawerItem
        when (getContentViewType(position)) {
            21 -> {
                bindItemClick(holder, item, position)
                bfHolder = holder
                item.promotion()?.let { slot ->
                    val promoInfo = slot.data
                    val context = slot.context
                    // Once the promotion is completed only the promo text shows; before that the
                    // title and description are shown.
                    if ((context as? BasePromotion)?.isFinished == true) {
                        holder.setTextResAt(R.id.bf_drawer_title, promoInfo.button)
                    } else {
                        holder.setTextResAt(R.id.bf_drawer_title, promoInfo.hello)
                        holder.setTextResLeaveVisibilityAt(R.id.bf_drawer_desc, promoInfo.button)
                    }
                    (holder.findView(R.id.bf_drawer_arrow) as ImageView?)?.apply {
                        // The arrow is mirrored in right-to-left layouts so it points along the
                        // reading direction.
                        if (DensityUtils.isRtl(this)) {
                            scaleX = -1f
                        }
                    }
                }
            }

            else -> {
                holder.setTextResOrGoneAt(R.id.drawer_item_title, item.titleRes(), item.title())
                holder.setVisibleAt(R.id.drawer_item_pro, SkinHelper.applyRemoteFlagLimit(item.isPro()))
                holder.setImageResourceAt(R.id.drawer_item_icon, item.iconRes())
                bindItemClick(holder, item, position)
                val activity = holder.context
                // Red dots need a MainActivity that is currently showing them and a type with a
                // pending dot.
                val shouldShow = activity is MainActivity && activity.isShowingRedPoints() && shouldShowRedPoint(item.type())
                if (item.type() == 10) {
                    widgetHolder = holder
                }
                holder.setVisibleAt(R.id.drawer_item_point, shouldShow)
                if (shouldShow && item.type() == 17) {
                    DataReportUtils.logEvent("menu_birthday_reddot_show")
                }
                when (item.type()) {
                    22 -> {
                        bindCover(holder, item.type())
                        holder.setVisibleAt(R.id.drawer_item_arrow, false)
                        SkinViewHolder.tintCheckBox(holder, R.id.drawer_item_checkbox, ContactData.getContactGroupColor())
                        // The listener is cleared before setting the checked state so restoring
                        // the saved value does not fire the old listener and write preferences or
                        // post an event.
                        holder.setOnCheckedChangeListenerAt(R.id.drawer_item_checkbox, null)
                        holder.setCheckedAt(R.id.drawer_item_checkbox, SharedPrefUtils.isAccountChecked())
                        holder.setOnCheckedChangeListenerAt(R.id.drawer_item_checkbox) { _, isChecked ->
                            SharedPrefUtils.setAccountChecked(isChecked)
                            EventBus.getDefault().post(EventMessage(10004))
                        }
                    }

                    6 -> {
                        holder.setVisibleAt(R.id.drawer_item_arrow, true)
                        holder.setClickListenerAt(R.id.drawer_item_arrow) { v ->
                            DataReportUtils.logClick("menu_calendars_mag_click")
                            // The "with dot" event is logged before the dot is cleared, since
                            // clearing it would make the check false.
                            if (FunctionAccessManager.isFunctionAvailable("fun_menu_cal_mgr")) {
                                DataReportUtils.logEvent("setting_calendars_click_withdot")
                            }
                            FunctionAccessManager.markFunctionUsed("fun_menu_cal_mgr")
                            holder.setVisibleAt(R.id.drawer_item_point, false)
                            holder.context.startActivity(Intent(holder.context, SettingCalendarsActivity::class.java))
                        }
                    }

                    7 -> {
                        bindCover(holder, item.type())
                        item.spec()?.let { spec ->
                            holder.setScaleYAt(R.id.drawer_item_arrow, if (SharedPrefUtils.isExpanded(spec)) -1f else 1f)
                            SkinViewHolder.tintCheckBox(holder, R.id.drawer_item_checkbox, EventRepository.getGroupColorHex(spec.items[0]))
                            holder.setOnCheckedChangeListenerAt(R.id.drawer_item_checkbox, null)
                            holder.setCheckedAt(R.id.drawer_item_checkbox, spec.items.all { it.isGroupVisible() })
                            holder.setOnCheckedChangeListenerAt(R.id.drawer_item_checkbox) { _, isChecked ->
                                val groupList = if (spec.columns == 1) {
                                    ArrayList(spec.items + EventManagerIcs.getAllGroups(false))
                                } else {
                                    spec.items
                                }
                                // Visibility is captured before setGroupsVisible so the toast can
                                // compare each group's old state with the new one; putIfAbsent
                                // keeps the first value when a group appears twice, as can happen
                                // when the extra groups are appended for a single-column spec.
                                val previousState = LinkedHashMap<String, Boolean>()
                                for (group in groupList) {
                                    previousState.putIfAbsent(GroupKeys.groupKey(group), group.isGroupVisible())
                                }
                                EventRepository.setGroupsVisible(holder.context, groupList, isChecked, false)
                                // Child group rows still on screen are rebound so their checkboxes
                                // match the new visibility without a full list refresh.
                                for (group in groupList) {
                                    groupHolders[group]?.let { groupHolder ->
                                        bindGroupFilter(groupHolder, spec, group)
                                    }
                                }
                                applyFilters(holder.context, previousState, isChecked)
                                DataReportUtils.logClickWithParam("menu_calendar_filter_click", "detail", EventRepository.getAccountTypeSuffix(spec))
                                if (isChecked) {
                                    DataReportUtils.logEvent("menu_calendar_filter_click_on")
                                } else {
                                    DataReportUtils.logEvent("menu_calendar_filter_click_off")
                                }
                            }
                            calendarHolders[spec] = holder
                        }
                    }

                    8 -> {
                        item.group()?.let { group ->
                            bindGroupFilter(holder, item.spec(), group)
                            groupHolders[group] = holder
                        }
                    }

                    9 -> {
                        bindCover(holder, item.type())
                        holder.setVisibleAt(R.id.drawer_item_arrow, false)
                        SkinViewHolder.tintCheckBox(holder, R.id.drawer_item_checkbox, TaskManagerApp.getTaskGroup(null).colorHex)
                        holder.setOnCheckedChangeListenerAt(R.id.drawer_item_checkbox, null)
                        holder.setCheckedAt(R.id.drawer_item_checkbox, SharedPrefUtils.isTaskChecked())
                        holder.setOnCheckedChangeListenerAt(R.id.drawer_item_checkbox) { _, isChecked ->
                            val previousState = SharedPrefUtils.isTaskChecked()
                            SharedPrefUtils.setTaskChecked(isChecked)
                            DataReportUtils.logClick("menu_calendar_filter_click_task")
                            applyFilters(holder.context, mapOf(PARAM_TASK to previousState), isChecked)
                            EventBus.getDefault().post(EventMessage(10004))
                        }
                    }
                }
                // The selection mark depends on the current viewType, so changing it requires a
                // rebind.
                holder.setVisibleAt(R.id.drawer_item_select, item.isSelected(viewType))
            }
        }
    }

    override fun createHeaderView(context: Context, parent: ViewGroup): View? = null

    override fun createFooterView(context: Context, parent: ViewGroup): View {
        val view = View(context)
        val height = DensityUtils.dp(24)
        var layoutParams = view.layoutParams
        // A fresh View has no layout params, so a match-parent width and 24 dp height are normally
        // created here.
        if (layoutParams != null) {
            view.layoutParams.height = height
        } else {
            layoutParams = ViewGroup.LayoutParams(-1, height)
        }
        view.layoutParams = layoutParams
        return view
    }

    fun bindCover(holder: ViewHelperHolder, contentType: Int) {
        // Tapping the cover forwards the click to the view whose id GroupKeys maps for this type,
        // if any.
        holder.setClickListenerAt(R.id.drawer_item_cover) {
            GroupKeys.getIconResId(contentType)?.let { iconRes ->
                holder.clickAt(iconRes)
            }
        }
    }

    fun bindGroupFilter(holder: ViewHelperHolder, parentItem: ItemSpec?, group: GroupInterface) {
        // Tapping anywhere on the group row toggles its checkbox.
        holder.setClickListenerAt(R.id.drawer_item_cover) {
            holder.clickAt(R.id.drawer_item_checkbox)
        }
        SkinViewHolder.tintCheckBox(holder, R.id.drawer_item_checkbox, EventRepository.getGroupColorHex(group))
        holder.setOnCheckedChangeListenerAt(R.id.drawer_item_checkbox, null)
        holder.setCheckedAt(R.id.drawer_item_checkbox, group.isGroupVisible())
        holder.setOnCheckedChangeListenerAt(R.id.drawer_item_checkbox) { _, isChecked ->
            val currentVisibility = group.isGroupVisible()
            EventRepository.setGroupsVisible(holder.context, arrayListOf(group), isChecked, false)
            // After one group changes, the parent account row is rebound so its checkbox reflects
            // whether all of its groups are now visible.
            parentItem?.let { p ->
                calendarHolders[p]?.let { calendarHolder ->
                    bindAccountFilter(calendarHolder, p)
                }
            }
            // The state before the change is recorded so the delayed toast can summarize the net
            // effect.
            filterStore.recordChange(GroupKeys.groupKey(group), currentVisibility, isChecked)
            scheduleToast(holder.context)
            DataReportUtils.logClickWithParam("menu_calendar_filter_click", "detail", EventRepository.getAccountTypeSuffix(parentItem))
            if (isChecked) {
                DataReportUtils.logEvent("menu_calendar_filter_click_on")
            } else {
                DataReportUtils.logEvent("menu_calendar_filter_click_off")
            }
        }
    }

    fun bindAccountFilter(holder: ViewHelperHolder, item: ItemSpec) {
        SkinViewHolder.tintCheckBox(holder, R.id.drawer_item_checkbox, EventRepository.getGroupColorHex(item.items[0]))
        holder.setOnCheckedChangeListenerAt(R.id.drawer_item_checkbox, null)
        holder.setCheckedAt(R.id.drawer_item_checkbox, item.items.all { it.isGroupVisible() })
        // This repeats the account checkbox listener from bindContent, so rebinding from a child
        // row behaves the same as the first bind.
        holder.setOnCheckedChangeListenerAt(R.id.drawer_item_checkbox) { _, isChecked ->
            val groupList = if (item.columns == 1) {
                ArrayList(item.items + EventManagerIcs.getAllGroups(false))
            } else {
                item.items
            }
            val previousState = LinkedHashMap<String, Boolean>()
            for (group in groupList) {
                previousState.putIfAbsent(GroupKeys.groupKey(group), group.isGroupVisible())
            }
            EventRepository.setGroupsVisible(holder.context, groupList, isChecked, false)
            for (group in groupList) {
                groupHolders[group]?.let { groupHolder ->
                    bindGroupFilter(groupHolder, item, group)
                }
            }
            applyFilters(holder.context, previousState, isChecked)
            DataReportUtils.logClickWithParam("menu_calendar_filter_click", "detail", EventRepository.getAccountTypeSuffix(item))
            if (isChecked) {
                DataReportUtils.logEvent("menu_calendar_filter_click_on")
            } else {
                DataReportUtils.logEvent("menu_calendar_filter_click_off")
            }
        }
    }

    companion object {
        private const val PARAM_TASK = "task"
    }
}
