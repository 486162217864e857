package app.calendar.model

import app.eventedit.ItemSpec
import app.promotion2.PromotionContext
import com.ralrazo.aurora.database.event.model.GroupInterface
import app.promotion.PromotionInfo

/**
 * One row of the side drawer. type picks the row's layout and action (7 an account with its
 * calendars, 8 one calendar, 9 tasks, 21 the promotion banner, 22 contacts' birthdays ...); a
 * calendar view row carries the view type it switches to and is marked while that view shows.
 */
class DrawerItem(
    private val type: Int,
    private val titleRes: Int = 0,
    private val title: String? = null,
    private val iconRes: Int = 0,
    private val isPro: Boolean = false,
    private val viewType: Int = -1,
    private val spec: ItemSpec? = null,
    private val group: GroupInterface? = null,
    private val promotion: Promotion? = null,
) {
    /** The promotion a banner row shows, with the state of its run. */
    class Promotion(val data: PromotionInfo, val context: PromotionContext)

    fun type(): Int = type

    fun titleRes(): Int = titleRes

    fun title(): String? = title

    fun iconRes(): Int = iconRes

    fun isPro(): Boolean = isPro

    /** The CalendarView.TYPE_* a calendar view row switches to; -1 for other rows. */
    fun viewType(): Int = viewType

    fun spec(): ItemSpec? = spec

    fun group(): GroupInterface? = group

    fun promotion(): Promotion? = promotion

    /** Whether this row's calendar view is the one shown (rows without a view type never are). */
    fun isSelected(currentViewType: Int): Boolean = viewType >= 0 && viewType == currentViewType
}
