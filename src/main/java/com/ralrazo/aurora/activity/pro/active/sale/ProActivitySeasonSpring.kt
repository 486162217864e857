package com.ralrazo.aurora.activity.pro.active.sale

import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.promotion.base.PromotionName

/**
 * The spring season sale: the season sale page under the SeasonSpring promotion and its page name.
 */
class ProActivitySeasonSpring : ProActivitySeasonAutumn(
    R.layout.activity_pro_season_autumn,
    PromotionName.SeasonSpring.eventName,
    PromotionName.SeasonSpring
)
