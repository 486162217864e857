package app.promotion2

import android.app.Activity
import com.lorberio.promotion.data.NotificationInfo

/**
 * Decides when one promotion shows: whether it may show now, whether it waits to start, and what
 * happens when its page opens, its notification shows or its count-down ends.
 */
abstract class PromotionView {

    abstract val context: PromotionContext

    /** The promotion may be shown now. */
    abstract fun isEligible(): Boolean

    /** The promotion has not started yet but will once its page is shown. */
    abstract fun isPending(): Boolean

    /** Brings the stored state up to date, ending the promotion once its time is over. */
    abstract fun refresh()

    /** A promotion page was created. */
    abstract fun onSceneCreated()

    /** The notification [info] was shown for this promotion. */
    abstract fun setInfo(info: NotificationInfo)

    /** The promotion's page was opened: a promotion still waiting starts here. */
    abstract fun reset()

    /** Opens the promotion's page for the scene; false when it does not. */
    abstract fun canHandleScene(activity: Activity, timeLineScene: String): Boolean

    /** The count-down of the promotion reached its end. */
    abstract fun trigger()
}
