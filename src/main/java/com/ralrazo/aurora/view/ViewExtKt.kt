package com.ralrazo.aurora.view

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Parcelable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.format.DateUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.RemoteViews
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.libbase.activity.ResultCallbackActivity
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.activity.ActivityNavigator
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.dialog.CopyDateDialogHelper
import com.ralrazo.aurora.exception.CustomException
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.helper.EventEditHelper
import com.ralrazo.aurora.helper.MultipleDateCopy
import com.ralrazo.aurora.helper.TaskDialogHelper
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.manager.CalendarColorManager
import com.ralrazo.aurora.manager.ImageLoader
import com.ralrazo.aurora.model.EventData
import com.ralrazo.aurora.utils.BitmapUtils
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.utils.DiaryBitmapUtils
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.showAtAnchor
import com.ralrazo.aurora.widget.WidgetSettingInfoManager
import intent.ColorUtils
import intent.DensityUtils
import intent.StringUtils
import app.calendar.date.CalendarDates
import kotlinx.coroutines.launch
import popup.FloatPopup
import skin.SkinViewHolder
import app.toast.ToastUtils
import app.recycler.ViewHelperHolder


// 记录上一次点击时间（所有节流点击共用）
private var lastClickTime = 0L

val EventData.hasReminder: Boolean
    get() = when (this) {
        is TaskBean -> hasReminder
        is EventBean -> hasReminder
        else -> false
    }

val EventData.isRepeatValid: Boolean
    get() = when (this) {
        is EventBean -> repeatValid
        is TaskBean -> repeat?.isValid == true
        else -> false
    }

val EventData.locationText: String
    get() = when (this) {
        is EventBean -> location
        else -> ""
    }

val EventData.hasAttachments: Boolean
    get() = this is EventBean && attachmentsNotEmpty

val EventData.descriptionText: String
    get() = when (this) {
        is EventBean -> descriptionSpan?.toString() ?: ""
        is TaskBean -> description
        else -> ""
    }

/**
 * dp 转 px
 */
fun Context.dp2px(dp: Int): Int {
    // Rounds half up for positive input. For example, 3 dp at density 2.75 gives 8.25 + 0.5 =
    // 8.75, which truncates to 8 px.
    return (dp * resources.displayMetrics.density + 0.5f).toInt()
}

/**
 * 计算内容alpha值
 *
 * @return 计算得到的alpha值（0-100）
 */
fun getContentAlpha(
    isCustomSkin: Boolean,
    enable: Boolean,
    skin: Int = SharedPrefUtils.getBgSkin()
) = when {
    // Enabled content is fully opaque on skin 1 or a custom skin and 70 otherwise. Disabled
    // content is 30 on skin 1 or a custom skin and 35 otherwise.
    enable -> when {
        skin == 1 -> 100
        isCustomSkin -> 100
        else -> 70
    }

    skin == 1 || isCustomSkin -> 30
    else -> 35
}

fun RemoteViews.setWidgetImageBitmap(
    viewId: Int,
    context: Context,
    radius: Int,
    defaultResId: Int?,
    margin: Float,
    size: Int,
    skinId: String?
) {
    setWidgetImageWithTarget(this, null, viewId, context, radius, defaultResId, margin, size, skinId)
}

