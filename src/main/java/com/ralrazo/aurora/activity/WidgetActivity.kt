package com.ralrazo.aurora.activity

import app.adapter.QuickAddAdapter
import app.adapter.WidgetPreviewAdapter
import android.animation.Animator
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.format.DateUtils
import android.util.Size
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.RemoteViews
import android.widget.Toast
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.airbnb.lottie.LottieAnimationView
import com.lorberio.libbase.ui.view.RTLBubbleLayout
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.firebase.FoPatchLogger
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.utils.ConfigUtils
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.FunctionAccessManager
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.WidgetUtils
import com.ralrazo.aurora.widget.WidgetSettingInfoManager
import intent.DensityUtils
import app.autostart.DeviceUtils
import app.dialog.DialogHelper
import popup.FloatPopup
import quickadd.QuickAddItem
import quickadd.QuickAddManager
import app.recycler.ViewHelperHolder
import app.toast.ToastUtils
import widgetmodel.WidgetDisplayItem
import widgetmodel.WidgetInfo

class WidgetActivity : BaseActivity() {

    private var pinSupported = false
    private var pinRequested = false
    private var proResultPending = false
    private var awaitingPermissionReturn = false
    private var pendingWidget: WidgetInfo? = null
    private var pendingItem: WidgetDisplayItem? = null
    private var existingWidgetIds: Set<Int> = emptySet()
    private var isFromButtonClick = false
    private val floatPopup: FloatPopup by lazy { createPopupHelper() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_widget)
        pinSupported = WidgetUtils.isPinSupported(this)
        FoPatchLogger.log("widget")

        setupWidgetRows()
        setupQuickAdd()

        viewHolder?.apply {
            setClickListenerAt(R.id.toolbar_end) { _ ->
                DataReportUtils.logEvent("setting_widget_qa_click")
                launchClassWithCallback(QAListActivity::class.java) { builder ->
                    builder.putInt("qaListType", 1)
                }
            }
        }

        DataReportUtils.reportEvent("setting_widget_show")
        if (DeviceUtils.isXiaomi()) {
            DataReportUtils.logEvent("setting_widget_show_miui")
            if (DeviceUtils.checkMiuiOp(this, 10017)) {
                DataReportUtils.logEvent("setting_widget_show_miuipermit_ok")
            }
        } else {
            DataReportUtils.logEvent("setting_widget_show_nomiui")
        }

        // The red-point version is only synced when the activity is opened with the "redpoint"
        // extra set.
        if (intent.getBooleanExtra("redpoint", false)) {
            FunctionAccessManager.syncPointVersion("ver_widget")
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs when the user returns from the system pin prompt. All pending state is cleared
        // afterwards so a later resume does not report the same request twice.
        if (pinRequested && pendingWidget != null) {
            pendingWidget?.let { widget ->
                val afterIds = AppWidgetManager.getInstance(this)
                    .getAppWidgetIds(ComponentName(this, widget.className))
                    ?.toSet()
                    .orEmpty()
                // A widget id that did not exist before the pin request means the widget was added
                val isAdded = afterIds.any { it !in existingWidgetIds }
                if (isAdded) {
                    showAddSuccessDialog()
                } else {
                    showAddFailDialog()
                }
            }
            pinRequested = false
            pendingWidget = null
            pendingItem = null
            existingWidgetIds = emptySet()
        }

        // This is armed only by the guide dialog's settings button. It runs after the pin check
        // above, which it skips because pinRequested is still false. A successful re-request sets
        // pinRequested, so the outcome is reported on the following resume.
        if (awaitingPermissionReturn) {
            awaitingPermissionReturn = false
            if (DeviceUtils.checkMiuiOp(this, 10017)) {
                DataReportUtils.logEvent("setting_widget_add_miuipermit_2_ok")
                pendingWidget?.let { requestPinWidget(it) }
            } else {
                DataReportUtils.logEvent("setting_widget_add_miuipermit_2_deny")
                showAddFailDialog()
            }
        }

        // The pro page callback only records the choice, and the pin request is made here once the
        // activity is visible again. requestPinWidget repeats the permission and support checks.
        if (proResultPending) {
            pendingWidget?.let {
                requestPinWidget(it)
                proResultPending = false
            }
        }
    }

