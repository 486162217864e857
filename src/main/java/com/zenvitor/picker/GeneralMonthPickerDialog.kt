package com.zenvitor.picker

import calendar.agenda.calendarplanner.agendaplanner.R
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Composable API: Renders a general month picker dialog.
 *
 * 组件能力：渲染通用月份选择弹窗。
 * Parameters 参数:
 * - visible：是否显示弹窗。
 * - initialMonth：初始月。
 * - onConfirm：确认回调返回已限制范围的月。
 * - onDismissRequest：取消/关闭回调。
 * - title：标题文本覆盖。
 * - cancelText：取消按钮文本。
 * - confirmText：确认按钮文本。
 * - minMonth：最小可选月。
 * - maxMonth：最大可选月。
 * - locale：月份格式区域设置。
 * - theme：用于默认样式的主题。
 * - style：使用 PickerTheme 的基础样式覆盖。
 * - showCancelButton：显示取消按钮。
 * - showConfirmButton：显示确认按钮。
 * - onDraftChanged：草稿变更流。
 */
@Composable
internal fun GeneralMonthPickerDialog(
    visible: Boolean,
    initialMonth: YearMonth,
    onConfirm: (YearMonth) -> Unit,
    onDismissRequest: () -> Unit,
    title: String? = null,
    cancelText: String? = null,
    confirmText: String? = null,
    minMonth: YearMonth = YearMonth.of(1900, 1),
    maxMonth: YearMonth = YearMonth.of(2100, 12),
    locale: Locale = Locale.getDefault(),
    theme: PickerTheme = PickerTheme.SYSTEM,
    style: PickerStyle = PickerDefaults.style(theme),
    showCancelButton: Boolean = true,
    showConfirmButton: Boolean = true,
    onDraftChanged: ((YearMonth) -> Unit)? = null,
) {
    // Clamped before being stored so the first draft is already within minMonth..maxMonth.
    val clampedInitialMonth = initialMonth.clampMonth(minMonth, maxMonth)
    var draftMonth by remember { mutableStateOf(clampedInitialMonth) }
    var wasVisible by remember { mutableStateOf(false) }
    // The draft can drift out of range before the effect runs (e.g. bounds narrowed on
    // recomposition), so rendering always uses this clamped copy instead of draftMonth directly.
    val validDraft = draftMonth.clampMonth(minMonth, maxMonth)

    // When the dialog becomes visible the draft is reset to the initial month;
    // while it stays visible the draft is only kept inside the allowed range.
    // 弹窗从隐藏变为显示时将草稿重置为初始月；保持显示时仅将草稿限制在可选范围内。
    LaunchedEffect(visible, initialMonth, minMonth, maxMonth) {
        if (visible) {
            // wasVisible still holds the previous value here, so a hidden-to-visible transition
            // resets to the initial month, while a bounds change during display only pulls the
            // current draft into range.
            draftMonth = if (wasVisible) validDraft else clampedInitialMonth
        }
        // Recorded after the reset check so the next run can tell a fresh opening from a redraw
        // while already open.
        wasVisible = visible
    }

    // Explicit text overrides win; string resources are only the fallback.
    val resolvedTitle = title ?: stringResource(id = R.string.module_picker_month_title)
    val resolvedCancel = cancelText ?: stringResource(id = R.string.module_picker_action_cancel)
    val resolvedConfirm = confirmText ?: stringResource(id = R.string.module_picker_action_confirm)
    val labels = PickerDialogText(title = resolvedTitle, dismissLabel = resolvedCancel, confirmLabel = resolvedConfirm)

    // The lambda reads draftMonth state at call time, so it need not be rebuilt when the draft
    // changes; only the bounds and callback are keys. Clamping again guarantees onConfirm never
    // receives a month outside minMonth..maxMonth.
    val confirmAction: () -> Unit = remember(onConfirm, minMonth, maxMonth) {
        {
            val safeDraft = draftMonth.clampMonth(minMonth, maxMonth)
            onConfirm(safeDraft)
        }
    }

    PickerDialogContainer(
        visible = visible,
        text = labels,
        style = style,
        onConfirm = confirmAction,
        onDismissRequest = onDismissRequest,
        content = {
            val config = LocalPickerStyle.current
            val years = remember(minMonth.year, maxMonth.year) {
                (minMonth.year..maxMonth.year).toList()
            }
            val monthsRange = remember(validDraft.year, minMonth, maxMonth) {
                // Months are trimmed only in the boundary years; e.g. minMonth 2020-03 and draft
                // year 2020 gives 3..12, while draft year 2021 gives 1..12.
                val startMonth = if (validDraft.year == minMonth.year) minMonth.monthValue else 1
                val endMonth = if (validDraft.year == maxMonth.year) maxMonth.monthValue else 12
                (startMonth..endMonth).toList()
            }
            val monthFormatter = remember(locale) {
                DateTimeFormatter.ofPattern("MMM", locale)
            }
            val monthLabelFormatter = remember(validDraft, monthFormatter) {
                { monthValue: Int ->
                    val sample = YearMonth.of(validDraft.year, monthValue)
                    // The formatter needs a full date for the month name, so day 1 of the draft's
                    // year is used.
                    sample.atDay(1).format(monthFormatter)
                }
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(config.dimensions.wheelItemHeight * config.dimensions.wheelViewportItems),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                SnapWheel(
                    items = monthsRange,
                    selectedItem = validDraft.monthValue,
                    looping = true,
                    itemLabel = monthLabelFormatter,
                    onItemSelected = remember(validDraft, minMonth, maxMonth, onDraftChanged) {
                        { monthValue: Int ->
                            val newMonth = YearMonth.of(validDraft.year, monthValue).clampMonth(minMonth, maxMonth)
                            draftMonth = newMonth
                            onDraftChanged?.invoke(newMonth)
                        }
                    },
                    modifier = Modifier
                        .weight(1f)
                        .testTag("month_picker_month_wheel"),
                )
                SnapWheel(
                    items = years,
                    selectedItem = validDraft.year,
                    looping = false,
                    itemLabel = { it.toString() },
                    onItemSelected = remember(validDraft, minMonth, maxMonth, onDraftChanged) {
                        { yearValue: Int ->
                            val newMonth = YearMonth.of(yearValue, validDraft.monthValue).clampMonth(minMonth, maxMonth)
                            draftMonth = newMonth
                            onDraftChanged?.invoke(newMonth)
                        }
                    },
                    modifier = Modifier
                        .weight(1f)
                        .testTag("month_picker_year_wheel"),
                )
            }
        },
    )
}
