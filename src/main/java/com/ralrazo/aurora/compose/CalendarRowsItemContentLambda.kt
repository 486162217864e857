package com.ralrazo.aurora.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt

import adapter.CalendarRowTypes
import app.eventedit.ItemSpec
import strings.StringResources
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.database.event.model.GroupInterface

import calendar.agenda.calendarplanner.agendaplanner.R

/** Item content lambda for itemsIndexed: draws each row according to the type of its item. */
class CalendarRowsItemContentLambda(
    private val items: List<Any?>,
    private val onItemClick: (Any?) -> kotlin.Unit,
    private val onLocalAccountChanged: (Any?, Any?) -> kotlin.Unit,
    private val showMore: Boolean,
    private val groupNameSuffix: Boolean,
    private val onGroupMoreClick: (Any?, Any?) -> kotlin.Unit,
    private val onFeedbackClick: () -> kotlin.Unit
) : Function4<LazyItemScope, Int, Composer, Int, kotlin.Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var changed1 = changed
        // If the caller has not already said whether scope changed, bit 4 marks it changed and bit
        // 2 marks it unchanged.
        if ((changed and 6) == 0) changed1 = changed1 or if (composer.p(scope)) 4 else 2
        // The same is done for index in the next bit pair: 32 marks it changed, 16 unchanged.
        if ((changed and 48) == 0) changed1 = changed1 or if (composer.u(index)) 32 else 16
        // The body is skipped only when both arguments are known unchanged and the composer allows
        // skipping; otherwise every row is redrawn.
        if ((changed1 and 147) != 146 || !composer.b()) {
            if (ComposerKt.J()) ComposerKt.S(-1091073711, changed1, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:188)")
            // The index is read here, so a list shorter than the lazy item count throws.
            val item = items[index]
            composer.q(-763443781)
            // Branch order matters: type checks come before the key comparisons, and an item
            // matching nothing draws an empty group.
            when {
                item is ItemSpec -> {
                    composer.q(-1271553009)
                    redrawAccountRow(item, onItemClick, onLocalAccountChanged, composer, 0)
                    composer.n()
                }
                item is GroupInterface -> {
                    composer.q(-1271549844)
                    redrawCalendarGroupRow(
                        calendarGroup = item,
                        showMore = showMore,
                        title = EventReminderHelper.getGroupDisplayName(item, groupNameSuffix),
                        color = EventReminderHelper.getGroupColor(item),
                        onMoreClick = onGroupMoreClick,
                        composer = composer,
                        changed = 0
                    )
                    composer.n()
                }
                item is Int -> {
                    composer.q(-1271538469)
                    redrawSectionRow(StringResources.stringResource(item, composer, 0), composer, 0)
                    composer.n()
                }
                // Both create-new keys share one row and one click, and the item itself is passed
                // to onItemClick so the caller can tell them apart.
                item == CalendarRowTypes.createNewKey() || item == CalendarRowTypes.createNewAltKey() -> {
                    composer.q(-1271533526)
                    val title = StringResources.stringResource(R.string.general_create_new, composer, 6)
                    composer.q(-1271530736)
                    // the click lambda is remembered until the callback or the item changes
                    val clickChanged = composer.p(onItemClick) or composer.O(item)
                    // A stored value equal to the empty marker means no click lambda has been
                    // remembered yet, so one is built on the first composition.
                    var onClick = composer.M()
                    // Rebuilding only on change keeps the same lambda across recompositions, so
                    // redrawAddRow is not forced to recompose.
                    if (clickChanged || onClick === Composer.a.a()) {
                        onClick = CreateNewClick(onItemClick, item)
                        composer.F(onClick)
                    }
                    composer.n()
                    redrawAddRow(
                        title,
                        onClick as () -> kotlin.Unit,
                        composer,
                        0
                    )
                    composer.n()
                }
                item == CalendarRowTypes.holidayRegionalKey() -> {
                    composer.q(-1271527818)
                    val title = StringResources.stringResource(R.string.calendars_holiday_regional_add, composer, 6)
                    composer.q(-1271524656)
                    // The click is remembered the same way as the create-new row, keyed on the
                    // callback and the item.
                    val clickChanged = composer.p(onItemClick) or composer.O(item)
                    var onClick = composer.M()
                    if (clickChanged || onClick === Composer.a.a()) {
                        onClick = HolidayRegionalAddClick(onItemClick, item)
                        composer.F(onClick)
                    }
                    composer.n()
                    redrawAddRow(
                        title,
                        onClick as () -> kotlin.Unit,
                        composer,
                        0
                    )
                    composer.n()
                }
                item == CalendarRowTypes.holidayReligiousKey() -> {
                    composer.q(-1271521705)
                    val title = StringResources.stringResource(R.string.calendars_holiday_religious_add, composer, 6)
                    composer.q(-1271518512)
                    // The click is remembered the same way, keyed on the callback and the item.
                    val clickChanged = composer.p(onItemClick) or composer.O(item)
                    var onClick = composer.M()
                    if (clickChanged || onClick === Composer.a.a()) {
                        onClick = HolidayReligiousAddClick(onItemClick, item)
                        composer.F(onClick)
                    }
                    composer.n()
                    redrawAddRow(
                        title,
                        onClick as () -> kotlin.Unit,
                        composer,
                        0
                    )
                    composer.n()
                }
                item == CalendarRowTypes.holidaySchoolKey() -> {
                    composer.q(-1271515670)
                    val title = StringResources.stringResource(R.string.holiday_add_school, composer, 6)
                    composer.q(-1271512880)
                    // The click is remembered the same way, keyed on the callback and the item.
                    val clickChanged = composer.p(onItemClick) or composer.O(item)
                    var onClick = composer.M()
                    if (clickChanged || onClick === Composer.a.a()) {
                        onClick = HolidaySchoolAddClick(onItemClick, item)
                        composer.F(onClick)
                    }
                    composer.n()
                    redrawAddRow(
                        title,
                        onClick as () -> kotlin.Unit,
                        composer,
                        0
                    )
                    composer.n()
                }
                item == CalendarRowTypes.feedbackKey() -> {
                    composer.q(-1271510473)
                    redrawFeedbackRow(onFeedbackClick, composer, 0)
                    composer.n()
                }
                else -> {
                    // An unknown item still opens and closes its own group, so the group structure
                    // stays the same for every branch.
                    composer.q(-762078201)
                    composer.n()
                }
            }
            // This closes the group opened before the when, after the branch's own group has
            // closed.
            composer.n()
            if (ComposerKt.J()) ComposerKt.R()
            return
        }
        // Reached only when skipping; the previous content of the row is kept.
        composer.k()
    }
}