    private fun setupWidgetRows() {
        val widgetList = loadWidgetSettings()
        val smallW = DensityUtils.dpToPx(156)
        val smallH = DensityUtils.dpToPx(78)
        val calH = DensityUtils.dpToPx(217)
        val sq = DensityUtils.dpToPx(156)
        val previewGroups = WidgetSettingInfoManager.getInstance().buildPreviewGroups(widgetList)
        // The today and day rows share the 156×78 dp base, the overview row is 156×217 dp, and the
        // other rows are 156 dp square, each shrunk by computeItemSize on landscape tablets.
        setupWidgetRow(R.id.widget_today, previewGroups.dayGroup, computeItemSize(smallW, smallH, previewGroups.dayGroup.size))
        setupWidgetRow(R.id.widget_day, previewGroups.dayPlusGroup, computeItemSize(smallW, smallH, previewGroups.dayPlusGroup.size))
        setupWidgetRow(R.id.widget_calendar_overview, previewGroups.monthAgendaGroup, computeItemSize(sq, calH, previewGroups.monthAgendaGroup.size))
        setupWidgetRow(R.id.widget_calendar_week, previewGroups.weekGroup, computeItemSize(sq, sq, previewGroups.weekGroup.size))
        setupWidgetRow(R.id.widget_calendar_important, previewGroups.boardCountdownGroup, computeItemSize(sq, sq, previewGroups.boardCountdownGroup.size))
        setupWidgetRow(R.id.widget_calendar_task_note, previewGroups.taskMemoGroup, computeItemSize(sq, sq, previewGroups.taskMemoGroup.size))
    }

    private fun setupQuickAdd() {
        val quickSection = findViewById<View>(R.id.quick_add_section)!!
        if (!QuickAddManager.isQuickAddEnabled(this)) {
            quickSection.visibility = View.GONE
            return
        }
        quickSection.visibility = View.VISIBLE
        val quickRecycler = findViewById<RecyclerView>(R.id.quick_add_list)!!
        quickRecycler.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        val qaItemWidth = computeItemSize(DensityUtils.dpToPx(156), DensityUtils.dpToPx(156), QuickAddManager.getItems().size).width
        // A width equal to the 156 dp base is passed as null, so the adapter only gets a width
        // when the row had to shrink.
        val adapter = QuickAddAdapter(qaItemWidth.takeIf { it != DensityUtils.dpToPx(156) }) { item ->
            addQuickAddShortcut(item)
        }
        adapter.setItems(QuickAddManager.getItems())
        quickRecycler.adapter = adapter
    }

    /**
     * Provider info is attached only when pinning is supported, since
     * getInstalledProvidersForPackage also needs API 26. Entries with no installed provider keep
     * whatever providerInfo they had, and requestPinWidget treats a null one as a failure.
     */
    private fun loadWidgetSettings(): List<WidgetInfo> {
        val widgetList = WidgetSettingInfoManager.getInstance().getWidgetInfoList(this)
        // The map holds the same objects as the list, so setting providerInfo through it updates
        // the returned list. If two entries share a class name, only the last one is updated.
        val providerMap = widgetList.associateBy { it.className }
        if (pinSupported) {
            val installedProviders =
                AppWidgetManager.getInstance(this).getInstalledProvidersForPackage(packageName, null)
            installedProviders.forEach { provider ->
                val className = provider?.provider?.className ?: return@forEach
                providerMap[className]?.providerInfo = provider
            }
        }
        return widgetList
    }