private fun setWidgetImageWithTarget(
    views: RemoteViews?,
    target: SkinViewHolder?,
    viewId: Int, context: Context,
    radius: Int, defaultResId: Int?,
    margin: Float, size: Int, skinId: String?
) {
    // The custom skin wins over defaultResId. Its bitmap is rounded at a fixed 40dp square, not at
    // size.
    val isCustomeSkin = skinId == WidgetSettingInfoManager.getInstance().getCustomSkinId()
    val bitmap = when {
        isCustomeSkin -> {
            val widgetImageSize = DensityUtils.dp2px(40)
            ImageLoader.getInstance().loadCustomSkinBitmap(context, radius, size)?.let {
                DiaryBitmapUtils.createRoundedBitmapFromBitmap(
                    it, margin, widgetImageSize, widgetImageSize
                )
            }
        }

        defaultResId != null -> {
            ContextCompat.getDrawable(context, defaultResId)?.let {
                DiaryBitmapUtils.createRoundedBitmapFromDrawable(
                    it,
                    margin,
                    size,
                    size
                )
            }
        }

        else -> null
    }

    // If the custom skin bitmap is null or invalid, the default drawable is used instead. It is
    // rounded separately for each non-null target, so each target gets its own bitmap.
    if (bitmap != null && BitmapUtils.isBitmapValid(bitmap)) {
        views?.setImageViewBitmap(viewId, bitmap)
        target?.setImageViewBitmap(viewId, bitmap)
    } else if (defaultResId != null) {
        val drawable = ContextCompat.getDrawable(context, defaultResId)
        if (drawable != null) {
            views?.setImageViewBitmap(
                viewId,
                DiaryBitmapUtils.createRoundedBitmapFromDrawable(drawable, margin, size, size)
            )
            target?.setImageViewBitmap(
                viewId,
                DiaryBitmapUtils.createRoundedBitmapFromDrawable(drawable, margin, size, size)
            )
        }
    }
}

/**
 * 获取文字颜色
 *
 * @return 对应的颜色值，showTextAlpha 为 true 时包括透明度
 */
fun getTintedColor(
    isBgDark: Boolean,
    positiveDayWeekend: Boolean,
    baseColor: Int,
    moreTextColor: Int?,
    showTextAlpha: Boolean = true,
    bgSkin: Int = SharedPrefUtils.getBgSkin(),
): Int {

    // A custom text color takes priority over baseColor. Either one goes through the brightness
    // adjustment before alpha is applied.
    val textColor = getAdjustedColor(moreTextColor ?: baseColor)
    return if (showTextAlpha) {
        ColorUtils.withAlpha(
            textColor,
            getContentAlpha(isBgDark, positiveDayWeekend, bgSkin)
        )
    } else textColor
}

fun SkinViewHolder.setImageWithTarget(
    viewId: Int,
    context: Context,
    radius: Int,
    defaultResId: Int?,
    margin: Float,
    size: Int,
    skinId: String?
) {
    setWidgetImageWithTarget(null, this, viewId, context, radius, defaultResId, margin, size, skinId)
}

fun RemoteViews.setWidgetImageFromPath(
    viewId: Int, context: Context,
    filePath: String?, radiusDp: Int, radiusPx: Float, sizePx: Int
) {
    setImageFromResource(
        this,
        null,
        viewId,
        context,
        filePath,
        radiusDp,
        radiusPx,
        sizePx
    )
}


private fun setImageFromResource(
    views: RemoteViews?,
    target: SkinViewHolder?,
    viewId: Int,
    context: Context,
    filePath: String?,
    radiusDp: Int,
    radiusPx: Float,
    sizePx: Int
) {
    // With no file path, radiusDp is passed to decodeResource as the resource id.
    val bitmap = if (filePath == null) {
        BitmapFactory.decodeResource(context.resources, radiusDp)
    } else {
        ImageLoader.getInstance()
            .loadFileBitmap(filePath, sizePx, false)
    }

    // The !! throws if decoding or loading returns null, so callers must pass a resolvable
    // resource or path.
    val roundBitmap =
        DiaryBitmapUtils.createRoundedBitmapFromBitmap(bitmap!!, radiusPx, sizePx, sizePx)
    views?.setImageViewBitmap(viewId, roundBitmap)
    target?.setImageViewBitmap(viewId, roundBitmap)
}

fun EventBean.getEventColorHex(isDarkBg: Boolean): String {
    val colorDisplay = EventRepository.getEventColorHex(this)
    // With no colorHex, the repository default is returned. If the hex fails to parse, the failure
    // is reported and the same default is returned.
    val hex = eventColorHex.takeIf { it.isNotBlank() } ?: return colorDisplay
    return runCatching {
        ColorUtils.getHexString(
            ColorUtils.withAlpha(
                CalendarColorManager.parseColor(hex),
                if (isDarkBg) 50 else 100
            )
        )
    }.onFailure {
        DataReportUtils.reportException(
            CustomException("DayViewListAdapter onBindBaseViewHolder:Error Color:$hex", it)
        )
    }.getOrDefault(colorDisplay)
}

