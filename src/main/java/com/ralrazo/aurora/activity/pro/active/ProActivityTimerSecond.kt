package com.ralrazo.aurora.activity.pro.active

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.RelativeLayout
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.promotion.base.PromotionName
import com.ralrazo.aurora.view.proview.ProLayoutFrom

/**
 * The defaults give the no-argument constructor the TimerSecond layout, page name and promotion.
 * The rest of the behaviour comes from ProActivityTimerFirst.
 */
class ProActivityTimerSecond(
    private val layoutId: Int = R.layout.activity_pro_timer_2nd,
    private var proPageName: String = PromotionName.TimerSecond.eventName,
    private val promotionName: PromotionName = PromotionName.TimerSecond,
) : ProActivityTimerFirst() {

    override fun initNewUserLayout() {
        viewHolder?.apply {
            // If the new-user layout or its container is missing, no click handler is set.
            // Otherwise a tap acts as a PAGE layout click.
            (findView(R.id.pro_continue_layout_new_user) as? LinearLayout)?.apply {
                findViewById<RelativeLayout>(R.id.pro_continue_container)?.setOnClickListener {
                    onProLayoutClick(ProLayoutFrom.PAGE)
                }
            }
        }
    }

    override fun updateCountdown(name: PromotionName, first: Boolean, millis: Long) {
        // Any exception while formatting or setting the text is swallowed, so tv_title keeps its
        // previous text for that tick.
        try {
            val countDownText = layoutHelper.formatHighlightedTime(this, millis, R.string.phrase_user_offer_will_end)
            viewHolder?.setTextOrGoneAt(R.id.tv_title, countDownText)
        } catch (e: Exception) {
        }
    }

    override fun getPromotionName(): PromotionName = promotionName

    override fun getLayoutId(): Int = layoutId

    override fun getProPageName(): String = proPageName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewHolder?.apply {
            // The normal title is cleared after base setup, which may have filled it.
            setTextAt(R.id.pro_normal_title, "")
            setBackgroundSkinAt(
                R.id.pro_continue_container,
                "ripple/shape_rect_orientation:t2b_gradient:#FFA76B:#FF7A20_corners:30"
            )
        }
    }
}