    /**
     * Base sizes are used everywhere except landscape tablets. The zero-count check also avoids
     * dividing by zero. Example with 2 px per dp on a 1600 px wide screen and 8 items: (1600 - 32
     * - 8*16) / 8 = 180 px wide. That is below the 312 px base, so the height is 156 * 180 / 312 =
     * 90 px. With 4 items the width would be 376 px, capped to 312 px.
     */
    private fun computeItemSize(baseWidth: Int, baseHeight: Int, itemCount: Int): Size {
        if (!ConfigUtils.isTablet(resources.configuration)
            || !ConfigUtils.isLandscape(resources.configuration)
            || itemCount == 0
        ) {
            return Size(baseWidth, baseHeight)
        }
        val availableWidth = DensityUtils.screenWidth() - DensityUtils.dpToPx(16) - itemCount * DensityUtils.dpToPx(8)
        val itemWidth = (availableWidth / itemCount).coerceAtMost(baseWidth)
        return Size(itemWidth, (baseHeight * itemWidth / baseWidth.toFloat()).toInt())
    }

    private fun setupWidgetRow(recyclerId: Int, items: List<WidgetDisplayItem>, size: Size) {
        val recycler = findViewById<RecyclerView>(recyclerId)!!
        recycler.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recycler.isNestedScrollingEnabled = false
        val adapter = WidgetPreviewAdapter(size)
        adapter.setItems(items)
        recycler.adapter = adapter

        // The items in this adapter are assumed to be WidgetDisplayItem. Any other type would
        // throw at the cast.
        adapter.setItemClickListener { item, _ ->
            addWidget(item as WidgetDisplayItem)
        }
        adapter.addChildClickListener(R.id.widget_tip) { _, view, _ ->
            showPopupDateTip(view)
        }
    }

    /**
     * Called for a fresh pick and again from onResume after the pro page or the permission screen.
     * The skin and style are stored before the permission and support checks, so they are saved
     * even when no pin request is made.
     */
    private fun requestPinWidget(widget: WidgetInfo) {
        applySkinToSetting(widget)
        saveWidgetSetting(widget)
        if (DeviceUtils.isXiaomi() && !DeviceUtils.checkMiuiOp(this, 10017)) {
            showPermissionGuideDialog(widget)
            return
        }
        if (!pinSupported) {
            showAddFailDialog()
            return
        }
        val providerInfo = widget.providerInfo ?: run {
            showAddFailDialog()
            return
        }

        // The ids that exist before the request are kept so onResume can tell a newly added widget
        // apart from ones already on the home screen. This must run before requestPinAppWidget.
        val existing = AppWidgetManager.getInstance(this).getAppWidgetIds(ComponentName(this, widget.className))
        existingWidgetIds = existing?.toSet().orEmpty()
        val preview = RemoteViews(packageName, R.layout.widget_pin_preview).apply {
            setImageViewResource(R.id.widget_pin_preview_image, pendingItem?.topDisplayDrawableRes ?: widget.previewRes)
        }
        val options = Bundle().apply {
            putParcelable(AppWidgetManager.EXTRA_APPWIDGET_PREVIEW, preview)
        }

        // No success callback is passed, so the result is only seen by comparing widget ids in
        // onResume. requestPinAppWidget was added in API 26, which is what pinSupported stands for
        // here.
        AppWidgetManager.getInstance(this)
            .requestPinAppWidget(providerInfo.provider, options, null)
        // These are set only after the request is made, so the early returns above leave
        // pinRequested false and onResume does not report a pin result for them.
        pendingWidget = widget
        pinRequested = true
    }

    private fun saveWidgetSetting(widget: WidgetInfo) {
        // A pending item from a different widget type is ignored, so null style and skin are saved
        // instead of a stale pick.
        val selectedItem = pendingItem?.takeIf { it.widgetInfo.type == widget.type }
        WidgetSettingInfoManager.getInstance().savePendingSelection(
            widget.type,
            selectedItem?.widgetStyleId,
            selectedItem?.skinId,
        )
    }