fun SkinViewHolder.setImageFromResourceWithTarget(
    viewId: Int,
    context: Context,
    filePath: String?,
    radiusDp: Int,
    radiusPx: Float,
    sizePx: Int
) {
    setImageFromResource(
        null,
        this,
        viewId,
        context,
        filePath,
        radiusDp,
        radiusPx,
        sizePx
    )
}

/**
 * 获取时长文本显示
 */
fun Context.getDurationText(startTime: Long, endTime: Long): String {
    // The moment endTime before startTime (when a reminder of that offset goes off) is shown only
    // when both are positive and startTime is the later. Every other case shows the customize label.
    return if (startTime > 0 && endTime > 0 && startTime - endTime > 0) {
        DateFormatUtils.formatDuration(this, startTime - endTime)
    } else {
        StringUtils.getStringNoException(this, R.string.general_customize)
    }
}

fun getOperationAlpha(
    isGridOn: Boolean,
    positiveDayWeekend: Boolean,
    containsCustomeTextColor: Boolean,
    bgSkin: Int = SharedPrefUtils.getBgSkin(),
) = if (containsCustomeTextColor) {
    if (positiveDayWeekend) {
        when (bgSkin) {
            1 -> 100
            else -> {
                if (isGridOn) 40 else 20
            }
        }
    } else {
        when (bgSkin) {
            1 -> 50
            else -> {
                if (isGridOn) 50 else 10
            }
        }
    }
} else {
    if (positiveDayWeekend) {
        if (bgSkin == 1) {
            100
        } else {
            if (isGridOn) {
                30
            } else {
                20
            }
        }
    } else {
        if (bgSkin == 1) {
            60
        } else {
            if (isGridOn) {
                30
            } else {
                10
            }
        }

    }
}

/**
 * 從資源檔產生富文本來設置至 RemoteViews 中
 * @param viewId 要设置文本的控件 ID
 */