    /**
     * skinId and widgetStyleId are kept mutually exclusive. When the item has both, the skin wins
     * and the style is cleared. An item with neither leaves the stored setting untouched.
     */
    private fun applySkinToSetting(widget: WidgetInfo) {
        val selectedItem = pendingItem?.takeIf { it.widgetInfo.type == widget.type }
        if (selectedItem == null || (selectedItem.skinId == null && selectedItem.widgetStyleId == null)) return
        WidgetSettingInfoManager.getInstance().let { manager ->
            val settingInfo = manager.getWidgetSettingInfo(widget.type)
            if (selectedItem.skinId != null) {
                settingInfo.skinId = selectedItem.skinId
                settingInfo.widgetStyleId = null
            } else {
                settingInfo.widgetStyleId = selectedItem.widgetStyleId
                settingInfo.skinId = null
            }
            manager.saveSettingInfo(settingInfo)
        }
    }

    private fun addWidget(item: WidgetDisplayItem) {
        val widget = item.widgetInfo
        // Stored first because requestPinWidget, saveWidgetSetting and applySkinToSetting all read
        // the selected item from this field.
        pendingItem = item
        if (DeviceUtils.isXiaomi()) {
            DataReportUtils.logEvent("setting_widget_add_miui")
            if (DeviceUtils.checkMiuiOp(this, 10017)) {
                DataReportUtils.logEvent("setting_widget_add_miuipermit_1_ok")
            } else {
                DataReportUtils.logEvent("setting_widget_add_miuipermit_1_deny")
            }
        } else {
            DataReportUtils.logEvent("setting_widget_add_nomiui")
        }

        val logBundle = Bundle().apply {
            putString("detail", SharedPrefUtils.getUserKey() + "_" + SharedPrefUtils.getVersionTag())
            putString(
                "user_action",
                buildReportKey(widget, if (isFromButtonClick) "add" else "thumbnail"),
            )
        }
        DataReportUtils.logBundleEvent("setting_widget_add_click_total", logBundle)
        if (SharedPrefUtils.isNewUserFlow()) {
            DataReportUtils.logBundleEvent("newu_setting_widget_add_click_total", logBundle)
        }
        // A non-empty skinId takes priority over widgetStyleId. If both are missing the event
        // detail ends in "null".
        val styleId = item.skinId.takeIf { !it.isNullOrEmpty() } ?: item.widgetStyleId
        // Types 7 and any unlisted type log no per-type detail event.
        when (widget.type) {
            0 -> {
                DataReportUtils.logDetailEvent("setting_widget_add_click_day", "detail", "setting_widget_add_click_day_$styleId")
            }

            1 -> {
                DataReportUtils.logDetailEvent("setting_widget_add_click_week", "detail", "setting_widget_add_click_week_$styleId")
            }

            2 -> {
                DataReportUtils.logDetailEvent("setting_widget_add_click_month", "detail", "setting_widget_add_click_month_$styleId")
            }

            4 -> {
                DataReportUtils.logDetailEvent("setting_widget_add_click_countdown", "detail", "setting_widget_add_click_countdown_$styleId")
            }

            3 -> {
                DataReportUtils.logDetailEvent("setting_widget_add_click_weekgrid", "detail", "setting_widget_add_click_weekgrid_$styleId")
            }

            5 -> {
                DataReportUtils.logDetailEvent("setting_widget_add_click_agenda", "detail", "setting_widget_add_click_agenda_$styleId")
            }

            6 -> {
                DataReportUtils.logDetailEvent("setting_widget_add_click_dayplus", "detail", "setting_widget_add_click_dayplus_$styleId")
            }

            8 -> {
                DataReportUtils.logDetailEvent("setting_widget_add_click_dayplus2", "detail", "setting_widget_add_click_dayplus2_$styleId")
            }

            9 -> {
                DataReportUtils.logDetailEvent("setting_widget_add_click_whatdate", "detail", "setting_widget_add_click_whatdate_$styleId")
            }

            10 -> {
                DataReportUtils.logDetailEvent("setting_widget_add_click_sinmemo", "detail", "setting_widget_add_click_sinmemo_$styleId")
            }

            11 -> {
                DataReportUtils.logDetailEvent("setting_widget_add_click_task", "detail", "setting_widget_add_click_task_$styleId")
            }

            12 -> {
                DataReportUtils.logDetailEvent("setting_widget_add_click_dayboard", "detail", "setting_widget_add_click_dayboard_$styleId")
            }

            13 -> {
                DataReportUtils.logDetailEvent("setting_widget_add_click_twoweek", "detail", "setting_widget_add_click_twoweek_$styleId")
            }
        }

        // Pro items for free users go through the pro page first; the pin request resumes in onResume
        if (item.isPro && !BillingManager.isProUser) {
            DataReportUtils.reportEvent("setting_widget_add_pro")
            // Cleared so the resume after the pro page does not run the pin-result check against a
            // widget that was never requested.
            pinRequested = false
            when (widget.type) {
                4 -> {
                    openProPage("widget_count") { result ->
                        if (BillingManager.isProUser) {
                            pendingWidget = widget
                            pendingItem = item
                            proResultPending = true
                        }
                    }
                }

                3 -> {
                    openProPage("widget_weekgrid") { result ->
                        if (BillingManager.isProUser) {
                            pendingWidget = widget
                            pendingItem = item
                            proResultPending = true
                        }
                    }
                }

                6 -> {
                    openProPage("widget_dayplus") { result ->
                        if (BillingManager.isProUser) {
                            pendingWidget = widget
                            pendingItem = item
                            proResultPending = true
                        }
                    }
                }

                7 -> {
                    openProPage("widget_monthplan") { result ->
                        if (BillingManager.isProUser) {
                            pendingWidget = widget
                            pendingItem = item
                            proResultPending = true
                        }
                    }
                }

                8 -> {
                    openProPage("widget_dayplus2") { result ->
                        if (BillingManager.isProUser) {
                            pendingWidget = widget
                            pendingItem = item
                            proResultPending = true
                        }
                    }
                }

                12 -> {
                    openProPage("widget_dayboard") { result ->
                        if (BillingManager.isProUser) {
                            pendingWidget = widget
                            pendingItem = item
                            proResultPending = true
                        }
                    }
                }

                else -> {
                    openProPage("widget_theme", buildReportKey(widget, "theme")) { result ->
                        if (BillingManager.isProUser) {
                            pendingWidget = widget
                            pendingItem = item
                            proResultPending = true
                        }
                    }
                }
            }
            return
        }
        requestPinWidget(widget)
    }

    private fun buildReportKey(widget: WidgetInfo, action: String): String {
        val prefix = when (widget.type) {
            0 -> "day_"
            1 -> "week_"
            4 -> "countdown_"
            5 -> "agenda_"
            3 -> "weekpro_"
            6 -> "dayplus_"
            8 -> "dayplus2_"
            9 -> "whatdate_"
            10 -> "singlememo_"
            11 -> "task_"
            12 -> "dayboard_"
            13 -> "twoweek_"
            else -> "month_"
        }
        return prefix + action
    }

    private fun addQuickAddShortcut(item: QuickAddItem) {
        val reportBundle = Bundle().apply {
            putString("detail", SharedPrefUtils.getUserKey() + "_" + SharedPrefUtils.getVersionTag())
        }
        DataReportUtils.logBundleEvent("setting_widget_add_click_total", reportBundle)
        if (SharedPrefUtils.isNewUserFlow()) {
            DataReportUtils.logBundleEvent("newu_setting_widget_add_click_total", reportBundle)
        }
        when (item.key) {
            "quick_add_event" -> DataReportUtils.logEvent("setting_widget_add_click_addevent")
            "quick_add_note" -> DataReportUtils.logEvent("setting_widget_add_click_addnote")
            "quick_add_task" -> DataReportUtils.logEvent("setting_widget_add_click_addtask")
        }
        QuickAddManager.onItemSelected(this, item)
    }