fun RemoteViews.setUpgradeText(viewId: Int, context: Context) {
    val builder = SpannableStringBuilder()
    // The string is read with getText so its styling spans survive. The "%s" placeholder, two
    // characters at start..start+1, is then replaced with the app name.
    val startColor = (MainApplication.appContext ?: context).getText(R.string.upgrade_to_unlock)
    builder.append(startColor)
    val spans = builder.getSpans(0, builder.length, ForegroundColorSpan::class.java)
    val start = builder.indexOf("%s")
    val text = builder.replaceRange(start..start + 1, context.getString(R.string.app_name))
    when (spans.size) {
        1 -> {
            val span =
                SpannableString.valueOf(text).apply {
                    // The single color span is moved so it starts at the placeholder and ends the
                    // same distance from the end as the original span did. For example, a span
                    // ending 3 characters before the original end now ends 3 characters before the
                    // end of the replaced text.
                    setSpan(
                        ForegroundColorSpan(
                            context.getColor(R.color.color_feda99)
                        ),
                        start, text.length - (builder.length - builder.getSpanEnd(spans[0])),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }

            setTextViewText(viewId, span)
        }

        else -> {
            setTextViewText(viewId, text)
        }
    }
    SpannedString(builder)
}

fun RemoteViews.setRippleRectBackground(widgetId: IntArray, isDark: Boolean) {
    if (isDark) {
        widgetId.forEach {
            setInt(it, "setBackgroundResource", R.drawable.ripple_rect_light)
        }
    } else {
        widgetId.forEach {
            setInt(it, "setBackgroundResource", R.drawable.ripple_rect_dark)
        }
    }
}

/**
 * 获取文字颜色
 * @param moreTextColor 自定义的文字颜色，为空时使用 fullBgColorBg
 */
fun getTextAlphaColor(
    isGridOn: Boolean,
    positiveDayWeekend: Boolean,
    fullBgColorBg: Int,
    moreTextColor: Int?,
    bgSkin: Int = SharedPrefUtils.getBgSkin(),
): Int {
    // Whether moreTextColor is null selects both the base color and which alpha table is used.
    return ColorUtils.withAlpha(
        moreTextColor ?: fullBgColorBg,
        getOperationAlpha(isGridOn, positiveDayWeekend, moreTextColor != null, bgSkin)
    )
}

/**
 * 设置或清除控件的删除线
 * @param resId 需要设置状态的控件 ID
 * @param strikeThrough 为 true 时添加删除线，否则清除
 */
fun ViewHelperHolder.setStrikeThrough(resId: Int, strikeThrough: Boolean) {
    if (strikeThrough) {
        setPaintFlagAt(resId, Paint.STRIKE_THRU_TEXT_FLAG, true)
    } else {
        removePaintFlagAt(resId, Paint.STRIKE_THRU_TEXT_FLAG)
    }
}

fun RemoteViews.setTextColorForViews(widgetId: IntArray, color: Int) {
    widgetId.forEach {
        setTextColor(it, color)
    }
}

fun getOrDefaultInt(defaultColor: Int, defaultTextColor: Int?): Int {
    return defaultTextColor ?: defaultColor
}

fun getThemeAlphaColor(
    isBgDark: Boolean,
    positiveDayWeekend: Boolean,
    baseColor: Int,
    moreTextColor: Int?
): Int {
    return ColorUtils.withAlpha(
        getThemeBaseColor(isBgDark, positiveDayWeekend, baseColor, moreTextColor),
        if (moreTextColor != null) 100 else getDefaultAlpha(isBgDark, positiveDayWeekend)
    )
}

/**
 * 获取默认透明度
 */
private fun getDefaultAlpha(isBgDark: Boolean, positiveDayWeekend: Boolean): Int {
    // Skin 1 and positive days or weekends use 87. Other days use 30 on a dark background and 40
    // on a light one.
    return if (SharedPrefUtils.getBgSkin() == 1) {
        87
    } else {
        if (positiveDayWeekend) {
            87
        } else {
            if (isBgDark) {
                30
            } else {
                40
            }
        }
    }
}

/**
 * 获取basecolor
 */
private fun getThemeBaseColor(
    isBgDark: Boolean,
    positiveDayWeekend: Boolean,
    baseColor: Int,
    moreTextColor: Int?
): Int {
    // Skin 1 always uses white. A dark background forces black and ignores any custom text color.
    return if (SharedPrefUtils.getBgSkin() == 1) {
        Color.WHITE
    } else {
        ColorUtils.withAlpha(
            if (isBgDark) {
                Color.BLACK
            } else {
                moreTextColor ?: baseColor
            },
            if (positiveDayWeekend) 100 else 40
        )
    }
}

/**
 * 获取solidcolor
 */
fun getBackgroundColor(
    isBgDark: Boolean,
    backgroundColor: Int
): Int {
    // Skin 1 uses white and ignores backgroundColor. Otherwise the color is forced fully opaque.
    return if (SharedPrefUtils.getBgSkin() == 1) {
        Color.WHITE
    } else {
        ColorUtils.withAlpha(
            if (isBgDark) Color.BLACK else backgroundColor, 100
        )
    }
}

fun showMoreOperationMenu(
    root: View,
    data: EventData,
    activity: BaseActivity,
    showMenuDirection: Int = Gravity.CENTER_VERTICAL,
    showEditText: Boolean = true,
    forceShowCopy: Boolean = false,
    showShareText: Boolean = true,
    showDeleteText: Boolean = true,
    shareCallBack: () -> Boolean = { false },
    editCallBack: () -> Boolean = { false },
    copyCallBack: () -> Boolean = { false },
    copyMultiCallBack: () -> Unit = {},
    deleteCallBack: () -> Boolean = { false },
    moveNextDayResultCallBack: (newTime: Long) -> Unit = {},
    moveDateResultCallBack: (newTime: Long) -> Unit = {},
    moveToToday: Boolean = false,
    textColorOnDarkBackground: Int? = null
) {
    val popup = FloatPopup()
    val isEvent = data is EventBean
    val isTask = data is TaskBean
    // Posting waits until the anchor has been laid out, so its height and window position are
    // measured before the popup offset is computed.
    root.post {
        showMoreOperationPopup(
            showMenuDirection, root, showDeleteText, isEvent, data, isTask, showEditText,
            forceShowCopy, showShareText, popup, activity, textColorOnDarkBackground, deleteCallBack,
            shareCallBack, editCallBack, copyMultiCallBack, copyCallBack, moveToToday, moveNextDayResultCallBack,
            moveDateResultCallBack
        )
    }
}

/**
 * The long-press menu of a day list item, shown by [showMoreOperationMenu]: share only when
 * [enableShare]. The moves to the next day or a picked date are offered as that menu decides;
 * only when [enableChange] does [onChangeEvent] run after a move to the next day, and
 * [onChangeTask] after a move to a picked date.
 */
fun showItemMenu(
    anchor: View,
    data: EventData,
    baseActivity: BaseActivity,
    fromType: Int,
    enableChange: Boolean,
    needUpdate: Boolean,
    enableSelectAll: Boolean,
    enableShare: Boolean,
    onShareClick: () -> Boolean,
    onEditClick: () -> Boolean,
    onCopyClick: () -> Boolean,
    onCopyMultiple: () -> Unit,
    onDeleteClick: () -> Boolean,
    onChangeEvent: () -> Unit,
    onChangeTask: () -> Unit,
) = showMoreOperationMenu(
    root = anchor,
    data = data,
    activity = baseActivity,
    showShareText = enableShare,
    shareCallBack = onShareClick,
    editCallBack = onEditClick,
    copyCallBack = onCopyClick,
    copyMultiCallBack = onCopyMultiple,
    deleteCallBack = onDeleteClick,
    moveNextDayResultCallBack = { if (enableChange) onChangeEvent() },
    moveDateResultCallBack = { if (enableChange) onChangeTask() },
)

private fun showMoreOperationPopup(
    showMenuDirection: Int,
    anchorView: View,
    showDeleteText: Boolean,
    isEvent: Boolean,
    data: EventData,
    isTask: Boolean,
    showEditText: Boolean,
    forceShowCopy: Boolean,
    showShareText: Boolean,
    popup: FloatPopup,
    activity: BaseActivity,
    textColorOnDarkBackground: Int?,
    deleteCallBack: () -> Boolean,
    shareCallBack: () -> Boolean,
    editCallBack: () -> Boolean,
    copyMultiCallBack: () -> Unit,
    copyCallBack: () -> Boolean,
    moveToToday: Boolean,
    moveNextDayResultCallBack: (newTime: Long) -> Unit,
    moveDateResultCallBack: (newTime: Long) -> Unit

) {
    // Centered shows the menu half the anchor height higher, top shows it a full anchor height
    // higher, and any other gravity uses no offset.
    val verticalOffset = when (showMenuDirection) {
        Gravity.CENTER_VERTICAL -> -anchorView.height / 2
        Gravity.TOP -> -anchorView.height
        else -> 0
    }

    // Delete and edit need an editable event or any task. Copy excludes ICS and contact events
    // unless forceShowCopy is set. Move needs a task with a due date and no repeat, or an editable
    // event with no valid repeat.
    val showDelete = showDeleteText && (isEvent && (data as EventBean).canEdit() || isTask)
    val showEdit = showEditText && (isEvent && (data as EventBean).canEdit() || isTask)
    val showCopy = (isEvent && (data as EventBean).canEdit() && !data.isIcs && !data.isContact) ||
            forceShowCopy
    val showMove = (isTask && (data as TaskBean).let { it.dueDateTime != null && it.canEdit() && !it.hasRepeat }) ||
            (isEvent && !(data as EventBean).repeatValid && data.canEdit())

    // 菜单项数量，复制和移动各占两行
    val textCount = (if (showDelete) 1 else 0) +
            (if (showEdit) 1 else 0) +
            (if (showShareText) 1 else 0) +
            (if (showCopy) 2 else 0) +
            (if (showMove) 2 else 0)
    val anchorLocation = IntArray(2).apply { anchorView.getLocationInWindow(this) }
    val screenFrame = Rect().apply { anchorView.getWindowVisibleDisplayFrame(this) }
    // Each row is counted at 48dp. If the menu would pass the bottom of the visible frame, it
    // opens above instead. For example, five rows need 240dp of space below the anchor.
    val showTopY = if (anchorLocation[1] - verticalOffset + DensityUtils.dp2px(textCount * 48) > screenFrame.bottom) {
        verticalOffset - DensityUtils.dp2px(textCount * 48)
    } else {
        verticalOffset
    }
    val menuView = popup.prepare(activity, R.layout.layout_more_operation)
    menuView.showAtAnchor(anchorView, showTopY, textColorOnDarkBackground) { m ->
        bindMoreOperationItems(
            m, showDelete, deleteCallBack, isEvent, data, activity, isTask, popup, showShareText,
            shareCallBack, showEdit, editCallBack, showCopy, copyMultiCallBack, copyCallBack,
            showMove, moveToToday, moveNextDayResultCallBack, moveDateResultCallBack
        )
    }
}

private fun bindMoreOperationItems(
    root: View,
    showDeleteText: Boolean,
    deleteCallBack: () -> Boolean,
    isEvent: Boolean,
    data: EventData,
    activity: BaseActivity,
    isTask: Boolean,
    popup: FloatPopup,
    showShareText: Boolean,
    shareCallBack: () -> Boolean,
    showEditText: Boolean,
    editCallBack: () -> Boolean,
    showCopyText: Boolean,
    copyMultiCallBack: () -> Unit,
    copyCallBack: () -> Boolean,
    showMoveText: Boolean,
    moveToToday: Boolean,
    moveNextDayResultCallBack: (newTime: Long) -> Unit,
    moveDateResultCallBack: (newTime: Long) -> Unit,
) {
    root.findViewById<TextView>(R.id.tv_delete)!!.apply {
        visibility = if (showDeleteText) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // The listener is set even when the item is hidden. A GONE view cannot be clicked, so this
        // has no effect while hidden.
        setOnClickListener { v ->
            onDeleteClicked(deleteCallBack, isEvent, data, activity, isTask, popup, v)
        }
    }

    root.findViewById<TextView>(R.id.tv_share_text)!!.apply {
        visibility = if (showShareText) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // The share listener is attached only when the item is visible.
        if (showShareText) {
            setOnClickListener { v ->
                onShareClicked(shareCallBack, popup, v)
            }
        }
    }

    root.findViewById<TextView>(R.id.tv_edit)!!.apply {
        visibility = if (showEditText) {
            View.VISIBLE
        } else {
            View.GONE
        }
        setOnClickListener { v ->
            onEditClicked(editCallBack, isEvent, activity, isTask, data, popup, v)
        }
    }

    root.findViewById<View>(R.id.tv_copy_multiple_dates)!!.apply {
        visibility = if (showCopyText) {
            View.VISIBLE
        } else {
            View.GONE
        }
        setOnClickListener { v ->
            onCopyMultipleClicked(copyMultiCallBack, popup, activity, data, v)
        }
    }

    root.findViewById<TextView>(R.id.tv_copy)!!.apply {
        visibility = if (showCopyText) {
            View.VISIBLE
        } else {
            View.GONE
        }
        setOnClickListener { v ->
            onCopyClicked(isTask, copyCallBack, activity, data, popup, v)
        }
    }

    root.findViewById<TextView>(R.id.tv_move_next_day)!!.apply {
        visibility = if (showMoveText) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // The label switches to "move to today" only when the item is shown. The click handler
        // still branches on moveToToday.
        if (showMoveText && moveToToday) {
            text = activity.getString(R.string.operation_move_today)
        }
        setOnClickListener { v ->
            onMoveNextDayClicked(moveToToday, data, activity, isEvent, isTask, moveNextDayResultCallBack, popup, v)
        }
    }

    root.findViewById<TextView>(R.id.tv_move_date)!!.apply {
        visibility = if (showMoveText) {
            View.VISIBLE
        } else {
            View.GONE
        }
        setOnClickListener { v ->
            onMoveDateClicked(activity, data, popup, moveDateResultCallBack, v)
        }
    }

}

private fun onDeleteClicked(
    deleteCallBack: () -> Boolean,
    isEvent: Boolean,
    data: EventData,
    activity: BaseActivity,
    isTask: Boolean,
    popup: FloatPopup,
    v: View
) {
    // A callback returning true means the caller handled the action, and the built-in delete is
    // skipped. The popup is dismissed in both cases.
    if (!deleteCallBack.invoke()) {
        if (isEvent) {
            deleteEvent(data as EventBean, activity)
        }
        if (isTask) {
            TaskDialogHelper.deleteTask(activity, data as TaskBean, false)
        }
    }
    popup.dismiss()
}

private fun onShareClicked(
    shareCallBack: () -> Boolean,
    popup: FloatPopup,
    v: View
) {
    // The return value is ignored, because share has no built-in fallback.
    shareCallBack()
    popup.dismiss()
}

private fun onEditClicked(
    editCallBack: () -> Boolean,
    isEvent: Boolean,
    activity: BaseActivity,
    isTask: Boolean,
    data: EventData,
    popup: FloatPopup,
    v: View
) {
    if (!editCallBack()) {
        if (isEvent) {
            ActivityNavigator.showOutlookRepeatDialog(activity) { builder -> fillEventEditBuilder(data, builder) }
        }
        if (isTask) {
            (data as TaskBean).apply {
                ActivityNavigator.openTaskEditor(
                    activity, taskSyncId, dueDateTime,
                    false, null, false, null, false, null
                )
            }
        }
    }
    popup.dismiss()
}

private fun fillEventEditBuilder(
    data: EventData,
    builder: ActivityNavigator.EventEditorLauncher,
) {
    (data as EventBean).apply {
        builder.bean = this
        builder.dateClick = startTime.time
        builder.editQuick = false
    }
}

private fun onCopyMultipleClicked(
    copyMultiCallBack: () -> Unit,
    popup: FloatPopup,
    baseActivity: BaseActivity,
    data: EventData,
    v: View
) {
    copyMultiCallBack()
    // The popup closes before the VIP check. A non-VIP user is sent to the purchase page, and the
    // copy starts only if that user is VIP on return.
    popup.dismiss()
    if (BillingManager.isProUser) {
        MultipleDateCopy.show(baseActivity, data)
    } else {
        baseActivity.toVipPage("copymulti") {
            if (BillingManager.isProUser) {
                MultipleDateCopy.show(baseActivity, data)
            }
        }
    }
}

private fun onCopyClicked(
    isTask: Boolean,
    copyCallBack: () -> Boolean,
    activity: BaseActivity,
    data: EventData,
    popup: FloatPopup,
    v: View
) {
    // Copying a task opens the task editor in copy mode, with no due date and the same group.
    if (isTask) {
        if (!copyCallBack()) {
            (data as TaskBean).apply {
                ActivityNavigator.openTaskEditor(
                    activity, taskSyncId, null, false, null,
                    true, taskGroupId, false, null
                )
            }
        }
    } else {
        if (!copyCallBack()) {
            ActivityNavigator.showOutlookRepeatDialog(activity) { builder -> fillEventCopyBuilder(data, builder) }
        }
    }

    popup.dismiss()
}

private fun fillEventCopyBuilder(
    data: EventData,
    builder: ActivityNavigator.EventEditorLauncher,
) {
    (data as EventBean).apply {
        builder.bean = this
        builder.dateClick = startTime.time
        builder.editQuick = false
        builder.copy = true
    }
}

private fun onMoveNextDayClicked(
    moveToToday: Boolean,
    data: EventData,
    activity: BaseActivity,
    isEvent: Boolean,
    isTask: Boolean,
    newTimeOrDateCellBack: (newTime: Long) -> Unit,
    popup: FloatPopup,
    v: View
) {
    // Moving to today keeps the original time of day. Moving to the next day adds a fixed
    // 86,400,000 ms, not a calendar day.
    val newTime = if (moveToToday) {
        CalendarDates.moveToSameDay(
            data.initStartTime, System.currentTimeMillis()
        )
    } else {
        data.initStartTime + DateUtils.DAY_IN_MILLIS
    }
    EventRepository.moveEvent(activity, data, newTime)
    if (isEvent) {
        ToastUtils.show(R.string.toast_event_moved)
    }
    if (isTask) {
        ToastUtils.show(R.string.toast_task_moved)
    }
    // The caller is notified only after the repository move, and receives the new start time.
    newTimeOrDateCellBack(newTime)
    popup.dismiss()
}

private fun onMoveDateClicked(
    activity: BaseActivity,
    data: EventData,
    popup: FloatPopup,
    newTimeOrDateCellBack: (newTime: Long) -> Unit,
    v: View
) {
    val copyDateDialogHelper = CopyDateDialogHelper()
    copyDateDialogHelper.show(
        activity, data.initStartTime, false, false, null, DateSetCallback(
            data, activity, newTimeOrDateCellBack
        )
    )
    popup.dismiss()
}

/**
 * 在界面 resume 时检查权限并回调结果
 */
fun BaseActivity.judgePermission(uiChangeListener: (newNotification: Boolean) -> Unit) {
    val activity = this
    lifecycleScope.launch {
        // The check waits until the activity is resumed. A non-VIP user gets false with no dialog.
        withResumed {
            if (BillingManager.isProUser) {
                DialogUtils.showPermissionDialog(
                    activity,
                    PermissionResultCallback(activity, uiChangeListener)
                )
            } else {
                uiChangeListener(false)
            }
        }
    }

}

/**
 *  向Intent中放入字符串列表的扩展函数
 */
fun ResultCallbackActivity.IntentBuilder.putStringArrayListExtra2(key: String, list: List<String>) = this.apply {
    // The list is copied into an ArrayList because the Intent API requires an ArrayList.
    intent.putStringArrayListExtra(key, ArrayList(list))
}

/**
 *  向Intent中放入parcelable列表的扩展函数
 */
fun ResultCallbackActivity.IntentBuilder.putParcelableArrayListExtra2(
    key: String,
    list: List<Parcelable>
) = this.apply {
    intent.putParcelableArrayListExtra(key, ArrayList(list))
}

/**
 * 将RGBA格式的颜色字符串转换为ARGB
 * 解析失败时返回原字符串
 */
fun String.toArgbHexColor(): String {
    return try {
        val rgb = Color.parseColor(this)
        val argb = Color.argb(
            Color.blue(rgb),
            Color.alpha(rgb),
            Color.red(rgb),
            Color.green(rgb)
        )
        ColorUtils.getHexString(argb)
    } catch (e: Exception) {
        this
    }
}

fun View.setThrottledClickListener(
    throttleDuration: Long = 500L, // 默认节流间隔500ms
    action: (View) -> Unit
) {
    // The timestamp is shared at file level, so a click on any throttled view blocks clicks on all
    // others for the interval.
    setOnClickListener { view ->
        val currentTime = System.currentTimeMillis()

        // 防止系统时间被修改导致的问题
        if (currentTime < lastClickTime) {
            lastClickTime = currentTime
        } else if (lastClickTime != 0L && currentTime - lastClickTime < throttleDuration) {
            // 节流间隔内的点击直接忽略
            return@setOnClickListener
        }
        lastClickTime = currentTime
        action(view)
    }
}

/**
 * 为RemoteViews的多个ImageView设置颜色过滤器
 * @param widgetIds ImageView ID列表
 * @param color 颜色值
 */
fun RemoteViews.setColorFilterForIds(widgetIds: List<Number>, color: Int) {
    widgetIds.forEach {
        setInt(it.toInt(), "setColorFilter", color)
    }
}

fun RemoteViews.setColorFilterForViews(widgetId: IntArray, color: Int) {
    widgetId.forEach {
        setInt(it, "setColorFilter", color)
    }
}

fun RemoteViews.setImageAlphaForIds(alpha: Int, @IdRes vararg ids: Int) {
    applyImageAlpha(this, null, alpha, ids)
}

private fun deleteEvent(bean: EventBean, activity: BaseActivity) {
    EventEditHelper(
        activity, null, null, bean.groupSyncId, bean.syncId,
        bean.startTime.time, null, null, false
    ).delete()
}

fun SkinViewHolder.setImageAlphaForTargets(alpha: Int, @IdRes vararg ids: Int) {
    applyImageAlpha(null, this, alpha, ids)
}

private fun applyImageAlpha(
    views: RemoteViews?,
    target: SkinViewHolder?,
    alpha: Int,
    resIds: IntArray
) {
    resIds.forEach {
        target?.setAlphaAt(it, alpha / 100f)
        // RemoteViews expects 0–255 and the holder expects 0–1. For example, alpha 40 gives
        // 40*255/100 = 102 and 0.4.
        views?.setInt(it, "setImageAlpha", alpha * 255 / 100)
    }
}