    private fun showAddSuccessDialog() {
        // Zero means no time has been stored yet, so only the first success sets it, to 24 hours
        // (86,400,000 ms) after now.
        if (SharedPrefUtils.getWidgetPopTime() == 0L) {
            SharedPrefUtils.setWidgetPopTime(System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS)
            SharedPrefUtils.setWidgetPopShown(true)
        }
        DataReportUtils.logEvent("setting_widget_scpop_show")
        DataReportUtils.reportEvent("setting_widget_add_success")
        if (DeviceUtils.isXiaomi()) {
            DataReportUtils.logEvent("setting_widget_add_success_miui")
        } else {
            DataReportUtils.logEvent("setting_widget_add_success_nomiui")
        }
        if (isFromButtonClick) {
            DataReportUtils.logEvent("setting_widget_add_success_button")
        } else {
            DataReportUtils.logEvent("setting_widget_add_success_thumbnail")
        }
        DialogUtils.builder(this)
            .setLayoutRes(R.layout.dialog_widget_quick_guide)
            .setTitleRes(R.string.dialog_add_widget_success_title)
            .setMessageRes(R.string.dialog_add_widget_success_body)
            .setConfirmId(R.id.dialog_confirm)
            .setPositiveText(R.string.general_got_it)
            .setCancelable(false)
            .setDialogListener(object : DialogHelper.DialogListener() {

                override fun onCreated(
                    alertDialog: AppCompatDialog,
                    baseViewHolder: ViewHelperHolder
                ) {
                    super.onCreated(alertDialog, baseViewHolder)
                }

                override fun onButtonClick(
                    alertDialog: AppCompatDialog,
                    baseViewHolder: ViewHelperHolder,
                    buttonId: Int
                ) {
                    DataReportUtils.logEvent("setting_widget_scpop_gotit_click")
                }
            })
            .show()
    }

    private fun showAddFailDialog() {
        DataReportUtils.logEvent("setting_widget_failpop_show")
        DataReportUtils.logEventWithDetail("setting_widget_add_fail", "detail", "${Build.BRAND}-${Build.MODEL}")
        if (DeviceUtils.isXiaomi()) {
            DataReportUtils.logEvent("setting_widget_fail_miui")
        } else {
            DataReportUtils.logEvent("setting_widget_fail_nomiui")
        }
        DialogUtils.builder(this)
            .setLayoutRes(R.layout.dialog_widget_add_from_home_screen)
            .setTitleRes(R.string.dialog_add_widget_title)
            .setConfirmId(R.id.dialog_confirm)
            .setCancelable(false)
            .setPositiveText(R.string.general_got_it)
            .setDialogListener(object : DialogHelper.DialogListener() {

                override fun onCreated(
                    alertDialog: AppCompatDialog,
                    baseViewHolder: ViewHelperHolder
                ) {
                    super.onCreated(alertDialog, baseViewHolder)
                }

                override fun onButtonClick(
                    alertDialog: AppCompatDialog,
                    baseViewHolder: ViewHelperHolder,
                    buttonId: Int
                ) {
                    DataReportUtils.logEvent("setting_widget_failpop_gotit_click")
                }
            })
            .show()
    }

    private fun showPopupDateTip(view: View) {
        getPopupHelper()
            .create(this, R.layout.popwindow_widget_date_tip)
            .anchorTo(view)
            .gravity(Gravity.TOP)
            .offsetX(-100001)
            .offsetY(-100000)
            .marginX(-DensityUtils.dpToPx(18))
            .marginY(DensityUtils.dpToPx(64))
            .onContentCreated { popContent ->
                setupPopupTip(popContent)
            }
            .setOutsideTouchable(true)
            .show()
    }

    private fun setupPopupTip(popContent: View?) {
        if (popContent != null) {
            popContent.findViewById<RTLBubbleLayout>(R.id.main_pet_bubble)?.setBubbleBg(
                SkinHelper.getSkinColor(
                    this,
                    "dialog"
                )
            )
        }
        // Taps on the popup body dismiss it through the same lazily created FloatPopup that showed
        // it.
        popContent?.setOnClickListener {
            getPopupHelper().dismiss()
        }
    }

    /**
     * One instance lives for the whole activity, so dismiss() in setupPopupTip acts on the popup
     * that showPopupDateTip opened.
     */
    private fun createPopupHelper(): FloatPopup = FloatPopup()

    private fun getPopupHelper(): FloatPopup = floatPopup

    private fun showPermissionGuideDialog(widget: WidgetInfo) {
        DataReportUtils.logEvent("setting_widget_add_miuipermitpop_show")
        val localeKey = ShareFeedbackUtils.getCurrentLocaleTag()
        // Only "pt", "it" and "de" have localized guide images, compared case-insensitively. Any
        // other locale falls back to English.
        val (guide1Res, guide2Res, guide3Res) = when {
            localeKey.equals("pt", true) -> {
                Triple(
                    R.drawable.permission_guide1_xm_pt,
                    R.drawable.permission_guide2_xm_pt,
                    R.drawable.permission_guide3_xm_pt
                )
            }

            localeKey.equals("it", true) -> {
                Triple(
                    R.drawable.permission_guide1_xm_it,
                    R.drawable.permission_guide2_xm_it,
                    R.drawable.permission_guide3_xm_it
                )
            }

            localeKey.equals("de", true) -> {
                Triple(
                    R.drawable.permission_guide1_xm_de,
                    R.drawable.permission_guide2_xm_de,
                    R.drawable.permission_guide3_xm_de
                )
            }

            else -> {
                Triple(
                    R.drawable.permission_guide1_xm_en,
                    R.drawable.permission_guide2_xm_en,
                    R.drawable.permission_guide3_xm_en
                )
            }
        }
        DialogUtils.newBottomSheetBuilder(this, R.id.cl_root)
            .setLayoutRes(R.layout.dialog_xm_screen_permission)
            .setGravity(Gravity.BOTTOM)
            .setCancelable(false)
            .setKeyListener { alertDialog, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    showAddFailDialog()
                    DataReportUtils.logEvent("setting_widget_add_miuipermitpop_back")
                    return@setKeyListener true
                }
                return@setKeyListener false
            }
            .setDialogListener(object : DialogHelper.DialogListener() {
                override fun onCreated(
                    alertDialog: AppCompatDialog,
                    baseViewHolder: ViewHelperHolder
                ) {
                    super.onCreated(alertDialog, baseViewHolder)
                    val guideImage: ImageView = baseViewHolder.findViewById(R.id.guide_lottie_anim_bg)
                    val animatorScale = Settings.System.getFloat(
                        this@WidgetActivity.contentResolver,
                        Settings.System.ANIMATOR_DURATION_SCALE, 1f
                    )
                    // A zero duration scale means the system has animations turned off. In that
                    // case a single static image is shown instead of the looping guide.
                    if (animatorScale > 0f) {
                        val guideAnim1: LottieAnimationView =
                            baseViewHolder.findViewById(R.id.guide_lottie_anim1)
                        val guideAnim2: LottieAnimationView =
                            baseViewHolder.findViewById(R.id.guide_lottie_anim2)
                        val guideAnim3: LottieAnimationView =
                            baseViewHolder.findViewById(R.id.guide_lottie_anim3)
                        guideImage.setImageResource(guide1Res)
                        guideAnim1.visibility = View.VISIBLE
                        // Each animation plays once, so its end callback is what moves the guide
                        // on to the next step.
                        guideAnim1.repeatCount = 0
                        guideAnim2.repeatCount = 0
                        guideAnim3.repeatCount = 0
                        guideAnim1.playAnimation()
                        guideAnim1.addAnimatorListener(
                            GuideAnimFirstListener(
                                guideImage,
                                guide2Res,
                                guideAnim1,
                                guideAnim2
                            )
                        )
                        guideAnim2.addAnimatorListener(
                            GuideAnimSecondListener(
                                guideImage,
                                guide3Res,
                                guideAnim3,
                                guideAnim2
                            )
                        )
                        guideAnim3.addAnimatorListener(
                            GuideAnimLoopListener(
                                guideImage,
                                guide1Res,
                                guideAnim1,
                                guideAnim3
                            )
                        )
                    } else {
                        // Always uses the English image, whatever localeKey picked.
                        guideImage.setImageResource(R.drawable.permission_guide2_xm_en)
                    }

                    // Closing the guide counts as a failed add.
                    baseViewHolder.setClickListenerAt(R.id.iv_guide_close) {
                        DataReportUtils.logEvent("setting_widget_add_miuipermitpop_close")
                        alertDialog.dismiss()
                        showAddFailDialog()
                    }
                    baseViewHolder.setClickListenerAt(R.id.guide_setting) {
                        DataReportUtils.logEvent("setting_widget_add_miuipermitpop_go")
                        alertDialog.dismiss()
                        ToastUtils.showToast(
                            this@WidgetActivity,
                            R.string.setting_permission_xm_home_screen_toast,
                            Toast.LENGTH_LONG
                        )
                        // Set before leaving for the permission screen so onResume can check the
                        // permission again and retry the pin for this widget.
                        pendingWidget = widget
                        awaitingPermissionReturn = true
                        DeviceUtils.openMiuiPermissionEditor(this@WidgetActivity)
                    }
                }

                override fun onButtonClick(
                    alertDialog: AppCompatDialog,
                    baseViewHolder: ViewHelperHolder,
                    buttonId: Int
                ) {
                }
            })
            .show()
    }

    /**
     * First step of the guide cycle 1 → 2 → 3 → 1. When animation 1 ends, the image switches to
     * guide 2, the current view is hidden and the next one is shown.
     */
    private class GuideAnimFirstListener(
        val view: ImageView, val resId: Int,
        val lottieCur: LottieAnimationView, val lottieNext: LottieAnimationView
    ) : Animator.AnimatorListener {

        override fun onAnimationStart(animation: Animator) {

        }

        override fun onAnimationEnd(animation: Animator) {
            view.setImageResource(resId)
            lottieCur.visibility = View.INVISIBLE
            lottieNext.visibility = View.VISIBLE
            lottieNext.playAnimation()
        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationRepeat(animation: Animator) {

        }
    }

    /**
     * Constructed with lottieCur as animation 3 and lottieNext as animation 2. When 2 ends, 3 is
     * shown, 2 is hidden and the image switches to guide 3.
     */
    private class GuideAnimSecondListener(
        val view: ImageView,
        val resId: Int,
        val lottieCur: LottieAnimationView, val lottieNext: LottieAnimationView
    ) : Animator.AnimatorListener {

        override fun onAnimationStart(animation: Animator) {

        }

        override fun onAnimationEnd(animation: Animator) {
            view.setImageResource(resId)
            lottieCur.visibility = View.VISIBLE
            lottieNext.visibility = View.INVISIBLE
            lottieCur.playAnimation()
        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationRepeat(animation: Animator) {

        }
    }

    /**
     * Closes the loop. When 3 ends, 1 is shown again, 3 is hidden and the image returns to guide
     * 1, so the guide repeats for as long as the dialog is open.
     */
    private class GuideAnimLoopListener(
        val view: ImageView,
        val resId: Int,
        val lottieCur: LottieAnimationView, val lottieNext: LottieAnimationView
    ) : Animator.AnimatorListener {

        override fun onAnimationStart(animation: Animator) {

        }

        override fun onAnimationEnd(animation: Animator) {
            view.setImageResource(resId)
            lottieCur.visibility = View.VISIBLE
            lottieNext.visibility = View.INVISIBLE
            lottieCur.playAnimation()
        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationRepeat(animation: Animator) {

        }
    }

}
