package com.ralrazo.aurora.widget

import android.app.Activity
import android.graphics.Color
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinCatalog
import com.lorberio.resimpl.skin.data.SkinEntry
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.widget.data.WidgetSettingInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import caldav.SkinManager
import theme.SkinItem
import config.TaskItemConfig
import widgetmodel.WidgetDisplayItem
import widgetmodel.WidgetInfo
import widgetmodel.WidgetPreviewGroups

class WidgetSettingInfoManager {
    /**
     * Each field stays null until its type is first read through getWidgetSettingInfo or saved
     * through saveSettingInfo. spareInfo belongs to type 7.
     */
    private var monthInfo: WidgetSettingInfo? = null
    private var twoWeeksInfo: WidgetSettingInfo? = null
    private var dayPlus2Info: WidgetSettingInfo? = null
    private var weekInfo: WidgetSettingInfo? = null
    private var taskInfo: WidgetSettingInfo? = null
    private var gridInfo: WidgetSettingInfo? = null
    private var countdownInfo: WidgetSettingInfo? = null
    private var dayInfo: WidgetSettingInfo? = null
    private var dayBoardInfo: WidgetSettingInfo? = null
    private var agendaInfo: WidgetSettingInfo? = null
    private var dayProInfo: WidgetSettingInfo? = null
    private var spareInfo: WidgetSettingInfo? = null
    private var memoInfo: WidgetSettingInfo? = null
    private var dateInfo: WidgetSettingInfo? = null

    private val typeDayKey = "typeDay"
    private val typeDayBoardKey = "typeDayBoard"
    private val typeWeekKey = "typeWeek"
    private val typeTaskKey = "typeTask"
    private val typeMonthKey = "typeMonth"
    private val typeTwoWeeksKey = "typeTwoWeeks"
    private val typeGridKey = "typeGrid"
    val typeDayPlus2Key = "typeDayPlus2"
    private val typeDayPlusKey = "typeDayPlus"
    private val typeAgendaKey = "typeAgenda"
    private val typeMemoKey = "typeMemo"
    private val typeDateKey = "typeDate"
    private val typeCountDownKey = "typeCountDown"

    private val settingInfoListKey = "widget_setting_info_list"
    private val settingInfoPrefix = "wsil_"
    private val defaultType = 1
    private val pendingWidgetTypeKey = "pending_widget_type"
    private val pendingWidgetStyleIdKey = "pending_widget_style_id"
    private val pendingWidgetSkinIdKey = "pending_widget_skin_id"
    private val pendingWidgetExpiresAtKey = "pending_widget_expires_at"
    /**
     * 10 × 60 × 1000 = 600000 ms, which is ten minutes.
     */
    private val pendingTimeoutMillis = 10 * 60 * 1000L

    /**
     * One table holds every widget type's styles, keyed by identify. Ids must be unique across all
     * types, which is why the day, dayplus, week and month variants carry different prefixes.
     * Registering an existing id replaces the earlier entry.
     */
    private val styleMap = mutableMapOf<String, SkinItem>()

    private val dayBluecolors = "day-bluecolors"
    private val styleDay2 = "styleDay2"
    private val dayYellowtree = "day-yellowtree"
    private val dayBluenote = "day-bluenote"
    private val dayPlants = "day-plants"
    private val dayGradient01 = "day-gradient01"
    private val dayLemonjuice = "day-lemonjuice"
    private val dayColorstone = "day-colorstone"
    private val styleDay9 = "styleDay9"
    private val styleDay10 = "styleDay10"
    private val styleDayRose = "styleDayRose"
    private val styleDayLine = "styleDayLine"
    private val styleDayLeather = "styleDayLeather"
    private val dayDarkastronaut = "day-darkastronaut"
    private val daySunflower = "day-sunflower"
    private val dayDarkdolphin = "day-darkdolphin"
    private val dayDarksun = "day-darksun"
    private val dayTulip = "day_tulip"
    private val dayBlackGold = "day_black_gold"
    private val dayBlackGoldViolin = "day_black_gold_violin"
    private val dayFootball = "day_football"
    private val dayBasketball = "day_basketball"
    private val daySummerBeach = "day_summer_beach"
    private val daySportsCar = "day_sports_car"
    private val dayScape1 = "day_scape1"
    private val dayScape2 = "day_scape2"
    private val dayParchment = "day_parchment"
    private val dayDarkmountain = "day_darkmountain"
    private val daySky = "day_sky"
    private val daySportsCar1 = "day_sports_car1"
    private val dayChristmasgift = "day_christmasgift"
    private val dayChristmastree = "day_christmastree"
    private val dayFireworks = "day_fireworks"
    private val dayNeon = "day_neon"

    private val dayplus2Spring = "Dayplus2_spring"
    private val dayplus2Seaside = "Dayplus2_seaside"
    private val dayplus2Yellowtree = "Dayplus2_yellowtree"
    private val dayplus2Snowview = "Dayplus2_snowview"
    val dayplus2Night = "Dayplus2_night"
    private val dayplus2Menndog = "Dayplus2_menndog"

    private val dayplusParchment = "dayplus_parchment"
    private val dayplusDarkmountain = "dayplus_darkmountain"
    private val dayplusSky = "dayplus_sky"
    private val dayplusSportsCar1 = "dayplus_sports_car1"
    private val dayplusChristmastree = "dayplus_christmastree"
    private val dayplusTulip = "dayplus_tulip"
    private val dayplusFireworks = "dayplus_fireworks"
    private val dayplusRose = "dayplus_rose"
    private val dayplusLine = "dayplus_line"
    private val dayplusLeather = "dayplus_leather"
    private val dayplusNeon = "dayplus_neon"
    private val dayplusBlackGold = "dayplus_black_gold"
    private val dayplusBlackGoldViolin = "dayplus_black_gold_violin"
    private val dayplusFootball = "dayplus_football"
    private val dayplusBasketball = "dayplus_basketball"
    private val dayplusSummerBeach = "dayplus_summer_beach"
    private val dayplusSportsCar = "dayplus_sports_car"
    private val dayplusScape1 = "dayplus_scape1"
    private val dayplusScape2 = "dayplus_scape2"
    private val dayYellowcards = "day_yellowcards"
    private val dayYellowgrid = "day_yellowgrid"

    private val dayBoardTulip = "day_board_tulip"
    private val dayBoardAstronaut = "day_board_astronaut"
    private val dayBoardMountain = "day_board_mountain"
    private val dayBoardViolin = "day_board_violin"
    private val dayBoardStone = "day_board_stone"

    private val weekBluegrid = "week-bluegrid"
    private val weekPlants = "week-plants"
    private val weekDarkdolphin = "week-darkdolphin"
    private val weekDarksun = "week-darksun"
    private val weekLemonjuice = "week-lemonjuice"
    private val weekColorstone = "week-colorstone"
    private val weekDarkastronaut = "week-darkastronaut"
    private val weekSunflower = "week-sunflower"
    private val weekRose = "week-rose"
    private val weekCat = "week-cat"
    private val weekLine = "week-line"

    private val monthRose = "month_rose"
    private val monthCat = "month_cat"
    private val monthBlackGold = "month_black_gold"
    private val monthBlackGoldViolin = "month_black_gold_violin"
    private val monthFootball = "month_football"
    private val monthBasketball = "month_basketball"
    private val monthSummerBeach = "month_summer_beach"
    private val monthParchment = "month_parchment"
    private val monthDarkmountain = "month_darkmountain"
    private val monthSportsCar = "month_sports_car"
    private val monthScape1 = "month_scape1"
    private val monthScape2 = "month_scape2"
    private val monthChristmastree = "month_christmastree"
    private val monthTulip = "month_tulip"
    private val monthFireworks = "month_fireworks"

    private val agendaYellowtre = "agenda_yellowtre"
    private val agendaSunflower = "agenda_sunflower"
    val agendaFootball = "agenda_football"
    val agendaSummerBeach = "agenda_summer_beach"
    private val agendaParchment = "agenda_parchment"
    private val agendaTulip = "agenda_tulip"
    private val agendaDarkMountain = "agenda_dark_mountain"
    private val agendaDarksun = "agenda_darksun"
    private val agendaRose = "agenda_rose"
    private val agendaCat = "agenda_cat"
    private val agendaDarkastronaut = "agenda_darkastronaut"
    private val agendaScape1 = "agenda_scape1"
    private val agendaScape2 = "agenda_scape2"
    private val agendaDarkdolphin = "agenda_darkdolphin"
    private val agendaChristmastree = "agenda_christmastree"
    private val agendaFireworks = "agenda_fireworks"

    private val taskBluegrid = "task_bluegrid"
    private val taskRabbit = "task_rabbit"
    private val taskRose = "task_rose"
    private val taskDarkdolphin = "task_darkdolphin"
    private val taskColorstone = "task_colorstone"
    private val taskTulip = "task_tulip"
    val taskSummerBeach = "task_summer_beach"
    private val taskSunflower = "task_sunflower"
    private val taskSportsCar = "task_sports_car"
    private val taskMountain = "task_mountain"

    val memoSummerBeach = "memo_summer_beach"
    private val memoSportsCar = "memo_sports_car"
    private val memoSunflower = "memo_sunflower"
    private val memoBluegrid = "memo_bluegrid"
    private val memoMountain = "memo_mountain"
    private val memoDarkdolphin = "memo_darkdolphin"
    private val memoColorstone = "memo_colorstone"
    private val memoTulip = "memo_tulip"
    private val memoRabbit = "memo_rabbit"

    private val countdownChristmastree = "countdown_christmastree"
    private val countdownDarksun = "countdown_darksun"
    private val countdownLemonjuice = "countdown_lemonjuice"
    private val countdownRabbit = "countdown_rabbit"
    private val countdownSunflower = "countdown_sunflower"

    private val monthAlien = "month_alien"
    private val monthOrangeGrid = "month_orange_grid"

    private val weekGridRose = "week_grid_rose"
    private val weekGridCat = "week_grid_cat"
    private val weekGridLine = "week_grid_line"
    private val weekGridBlackGold = "week_grid_black_gold"
    private val weekGridBlackGoldViolin = "week_grid_black_gold_violin"
    private val weekGridFootball = "week_grid_football"
    private val weekGridBasketball = "week_grid_basketball"
    private val weekGridSummerBeach = "week_grid_summer_beach"
    private val weekGridSportsCar = "week_grid_sports_car"
    private val weekGridScape1 = "week_grid_scape1"
    private val weekGridScape2 = "week_grid_scape2"
    private val weekGridChristmastree = "week_grid_christmastree"
    private val weekGridTulip = "week_grid_tulip"

    private val weekChristmastree = "week_christmastree"
    private val weekTulip = "week_tulip"
    private val weekFireworks = "week_fireworks"

    private val iconwBasicsLogo = "iconw_basics_logo"
    private val iconwBasicsBluegreen = "iconw_basics_bluegreen"
    private val iconwGradientPinkandpurple = "iconw_gradient_pinkandpurple"
    private val iconwIllustrationStarrysky = "iconw_illustration_starrysky"
    private val iconwIllustrationAutumn = "iconw_illustration_autumn"
    val iconwXmasWreath = "iconw_xmas_wreath"
    val iconwXmasRedwall = "iconw_xmas_redwall"
    val iconwXmasLight = "iconw_xmas_light"
    val iconwXmasStar = "iconw_xmas_star"
    private val iconwMaterialWood = "iconw_material_wood"
    val iconwMaterialMetal = "iconw_material_metal"

    /**
     * Builds the whole style table once per instance. Registration order does not set display
     * order; the get...Styles lists below do. A malformed primary colour throws while this block
     * runs, so the instance cannot be created.
     */
    init {
        // isLight defaults to true and isSetTitle to true when omitted, so this entry is light,
        // pro and titled.
        registerStyle(typeDayKey, dayBluecolors,
            R.layout.widget_calendar_day1, R.layout.widget_adapter_day_event, R.drawable.widget_day_preview_style1,
            "widget_day_bg1", "#009EFE", isPro = true)
        registerStyle(typeDayKey, styleDay2,
            R.layout.widget_calendar_day2, R.layout.widget_adapter_day_event, R.drawable.widget_day_preview_style2,
            "widget_day_bg2", "#FF4F97", isPro = true)
        registerStyle(typeDayKey, dayYellowtree,
            R.layout.widget_calendar_day3, R.layout.widget_adapter_day_event, R.drawable.widget_day_preview_style3,
            "widget_day_bg3", "#FFAA00")
        registerStyle(typeDayKey, dayBluenote,
            R.layout.widget_calendar_day4, R.layout.widget_adapter_day_event, R.drawable.widget_day_preview_style4,
            "widget_day_bg4", "#009EFE", isPro = true)
        registerStyle(typeDayKey, dayPlants,
            R.layout.widget_calendar_day5, R.layout.widget_adapter_day_event, R.drawable.widget_day_preview_style5,
            "widget_day_bg5", "#00BCAE")
        registerStyle(typeDayKey, dayGradient01,
            R.layout.widget_calendar_day6, R.layout.widget_adapter_day_event, R.drawable.widget_day_preview_style6,
            "widget_day_bg6", "#009EFE", isPro = true)
        registerStyle(typeDayKey, dayLemonjuice,
            R.layout.widget_calendar_day7, R.layout.widget_adapter_day_event, R.drawable.widget_day_preview_style7,
            "widget_day_bg7", "#009EFE", isPro = true)
        registerStyle(typeDayKey, dayColorstone,
            R.layout.widget_calendar_day8, R.layout.widget_adapter_day_event, R.drawable.widget_day_preview_style8,
            "widget_day_bg8", "#FF88D8", isPro = true)
        registerStyle(typeDayKey, styleDay9,
            R.layout.widget_calendar_day9, R.layout.widget_adapter_day_event, R.drawable.widget_day_preview_style9,
            "widget_day_bg9", "#009EFE", isPro = true)
        registerStyle(typeDayKey, styleDay10,
            R.layout.widget_calendar_day10, R.layout.widget_adapter_day_event, R.drawable.widget_day_preview_style10,
            "widget_day_bg10", "#009EFE", isPro = true)
        // Rose, line and leather reuse the day10 main layout. They differ only in preview,
        // background name, primary colour and isLight.
        registerStyle(typeDayKey, styleDayRose,
            R.layout.widget_calendar_day10, R.layout.widget_adapter_day_event, R.drawable.widget_preview_style_rose,
            "widget_day_rose", "#A31A2E", isLight = false, isPro = true)
        registerStyle(typeDayKey, styleDayLine,
            R.layout.widget_calendar_day10, R.layout.widget_adapter_day_event, R.drawable.widget_preview_style_line,
            "widget_day_line", "#A31A2E", isLight = false, isPro = true)
        registerStyle(typeDayKey, styleDayLeather,
            R.layout.widget_calendar_day10, R.layout.widget_adapter_day_event, R.drawable.widget_preview_style_leather,
            "widget_day_leather", "#D47637", isLight = false, isPro = true)
        // Dark day styles from here on use the event11 row layout rather than the plain day event
        // row.
        registerStyle(typeDayKey, dayDarkastronaut,
            R.layout.widget_calendar_day11, R.layout.widget_adapter_day_event11, R.drawable.widget_day_preview_style11,
            "widget_day_bg11", "#009EFE", isLight = false, isPro = true)
        registerStyle(typeDayKey, daySunflower,
            R.layout.widget_calendar_day12, R.layout.widget_adapter_day_event, R.drawable.widget_day_preview_style12,
            "widget_day_bg12", "#009EFE", isPro = true)
        registerStyle(typeDayKey, dayDarkdolphin,
            R.layout.widget_calendar_day13, R.layout.widget_adapter_day_event11, R.drawable.widget_day_preview_style13,
            "widget_day_bg13", "#009EFE", isLight = false, isPro = true)
        registerStyle(typeDayKey, dayYellowcards,
            R.layout.widget_calendar_day_alien, R.layout.widget_adapter_day_event11, R.drawable.widget_day_preview_style_alien,
            "widget_day_bg_alien", "#F99D5E", isLight = true, isPro = false)
        registerStyle(typeDayKey, dayYellowgrid,
            R.layout.widget_calendar_day_orange_grid, R.layout.widget_adapter_day_event11, R.drawable.widget_day_preview_style_orange_grid,
            "widget_day_bg_orange_grid", "#F99D5E", isLight = true, isPro = true)
        registerStyle(typeDayKey, dayDarksun,
            R.layout.widget_calendar_day14, R.layout.widget_adapter_day_event11, R.drawable.widget_day_preview_style14,
            "widget_day_bg14", "#DFA100", isLight = false, isPro = true)
        registerStyle(typeDayKey, dayBlackGold,
            R.layout.widget_calendar_day14, R.layout.widget_adapter_day_event11, R.drawable.widget_day_preview_style_black_gold,
            "widget_day_bg_black_gold", "#009EFE", isLight = false, isPro = true)
        registerStyle(typeDayKey, dayBlackGoldViolin,
            R.layout.widget_calendar_day14, R.layout.widget_adapter_day_event11, R.drawable.widget_day_preview_style_black_gold_violin,
            "widget_day_bg_black_gold_violin", "#009EFE", isLight = false, isPro = true)
        registerStyle(typeDayKey, dayFootball,
            R.layout.widget_calendar_day14, R.layout.widget_adapter_day_event11, R.drawable.widget_day_preview_style_football,
            "widget_day_bg_football", "#387946", isLight = true, isPro = true)
        registerStyle(typeDayKey, dayBasketball,
            R.layout.widget_calendar_day14, R.layout.widget_adapter_day_event11, R.drawable.widget_day_preview_style_basketball,
            "widget_day_bg_basketball", "#DD5F37", isLight = true, isPro = true)
        registerStyle(typeDayKey, daySummerBeach,
            R.layout.widget_calendar_day14, R.layout.widget_adapter_day_event11, R.drawable.widget_day_preview_style_summer_beach,
            "widget_day_bg_summer_beach", "#54CFFF", isLight = true, isPro = true)
        registerStyle(typeDayKey, daySportsCar,
            R.layout.widget_calendar_day14, R.layout.widget_adapter_day_event11, R.drawable.widget_day_preview_style_sport_car,
            "widget_day_bg_sport_car", "#009EFE", isLight = false, isPro = true)
        // Parchment, dark mountain, sky and sports car 1 share the parchment main layout and are
        // told apart by preview and background name.
        registerStyle(typeDayKey, dayParchment,
            R.layout.widget_calendar_day_parchment, R.layout.widget_adapter_day_event11, R.drawable.widget_day_preview_style_parchment,
            "widget_day_bg_parchment", "#945B14", isLight = true, isPro = true)
        registerStyle(typeDayKey, dayDarkmountain,
            R.layout.widget_calendar_day_parchment, R.layout.widget_adapter_day_event11, R.drawable.widget_month_preview_style_moon,
            "widget_day_bg_darkmountain", "#009EFE", isLight = false, isPro = true)
        registerStyle(typeDayKey, dayChristmasgift,
            R.layout.widget_calendar_day_christmasgift, R.layout.widget_adapter_day_event11, R.drawable.widget_day_preview_style_christmastree,
            "widget_day_bg_christmastree", "#FFB600", isLight = false, isPro = true)
        registerStyle(typeDayKey, dayChristmastree,
            R.layout.widget_calendar_day_christmastree, R.layout.widget_adapter_day_event11, R.drawable.widget_month_preview_style_christmastree,
            "widget_month_content_christmastree", "#458B56", isLight = false, isPro = false)
        registerStyle(typeDayKey, dayTulip,
            R.layout.widget_calendar_day_tulip, R.layout.widget_adapter_day_event11, R.drawable.widget_preview_style_tulip,
            "shape_r_16_c_fff3f7", "#F976AA", isLight = true, isPro = false)
        registerStyle(typeDayKey, daySky,
            R.layout.widget_calendar_day_parchment, R.layout.widget_adapter_day_event11, R.drawable.widget_day_preview_style_sky,
            "widget_day_bg_starry_sky", "#009EFE", isLight = false, isPro = true)
        registerStyle(typeDayKey, daySportsCar1,
            R.layout.widget_calendar_day_parchment, R.layout.widget_adapter_day_event11, R.drawable.widget_day_preview_style_car1,
            "widget_day_bg_sport_car1", "#009EFE", isLight = false, isPro = true)
        registerStyle(typeDayKey, dayScape1,
            R.layout.widget_calendar_day14, R.layout.widget_adapter_day_event11, R.drawable.widget_day_preview_style_scape1,
            "widget_day_bg_scape1", "#009EFE", isLight = false, isPro = true)
        registerStyle(typeDayKey, dayScape2,
            R.layout.widget_calendar_day14, R.layout.widget_adapter_day_event11, R.drawable.widget_day_preview_style_scape2,
            "widget_day_bg_scape2", "#009EFE", isLight = false, isPro = true)
        registerStyle(typeDayKey, dayFireworks,
            R.layout.widget_calendar_day_fireworks, R.layout.widget_adapter_day_event, R.drawable.widget_day_preview_fireworks,
            "widget_day_bg_fireworks", "#9178EF", isLight = false, isPro = true)
        registerStyle(typeDayKey, dayNeon,
            R.layout.widget_calendar_day_neon, R.layout.widget_adapter_day_event, R.drawable.widget_day_preview_style_neon,
            "widget_day_bg_neon", "#FAAB00", isLight = false, isPro = true)

        // All day board styles share one event row layout. Four of them also share the same
        // background name and differ in main layout, preview and colour.
        registerStyle(typeDayBoardKey, dayBoardTulip,
            R.layout.widget_calendar_day_board_tulip, R.layout.widget_adapter_day_board_event, R.drawable.widget_preview_style_tulip,
            "widget_week_bg8", "#F976AA", isLight = true, isPro = false)
        registerStyle(typeDayBoardKey, dayBoardMountain,
            R.layout.widget_calendar_day_board_mountain, R.layout.widget_adapter_day_board_event, R.drawable.widget_month_preview_style_moon,
            "widget_week_bg8", "#009EFE", isLight = false, isPro = false)
        registerStyle(typeDayBoardKey, dayBoardViolin,
            R.layout.widget_calendar_day_board_violin, R.layout.widget_adapter_day_board_event, R.drawable.widget_day_preview_style_black_gold_violin,
            "widget_week_bg8", "#FF9D26", isLight = false, isPro = false)
        registerStyle(typeDayBoardKey, dayBoardStone,
            R.layout.widget_calendar_day_board_stone, R.layout.widget_adapter_day_board_event, R.drawable.widget_preview_style_stone,
            "widget_week_bg8", "#FF9D26", isLight = true, isPro = false)
        registerStyle(typeDayBoardKey, dayBoardAstronaut,
            R.layout.widget_calendar_day_board_astronaut, R.layout.widget_adapter_day_board_event, R.drawable.widget_day_preview_style11,
            "widget_week_bg4", "#009EFE", isLight = false, isPro = true)

        // All dayplus2 styles share one main layout and one event row and differ only in preview,
        // background and isLight. Night is the only dark one and is also the default filled in by
        // getWidgetSettingInfo for type 8.
        registerStyle(typeDayPlus2Key, dayplus2Spring,
            R.layout.widget_calendar_day_pro2, R.layout.widget_adapter_day_pro2_event, R.drawable.widget_day_pro2_preview_style_spring,
            "widget_day_pro2_bg_spring", "#009EFE", isLight = true, isPro = true)
        registerStyle(typeDayPlus2Key, dayplus2Seaside,
            R.layout.widget_calendar_day_pro2, R.layout.widget_adapter_day_pro2_event, R.drawable.widget_day_pro2_preview_style_summer,
            "widget_day_pro2_bg_summer", "#009EFE", isLight = true, isPro = true)
        registerStyle(typeDayPlus2Key, dayplus2Yellowtree,
            R.layout.widget_calendar_day_pro2, R.layout.widget_adapter_day_pro2_event, R.drawable.widget_day_pro2_preview_style_autumn,
            "widget_day_pro2_bg_autumn", "#009EFE", isLight = true, isPro = true)
        registerStyle(typeDayPlus2Key, dayplus2Snowview,
            R.layout.widget_calendar_day_pro2, R.layout.widget_adapter_day_pro2_event, R.drawable.widget_day_pro2_preview_style_winter,
            "widget_day_pro2_bg_winter", "#009EFE", isLight = true, isPro = true)
        registerStyle(typeDayPlus2Key, dayplus2Night,
            R.layout.widget_calendar_day_pro2, R.layout.widget_adapter_day_pro2_event, R.drawable.widget_day_pro2_preview_style_night,
            "widget_day_pro2_bg_night", "#009EFE", isLight = false, isPro = true)
        registerStyle(typeDayPlus2Key, dayplus2Menndog,
            R.layout.widget_calendar_day_pro2, R.layout.widget_adapter_day_pro2_event, R.drawable.widget_day_pro2_preview_style_mendog,
            "widget_day_pro2_bg_mendog", "#009EFE", isLight = true, isPro = true)

        // These register under typeDayPlusKey, and several reuse the parchment or black-gold main
        // layout with a different preview and background.
        registerStyle(typeDayPlusKey, dayplusParchment,
            R.layout.widget_calendar_day_pro_parchment, R.layout.widget_adapter_day_pro_event, R.drawable.widget_month_preview_style_parchment_paper,
            "widget_day_bg_parchment", "#009EFE", isLight = true, isPro = true)
        registerStyle(typeDayPlusKey, dayplusDarkmountain,
            R.layout.widget_calendar_day_pro_parchment, R.layout.widget_adapter_day_pro_event, R.drawable.widget_month_preview_style_moon,
            "widget_day_bg_darkmountain", "#009EFE", isLight = false, isPro = true)
        registerStyle(typeDayPlusKey, dayplusSky,
            R.layout.widget_calendar_day_pro_parchment, R.layout.widget_adapter_day_pro_event, R.drawable.widget_day_preview_style_sky,
            "widget_day_bg_starry_sky", "#009EFE", isLight = false, isPro = true)
        registerStyle(typeDayPlusKey, dayplusSportsCar1,
            R.layout.widget_calendar_day_pro_parchment, R.layout.widget_adapter_day_pro_event, R.drawable.widget_day_preview_style_car1,
            "widget_day_bg_sport_car1", "#009EFE", isLight = false, isPro = true)
        registerStyle(typeDayPlusKey, dayplusTulip,
            R.layout.widget_calendar_day_pro_tulip, R.layout.widget_adapter_day_pro_event, R.drawable.widget_preview_style_tulip,
            "shape_r_16_c_fff3f7", "#F976AA", isLight = true, isPro = false)
        registerStyle(typeDayPlusKey, dayplusChristmastree,
            R.layout.widget_calendar_day_pro_christmastree, R.layout.widget_adapter_day_pro_event, R.drawable.widget_month_preview_style_christmastree,
            "widget_month_content_christmastree", "#458B56", isLight = false, isPro = false)
        registerStyle(typeDayPlusKey, dayplusFireworks,
            R.layout.widget_calendar_day_pro_parchment, R.layout.widget_adapter_day_pro_event, R.drawable.widget_day_preview_fireworks,
            "widget_day_bg_fireworks", "#9178EF", isLight = false, isPro = true)
        registerStyle(typeDayPlusKey, dayplusRose,
            R.layout.widget_calendar_day_pro_parchment, R.layout.widget_adapter_day_pro_event, R.drawable.widget_preview_style_rose,
            "widget_day_rose", "#A31A2E", isLight = false, isPro = true)
        registerStyle(typeDayPlusKey, dayplusLine,
            R.layout.widget_calendar_day_pro_parchment, R.layout.widget_adapter_day_pro_event, R.drawable.widget_preview_style_line,
            "widget_day_line", "#9178EF", isLight = false, isPro = true)
        registerStyle(typeDayPlusKey, dayplusLeather,
            R.layout.widget_calendar_day_pro_parchment, R.layout.widget_adapter_day_pro_event, R.drawable.widget_preview_style_leather,
            "widget_day_plus_leather", "#D47637", isLight = false, isPro = true)
        registerStyle(typeDayPlusKey, dayplusNeon,
            R.layout.widget_calendar_day_pro_neno, R.layout.widget_adapter_day_pro_event, R.drawable.widget_month_preview_neon,
            "widget_day_bg_neon", "#FAAB00", isLight = false, isPro = true)
        registerStyle(typeDayPlusKey, dayplusBlackGold,
            R.layout.widget_calendar_day_pro_black_gold, R.layout.widget_adapter_day_pro_event, R.drawable.widget_day_preview_style_black_gold,
            "widget_day_bg_black_gold", "#009EFE", isLight = false, isPro = true)
        registerStyle(typeDayPlusKey, dayplusBlackGoldViolin,
            R.layout.widget_calendar_day_pro_black_gold, R.layout.widget_adapter_day_pro_event, R.drawable.widget_day_preview_style_black_gold_violin,
            "widget_day_bg_black_gold_violin", "#009EFE", isLight = false, isPro = true)
        registerStyle(typeDayPlusKey, dayplusFootball,
            R.layout.widget_calendar_day_pro_black_gold, R.layout.widget_adapter_day_pro_event, R.drawable.widget_day_preview_style_football,
            "widget_day_bg_football", "#387946", isLight = true, isPro = true)
        registerStyle(typeDayPlusKey, dayplusBasketball,
            R.layout.widget_calendar_day_pro_black_gold, R.layout.widget_adapter_day_pro_event, R.drawable.widget_day_preview_style_basketball,
            "widget_day_bg_basketball", "#DD5F37", isLight = true, isPro = true)
        registerStyle(typeDayPlusKey, dayplusSummerBeach,
            R.layout.widget_calendar_day_pro_black_gold, R.layout.widget_adapter_day_pro_event, R.drawable.widget_day_preview_style_summer_beach,
            "widget_day_bg_summer_beach", "#54CFFF", isLight = true, isPro = true)
        registerStyle(typeDayPlusKey, dayplusSportsCar,
            R.layout.widget_calendar_day_pro_black_gold, R.layout.widget_adapter_day_pro_event, R.drawable.widget_day_preview_style_sport_car,
            "widget_day_bg_sport_car", "#009EFE", isLight = false, isPro = true)
        registerStyle(typeDayPlusKey, dayplusScape1,
            R.layout.widget_calendar_day_pro_black_gold, R.layout.widget_adapter_day_pro_event, R.drawable.widget_day_preview_style_scape1,
            "widget_day_bg_scape1", "#009EFE", isLight = false, isPro = true)
        registerStyle(typeDayPlusKey, dayplusScape2,
            R.layout.widget_calendar_day_pro_black_gold, R.layout.widget_adapter_day_pro_event, R.drawable.widget_day_preview_style_scape2,
            "widget_day_bg_scape2", "#009EFE", isLight = false, isPro = true)

        registerStyle(typeWeekKey, weekBluegrid,
            R.layout.widget_calendar_week1, R.layout.widget_adapter_week_event1, R.drawable.widget_week_preview_style1,
            "widget_week_bg1", "#46A0F9", isPro = true,)
        registerStyle(typeWeekKey, weekPlants,
            R.layout.widget_calendar_week2, R.layout.widget_adapter_week_event2, R.drawable.widget_week_preview_style2,
            "widget_week_bg2", "#53D6CB", isLight = true)
        registerStyle(typeWeekKey, weekDarkdolphin,
            R.layout.widget_calendar_week3, R.layout.widget_adapter_week_event3, R.drawable.widget_week_preview_style3,
            "widget_week_bg3", "#5F77FF", isLight = false)
        registerStyle(typeWeekKey, weekDarksun,
            R.layout.widget_calendar_week4, R.layout.widget_adapter_week_event4, R.drawable.widget_week_preview_style4,
            "widget_week_bg4", "#FBC756", isLight = false)
        registerStyle(typeWeekKey, weekLemonjuice,
            R.layout.widget_calendar_week5, R.layout.widget_adapter_week_event5, R.drawable.widget_week_preview_style5,
            "widget_week_bg5", "#F09D00", isLight = true, isPro = true)
        registerStyle(typeWeekKey, weekColorstone,
            R.layout.widget_calendar_week6, R.layout.widget_adapter_week_event2, R.drawable.widget_week_preview_style6,
            "widget_week_bg6", "#FF9D00", isLight = true, isPro = true)
        registerStyle(typeWeekKey, weekDarkastronaut,
            R.layout.widget_calendar_week7, R.layout.widget_adapter_week_event7, R.drawable.widget_week_preview_style7,
            "widget_week_bg7", "#009EFE", isLight = false, isPro = true)
        registerStyle(typeWeekKey, weekRose,
            R.layout.widget_calendar_week_rose, R.layout.widget_adapter_week_event7, R.drawable.widget_preview_style_rose,
            "widget_week_bg7", "#BB273C", isLight = false, isPro = true)
        registerStyle(typeWeekKey, weekCat,
            R.layout.widget_calendar_week_cat, R.layout.widget_adapter_week_event7, R.drawable.widget_preview_style_cat,
            "widget_week_bg7", "#F79330", isLight = false, isPro = true)
        registerStyle(typeWeekKey, weekLine,
            R.layout.widget_calendar_week_line, R.layout.widget_adapter_week_event7, R.drawable.widget_preview_style_line,
            "widget_week_bg7", "#FD25FE", isLight = false, isPro = true)
        registerStyle(typeWeekKey, weekSunflower,
            R.layout.widget_calendar_week8, R.layout.widget_adapter_week_event2, R.drawable.widget_week_preview_style8,
            "widget_week_bg8", "#24BEFF", isLight = true, isPro = true)
        registerStyle(typeWeekKey, weekFireworks,
            R.layout.widget_calendar_week_fireworks, R.layout.widget_adapter_week_event7, R.drawable.widget_day_preview_fireworks,
            "widget_week_bg8", "#9178EF", isLight = false, isPro = false)
        registerStyle(typeWeekKey, weekChristmastree,
            R.layout.widget_calendar_week_christmastree, R.layout.widget_adapter_week_event7, R.drawable.widget_month_preview_style_christmastree,
            "widget_week_bg8", "#458B56", isLight = false, isPro = false)
        registerStyle(typeWeekKey, weekTulip,
            R.layout.widget_calendar_week_tulip, R.layout.widget_adapter_week_event7, R.drawable.widget_preview_style_tulip,
            "widget_week_bg8", "#F976AA", isLight = true, isPro = false)

        // The three positional flags are isLight, isPro and isSetTitle. Every grid style here is
        // non-pro and registered with isSetTitle false.
        registerStyle(typeGridKey, weekGridBlackGold,
            R.layout.widget_calendar_week_pro_black_gold, R.layout.widget_adapter_week_pro_date, R.drawable.widget_day_preview_style_black_gold,
            "widget_day_bg_black_gold", "#009EFE", false, false, false)
        registerStyle(typeGridKey, weekGridBlackGoldViolin,
            R.layout.widget_calendar_week_pro_violin, R.layout.widget_adapter_week_pro_date, R.drawable.widget_day_preview_style_black_gold_violin,
            "widget_day_bg_black_gold_violin", "#009EFE", false, false, false)
        registerStyle(typeGridKey, weekGridRose,
            R.layout.widget_calendar_week_pro_rose, R.layout.widget_adapter_week_pro_date, R.drawable.widget_preview_style_rose,
            "widget_day_bg_black_gold_violin", "#C8344A", false, false, false)
        registerStyle(typeGridKey, weekGridCat,
            R.layout.widget_calendar_week_pro_cat, R.layout.widget_adapter_week_pro_date, R.drawable.widget_preview_style_cat,
            "widget_day_bg_black_gold_violin", "#F79330", false, false, false)
        registerStyle(typeGridKey, weekGridLine,
            R.layout.widget_calendar_week_pro_line, R.layout.widget_adapter_week_pro_date, R.drawable.widget_preview_style_line,
            "widget_day_bg_black_gold_violin", "#FE4DFF", false, false, false)
        registerStyle(typeGridKey, weekGridFootball,
            R.layout.widget_calendar_week_pro_football, R.layout.widget_adapter_week_pro_date, R.drawable.widget_day_preview_style_football,
            "widget_day_bg_football", "#387946", true, false, false)
        registerStyle(typeGridKey, weekGridBasketball,
            R.layout.widget_calendar_week_pro_basketball, R.layout.widget_adapter_week_pro_date, R.drawable.widget_day_preview_style_basketball,
            "widget_day_bg_basketball", "#DD5F37", true, false, false)
        registerStyle(typeGridKey, weekGridSummerBeach,
            R.layout.widget_calendar_week_pro_summer_beach, R.layout.widget_adapter_week_pro_date, R.drawable.widget_day_preview_style_summer_beach,
            "widget_day_bg_summer_beach", "#54CFFF", true, false, false)
        registerStyle(typeGridKey, weekGridSportsCar,
            R.layout.widget_calendar_week_pro_sport_car, R.layout.widget_adapter_week_pro_date, R.drawable.widget_day_preview_style_sport_car,
            "widget_day_bg_sport_car", "#009EFE", false, false, false)
        registerStyle(typeGridKey, weekGridScape1,
            R.layout.widget_calendar_week_pro_scape1, R.layout.widget_adapter_week_pro_date, R.drawable.widget_day_preview_style_scape1,
            "widget_day_bg_scape1", "#009EFE", false, false, false)
        registerStyle(typeGridKey, weekGridScape2,
            R.layout.widget_calendar_week_pro_scape2, R.layout.widget_adapter_week_pro_date, R.drawable.widget_day_preview_style_scape2,
            "widget_day_bg_scape2", "#009EFE", false, false, false)
        registerStyle(typeGridKey, weekGridChristmastree,
            R.layout.widget_calendar_week_pro_christmastree, R.layout.widget_adapter_week_pro_date, R.drawable.widget_month_preview_style_christmastree,
            "widget_day_bg_scape2", "#458B56", false, false, false)
        registerStyle(typeGridKey, weekGridTulip,
            R.layout.widget_calendar_week_pro_tulip, R.layout.widget_adapter_week_pro_date, R.drawable.widget_preview_style_tulip,
            "widget_day_bg_scape2", "#F976AA", true, false, false)

                // Every month style except orange grid is registered non-pro.
                registerStyle(typeMonthKey, monthBlackGold,
                    R.layout.widget_calendar_month_black_gold, R.layout.widget_adapter_month_event, R.drawable.widget_day_preview_style_black_gold,
                    "widget_day_bg_black_gold", "#009EFE", isLight = false, isPro = false)
                registerStyle(typeMonthKey, monthRose,
                    R.layout.widget_calendar_month_rose, R.layout.widget_adapter_month_event, R.drawable.widget_preview_style_rose,
                    "widget_day_bg_black_gold", "#C8344A", isLight = false, isPro = false)
                registerStyle(typeMonthKey, monthCat,
                    R.layout.widget_calendar_month_cat, R.layout.widget_adapter_month_event, R.drawable.widget_preview_style_cat,
                    "widget_day_bg_black_gold", "#ED8F20", isLight = false, isPro = false)
                registerStyle(typeMonthKey, monthBlackGoldViolin,
                    R.layout.widget_calendar_month_black_gold_violin, R.layout.widget_adapter_month_event, R.drawable.widget_day_preview_style_black_gold_violin,
                    "widget_day_bg_black_gold_violin", "#009EFE", isLight = false, isPro = false)
                registerStyle(typeMonthKey, monthFootball,
                    R.layout.widget_calendar_month_football, R.layout.widget_adapter_month_event, R.drawable.widget_day_preview_style_football,
                    "widget_day_bg_football", "#387946", isLight = true, isPro = false)
                registerStyle(typeMonthKey, monthBasketball,
                    R.layout.widget_calendar_month_basketball, R.layout.widget_adapter_month_event, R.drawable.widget_day_preview_style_basketball,
                    "widget_day_bg_basketball", "#DD5F37", isLight = true, isPro = false)
                registerStyle(typeMonthKey, monthSummerBeach,
                    R.layout.widget_calendar_month_summer_beach, R.layout.widget_adapter_month_event, R.drawable.widget_day_preview_style_summer_beach,
                    "widget_day_bg_summer_beach", "#54CFFF", isLight = true, isPro = false)
                registerStyle(typeMonthKey, monthSportsCar,
                    R.layout.widget_calendar_month_sport_car, R.layout.widget_adapter_month_event, R.drawable.widget_day_preview_style_sport_car,
                    "widget_day_bg_sport_car", "#009EFE", isLight = false, isPro = false)
                registerStyle(typeMonthKey, monthScape1,
                    R.layout.widget_calendar_month_scape1, R.layout.widget_adapter_month_event, R.drawable.widget_day_preview_style_scape1,
                    "widget_day_bg_scape1", "#009EFE", isLight = false, isPro = false)
                registerStyle(typeMonthKey, monthScape2,
                    R.layout.widget_calendar_month_scape2, R.layout.widget_adapter_month_event, R.drawable.widget_day_preview_style_scape2,
                    "widget_day_bg_scape2", "#009EFE", isLight = false, isPro = false)
                registerStyle(typeMonthKey, monthParchment,
                    R.layout.widget_calendar_month_parchment_paper, R.layout.widget_adapter_month_event, R.drawable.widget_month_preview_style_parchment_paper,
                    "widget_day_bg_scape2", "#009EFE", isLight = true, isPro = false)
                registerStyle(typeMonthKey, monthDarkmountain,
                    R.layout.widget_calendar_month_moon_mountain, R.layout.widget_adapter_month_event, R.drawable.widget_month_preview_style_moon,
                    "widget_day_bg_scape2", "#009EFE", isLight = false, isPro = false)
                registerStyle(typeMonthKey, monthChristmastree,
                    R.layout.widget_calendar_month_christmastree, R.layout.widget_adapter_month_event, R.drawable.widget_month_preview_style_christmastree,
                    "widget_day_bg_scape2", "#458B56", isLight = false, isPro = false)
                registerStyle(typeMonthKey, monthTulip,
                    R.layout.widget_calendar_month_tulip, R.layout.widget_adapter_month_event, R.drawable.widget_preview_style_tulip,
                    "widget_day_bg_scape2", "#F976AA", isLight = true, isPro = false)
                registerStyle(typeMonthKey, monthFireworks,
                    R.layout.widget_calendar_month_fireworks, R.layout.widget_adapter_month_event, R.drawable.widget_day_preview_fireworks,
                    "widget_day_bg_fireworks", "#9178EF", isLight = false, isPro = false)
                registerStyle(typeMonthKey, monthAlien,
                    R.layout.widget_calendar_month_alien, R.layout.widget_adapter_month_event, R.drawable.widget_month_preview_style_alien,
                    "widget_month_bg_alien", "#F99D5E", isLight = true, isPro = false)
                registerStyle(typeMonthKey, monthOrangeGrid,
                    R.layout.widget_calendar_month_orange_grid, R.layout.widget_adapter_month_event, R.drawable.widget_day_preview_style_orange_grid,
                    "widget_month_bg_orange_grid", "#F99D5E", isLight = true, isPro = true)

            registerStyle(typeAgendaKey, agendaYellowtre,
                R.layout.widget_calendar_agenda_yellow_tre, R.layout.widget_adapter_agenda_event, R.drawable.widget_day_preview_style3,
                "widget_day_bg3", "#FFAA00", isLight = true, isPro = false)
            registerStyle(typeAgendaKey, agendaSunflower,
                R.layout.widget_calendar_agenda_sunflower, R.layout.widget_adapter_agenda_event, R.drawable.widget_day_preview_style12,
                "widget_week_bg8", "#CFEFFD", isLight = true, isPro = false)
            registerStyle(typeAgendaKey, agendaFootball,
                R.layout.widget_calendar_agenda_football, R.layout.widget_adapter_agenda_event, R.drawable.widget_day_preview_style_football,
                "widget_day_bg_football", "#387946", isLight = true, isPro = false)
            registerStyle(typeAgendaKey, agendaSummerBeach,
                R.layout.widget_calendar_agenda_summer_beach, R.layout.widget_adapter_agenda_event, R.drawable.widget_day_preview_style_summer_beach,
                "widget_day_bg_summer_beach", "#54CFFF", isLight = true, isPro = false)
            registerStyle(typeAgendaKey, agendaDarksun,
                R.layout.widget_calendar_agenda_darksun, R.layout.widget_adapter_agenda_event, R.drawable.widget_day_preview_style14,
                "widget_week_bg4", "#DFA100", isLight = false, isPro = false)
            registerStyle(typeAgendaKey, agendaRose,
                R.layout.widget_calendar_agenda_rose, R.layout.widget_adapter_agenda_event, R.drawable.widget_preview_style_rose,
                "widget_week_bg4", "#009EFE", isLight = false, isPro = false)
            registerStyle(typeAgendaKey, agendaCat,
                R.layout.widget_calendar_agenda_cat, R.layout.widget_adapter_agenda_event, R.drawable.widget_preview_style_cat,
                "widget_week_bg4", "#009EFE", isLight = false, isPro = false)
            registerStyle(typeAgendaKey, agendaDarkastronaut,
                R.layout.widget_calendar_agenda_astronauts, R.layout.widget_adapter_agenda_event, R.drawable.widget_day_preview_style11,
                "widget_agenda_astronauts_icon", "#009EFE", isLight = false, isPro = false)
            registerStyle(typeAgendaKey, agendaScape1,
                R.layout.widget_calendar_agenda_scape1, R.layout.widget_adapter_agenda_event, R.drawable.widget_day_preview_style_scape1,
                "widget_day_bg_scape1", "#009EFE", isLight = false, isPro = false)
            registerStyle(typeAgendaKey, agendaScape2,
                R.layout.widget_calendar_agenda_scape2, R.layout.widget_adapter_agenda_event, R.drawable.widget_day_preview_style_scape2,
                "widget_day_bg_scape2", "#009EFE", isLight = false, isPro = false)
            // Positional flags are isLight = false and isPro = false; isSetTitle keeps its default
            // true.
            registerStyle(
                typeAgendaKey, agendaDarkdolphin,
                R.layout.widget_calendar_agenda_dolphin,
                R.layout.widget_adapter_agenda_event,
                R.drawable.widget_agenda_preview_style_dolphin,
                "widget_agenda_doplhin_icon",
                "#009EFE",
                false, false)
            registerStyle(
                typeAgendaKey,agendaChristmastree,
                R.layout.widget_calendar_agenda_christmastree,
                R.layout.widget_adapter_agenda_event,
                R.drawable.widget_month_preview_style_christmastree,
                "widget_content_christmastree_right",
                "#458B56",
                false, false)
            // isLight = true, isPro = false. Tulip shares its background name with the christmas
            // tree entry above.
            registerStyle(
                typeAgendaKey,agendaTulip,
                R.layout.widget_calendar_agenda_tulip,
                R.layout.widget_adapter_agenda_event,
                R.drawable.widget_preview_style_tulip,
                "widget_content_christmastree_right",
                "#F976AA",
                true, false)
            registerStyle(
                typeAgendaKey,agendaFireworks,
                R.layout.widget_calendar_agenda_firework,
                R.layout.widget_adapter_agenda_event,
                R.drawable.widget_day_preview_fireworks,
                "widget_month_bg_fireworks_top",
                "#9178EF",
                isLight = false,
                isPro = false)
            registerStyle(
                typeAgendaKey,agendaParchment,
                R.layout.widget_calendar_agenda_parchment_paper,
                R.layout.widget_adapter_agenda_event,
                R.drawable.widget_month_preview_style_parchment_paper,
                "widget_day_bg_scape2",
                "#009EFE",
                isLight = true,
                isPro = false)
            registerStyle(
                typeAgendaKey,agendaDarkMountain,
                R.layout.widget_calendar_agenda_moon,
                R.layout.widget_adapter_agenda_event,
                R.drawable.widget_month_preview_style_moon,
                "widget_agenda_doplhin_icon",
                "#009EFE",
                isLight = false,
                isPro = false)

            // Memo styles reuse the agenda event row layout.
            registerStyle(
                typeMemoKey, memoSummerBeach,
                R.layout.widget_single_memo_summer_beach,
                R.layout.widget_adapter_agenda_event,
                R.drawable.widget_day_preview_style_summer_beach,
                "widget_day_bg_summer_beach",
                "#54CFFF",
                isLight = true,
                isPro = false)
            registerStyle(
                typeMemoKey, memoSunflower,
                R.layout.widget_single_memo_sunflower,
                R.layout.widget_adapter_agenda_event,
                R.drawable.widget_day_preview_style12,
                "widget_week_bg8",
                "#E1FFFF",
                isLight = true,
                isPro = false)
            registerStyle(
                typeMemoKey, memoSportsCar,
                R.layout.widget_single_memo_sports_car,
                R.layout.widget_adapter_agenda_event,
                R.drawable.widget_day_preview_style_sport_car,
                "widget_day_bg_sport_car",
                "#000000",
                isLight = false,
                isPro = false)
            registerStyle(
                typeMemoKey, memoMountain,
                R.layout.widget_single_memo_mountain,
                R.layout.widget_adapter_agenda_event,
                R.drawable.widget_memo_preview_style_mountain,
                "widget_day_bg_sport_car",
                "#191919",
                isLight = false,
                isPro = false)
            registerStyle(
                typeMemoKey, memoBluegrid,
                R.layout.widget_single_memo_blue_grid,
                R.layout.widget_adapter_agenda_event,
                R.drawable.widget_memo_preview_style_blue_grid,
                "widget_memo_grid_bg1_icon1",
                "#009EFE",
                isLight = true,
                isPro = false)
            registerStyle(
                typeMemoKey, memoDarkdolphin,
                R.layout.widget_single_memo_dolphin,
                R.layout.widget_adapter_agenda_event,
                R.drawable.widget_memo_preview_style_dolphin,
                "widget_day_bg_sport_car",
                "#009EFE",
                isLight = false,
                isPro = false)
            registerStyle(
                typeMemoKey, memoColorstone,
                R.layout.widget_single_memo_color_stone,
                R.layout.widget_adapter_agenda_event,
                R.drawable.widget_memo_preview_style_color_stone,
                "widget_day_bg_sport_car",
                "#009EFE",
                isLight = true,
                isPro = false)
            registerStyle(
                typeMemoKey, memoTulip,
                R.layout.widget_single_memo_tulip,
                R.layout.widget_adapter_agenda_event,
                R.drawable.widget_preview_style_tulip,
                "widget_day_bg_sport_car",
                "#F976AA",
                isLight = true,
                isPro = false)
            registerStyle(
                typeMemoKey, memoRabbit,
                R.layout.widget_single_memo_rabbit,
                R.layout.widget_adapter_agenda_event,
                R.drawable.widget_preview_style_rabbit,
                "widget_day_bg_sport_car",
                "#F976AA",
                isLight = true,
                isPro = false)

        // Task styles all use the same task row layout; dark dolphin is the only one left at the
        // default isPro = false besides tulip.
        registerStyle(
            typeTaskKey, taskBluegrid,
            R.layout.widget_calendar_task_bluegrid,
            R.layout.widget_adapter_task,
            R.drawable.widget_task_preview_bluegrid,
            "widget_week_bg1", "#46A0F9", isPro = true)
        registerStyle(
            typeTaskKey, taskRabbit,
            R.layout.widget_calendar_task_rabbit,
            R.layout.widget_adapter_task,
            R.drawable.widget_preview_style_rabbit,
            "widget_week_bg1", "#46A0F9", isLight = true, isPro = true)
        registerStyle(
            typeTaskKey, taskRose,
            R.layout.widget_calendar_task_rose,
            R.layout.widget_adapter_task,
            R.drawable.widget_preview_style_rose,
            "widget_week_bg1", "#46A0F9", isLight = false, isPro = true)
        registerStyle(
            typeTaskKey, taskDarkdolphin,
            R.layout.widget_calendar_task_whale,
            R.layout.widget_adapter_task,
            R.drawable.widget_task_preview_whale,
            "widget_week_bg3", "#5F77FF", isLight = false)
        registerStyle(
            typeTaskKey, taskColorstone,
            R.layout.widget_calendar_task_colorstone,
            R.layout.widget_adapter_task,
            R.drawable.widget_task_preview_colorstone,
            "widget_week_bg6", "#FF9D00", isLight = true, isPro = true)
        registerStyle(
            typeTaskKey, taskTulip,
            R.layout.widget_calendar_task_tulip,
            R.layout.widget_adapter_task,
            R.drawable.widget_preview_style_tulip,
            "widget_week_bg6", "#F976AA", isLight = true, isPro = false)
        registerStyle(
            typeTaskKey, taskSummerBeach,
            R.layout.widget_calendar_task_summerbeach,
            R.layout.widget_adapter_task,
            R.drawable.widget_day_preview_style_summer_beach,
            "widget_day_bg_summer_beach", "#54CFFF", isLight = true, isPro = true)
        registerStyle(
            typeTaskKey, taskSunflower,
            R.layout.widget_calendar_task_sunflower,
            R.layout.widget_adapter_task,
            R.drawable.widget_week_preview_style8,
            "widget_week_bg8", "#24BEFF", isLight = true, isPro = true)
        registerStyle(
            typeTaskKey, taskSportsCar,
            R.layout.widget_calendar_task_sportscar,
            R.layout.widget_adapter_task,
            R.drawable.widget_day_preview_style_sport_car,
            "widget_day_bg_sport_car", "#000000", isLight = false, isPro = true)
        registerStyle(
            typeTaskKey, taskMountain,
            R.layout.widget_calendar_task_mountain,
            R.layout.widget_adapter_task,
            R.drawable.widget_memo_preview_style_mountain,
            "widget_day_bg_sport_car", "#191919", isLight = false, isPro = true)

        // Positional flags are isLight, isPro and isSetTitle. All countdown styles are non-pro and
        // untitled.
        registerStyle(
            typeCountDownKey, countdownChristmastree,
            R.layout.widget_calendar_countdown_christmastree,
            R.layout.widget_adapter_countdown_event,
            R.drawable.widget_month_preview_style_christmastree,
            "widget_day_bg_sport_car", "#458B56", false, false, false)
            registerStyle(
                typeCountDownKey, countdownDarksun,
                R.layout.widget_calendar_countdown_darksun,
                R.layout.widget_adapter_countdown_event,
            R.drawable.widget_week_preview_style4,
            "widget_week_bg4", "#FBC756", false, false, false)
            registerStyle(
                typeCountDownKey, countdownLemonjuice,
                R.layout.widget_calendar_countdown_lemonjuice,
                R.layout.widget_adapter_countdown_event,
                R.drawable.widget_week_preview_style5,
                "widget_week_bg5", "#F09D00", true, false, false)
            registerStyle(
                typeCountDownKey, countdownRabbit,
                R.layout.widget_calendar_countdown_rabbit,
                R.layout.widget_adapter_countdown_event,
                R.drawable.widget_preview_style_rabbit,
                "widget_week_bg5", "#F09D00", true, false, false)
            registerStyle(
                typeCountDownKey, countdownSunflower,
                R.layout.widget_calendar_countdown_sunflower,
                R.layout.widget_adapter_countdown_event,
                R.drawable.widget_week_preview_style8,
                "widget_week_bg8", "#24BEFF", true, false, false)

            // Positional flags give isLight = true, isPro = true and isSetTitle = false. The other
            // date styles below keep the titled default.
            registerStyle(
                typeDateKey, iconwBasicsLogo,
                R.layout.widget_calendar_what_date,
                R.layout.widget_adapter_agenda_event,
                R.drawable.widget_date_preview_style,
                "widget_what_date_bg", "#009EFE", true, true, false)
            registerStyle(
                typeDateKey, iconwBasicsBluegreen,
                R.layout.widget_calendar_what_date,
                R.layout.widget_adapter_agenda_event,
                R.drawable.widget_date_preview_style1,
                "widget_what_date_bg1", "#009EFE", isLight = true, isPro = true)
            registerStyle(
                typeDateKey, iconwMaterialWood,
                R.layout.widget_calendar_what_date,
                R.layout.widget_adapter_agenda_event,
                R.drawable.widget_date_preview_style2,
                "widget_what_date_bg2", "#009EFE", isLight = true, isPro = true)
            registerStyle(
                typeDateKey, iconwIllustrationStarrysky,
                R.layout.widget_calendar_what_datestarrysky,
                R.layout.widget_adapter_agenda_event,
                R.drawable.widget_date_preview_style3,
                "widget_what_date_bg3", "#009EFE", isLight = true, isPro = true)
            registerStyle(
                typeDateKey, iconwGradientPinkandpurple,
                R.layout.widget_calendar_what_date,
                R.layout.widget_adapter_agenda_event,
                R.drawable.widget_date_preview_style4,
                "widget_what_date_bg4", "#009EFE", isLight = true, isPro = true)
            registerStyle(
                typeDateKey, iconwMaterialMetal,
                R.layout.widget_calendar_what_date_metal,
                R.layout.widget_adapter_agenda_event,
                R.drawable.widget_date_preview_style5,
                "widget_what_date_bg5", "#009EFE", isLight = true, isPro = true)
            registerStyle(
                typeDateKey, iconwIllustrationAutumn,
                R.layout.widget_calendar_what_date,
                R.layout.widget_adapter_agenda_event,
                R.drawable.widget_date_preview_style6,
                "widget_what_date_bg6", "#009EFE", isLight = true, isPro = true)
            // The four xmas date styles each use their own what_date layout variant.
            registerStyle(
                typeDateKey, iconwXmasWreath,
                R.layout.widget_calendar_what_date_no_inner_small,
                R.layout.widget_adapter_agenda_event,
                R.drawable.widget_date_preview_style7,
                "widget_what_date_bg7", "#009EFE", isLight = true, isPro = true)
            registerStyle(
                typeDateKey, iconwXmasRedwall,
                R.layout.widget_calendar_what_date_no_inner_top,
                R.layout.widget_adapter_agenda_event,
                R.drawable.widget_date_preview_style8,
                "widget_what_date_bg8", "#009EFE", isLight = true, isPro = true)
            registerStyle(
                typeDateKey, iconwXmasLight,
                R.layout.widget_calendar_what_date_no_inner,
                R.layout.widget_adapter_agenda_event,
                R.drawable.widget_date_preview_style9,
                "widget_what_date_bg9", "#009EFE", isLight = true, isPro = true)
            registerStyle(
                typeDateKey, iconwXmasStar,
                R.layout.widget_calendar_what_date_no_inner_small_bottom,
                R.layout.widget_adapter_agenda_event,
                R.drawable.widget_date_preview_style10,
                "widget_what_date_bg10", "#009EFE", isLight = true, isPro = true,)

    }

    /**
     * Entries are nullable map lookups, and list order is the order shown to the user. Registered
     * dayplus styles left out here, such as sky or football, can still be resolved through
     * findStyle.
     */
    fun getDayPlusStyles(): List<SkinItem?> {
        val list = ArrayList<SkinItem?>()
        list.add(styleMap[dayplusRose])
        list.add(styleMap[dayplusLine])
        list.add(styleMap[dayplusLeather])
        list.add(styleMap[dayplusTulip])
        list.add(styleMap[dayplusFireworks])
        list.add(styleMap[dayplusNeon])
        list.add(styleMap[dayplusChristmastree])
        list.add(styleMap[dayplusParchment])
        list.add(styleMap[dayplusScape1])
        list.add(styleMap[dayplusScape2])
        list.add(styleMap[dayplusDarkmountain])
        list.add(styleMap[dayplusBlackGold])
        list.add(styleMap[dayplusBlackGoldViolin])
        list.add(styleMap[dayplusSportsCar])
        return list
    }

    fun getDayPlus2Styles(): List<SkinItem?> {
        val list = ArrayList<SkinItem?>()
        list.add(styleMap[dayplus2Spring])
        list.add(styleMap[dayplus2Night])
        list.add(styleMap[dayplus2Seaside])
        list.add(styleMap[dayplus2Yellowtree])
        list.add(styleMap[dayplus2Snowview])
        list.add(styleMap[dayplus2Menndog])
        return list
    }

    /**
     * Together with getDayOtherStyles this covers the day styles offered for picking. Day styles
     * registered but listed in neither stay resolvable by id.
     */
    fun getDayWidgetStyles(): List<SkinItem?> {
        val list = ArrayList<SkinItem?>()
        list.add(styleMap[styleDayRose])
        list.add(styleMap[styleDayLine])
        list.add(styleMap[styleDayLeather])
        list.add(styleMap[dayTulip])
        list.add(styleMap[dayFireworks])
        list.add(styleMap[dayChristmastree])
        list.add(styleMap[dayScape1])
        list.add(styleMap[dayScape2])
        list.add(styleMap[dayBluecolors])
        list.add(styleMap[dayYellowgrid])
        list.add(styleMap[dayPlants])
        list.add(styleMap[daySunflower])
        list.add(styleMap[dayDarksun])
        list.add(styleMap[dayGradient01])
        list.add(styleMap[dayLemonjuice])
        list.add(styleMap[dayDarkastronaut])
        list.add(styleMap[dayBlackGold])
        list.add(styleMap[dayBlackGoldViolin])
        list.add(styleMap[daySportsCar])
        list.add(styleMap[dayDarkmountain])
        return list
    }

    fun getDayOtherStyles(): List<SkinItem?> {
        val list = ArrayList<SkinItem?>()
        list.add(styleMap[dayNeon])
        list.add(styleMap[dayParchment])
        list.add(styleMap[dayYellowcards])
        list.add(styleMap[dayBluenote])
        list.add(styleMap[styleDay10])
        return list
    }

    /**
     * Built with listOf, so unlike the other getters the returned list is read-only at runtime
     * too.
     */
    fun getDayBoardStyles(): List<SkinItem?> {
        return listOf(
            styleMap[dayBoardMountain],
            styleMap[dayBoardViolin],
            styleMap[dayBoardStone],
            styleMap[dayBoardTulip],
            styleMap[dayBoardAstronaut]
        )
    }

    fun getWeekStyles(): List<SkinItem?> {
        val list = ArrayList<SkinItem?>()
        list.add(styleMap[weekRose])
        list.add(styleMap[weekCat])
        list.add(styleMap[weekLine])
        list.add(styleMap[weekTulip])
        list.add(styleMap[weekFireworks])
        list.add(styleMap[weekChristmastree])
        list.add(styleMap[weekDarksun])
        list.add(styleMap[weekLemonjuice])
        list.add(styleMap[weekSunflower])
        return list
    }

    fun getWeekGridStyles(): List<SkinItem?> {
        val list = ArrayList<SkinItem?>()
        list.add(styleMap[weekGridRose])
        list.add(styleMap[weekGridCat])
        list.add(styleMap[weekGridLine])
        list.add(styleMap[weekGridTulip])
        list.add(styleMap[weekGridChristmastree])
        list.add(styleMap[weekGridScape1])
        list.add(styleMap[weekGridScape2])
        list.add(styleMap[weekGridBlackGold])
        list.add(styleMap[weekGridBlackGoldViolin])
        list.add(styleMap[weekGridFootball])
        list.add(styleMap[weekGridBasketball])
        list.add(styleMap[weekGridSummerBeach])
        return list
    }

    fun getWeekStylesExtra(): List<SkinItem?> {
        val list = ArrayList<SkinItem?>()
        list.add(styleMap[weekPlants])
        list.add(styleMap[weekColorstone])
        list.add(styleMap[weekDarkastronaut])
        list.add(styleMap[weekBluegrid])
        return list
    }

    fun getMonthStyles(): List<SkinItem?> {
        val list = ArrayList<SkinItem?>()
        list.add(styleMap[monthRose])
        list.add(styleMap[monthCat])
        list.add(styleMap[monthTulip])
        list.add(styleMap[monthFireworks])
        list.add(styleMap[monthChristmastree])
        list.add(styleMap[monthScape1])
        list.add(styleMap[monthScape2])
        list.add(styleMap[monthParchment])
        list.add(styleMap[monthBlackGold])
        list.add(styleMap[monthBlackGoldViolin])
        list.add(styleMap[monthDarkmountain])
        return list
    }

    fun getAgendaStyles(): List<SkinItem?> {
        val list = ArrayList<SkinItem?>()
        list.add(styleMap[agendaRose])
        list.add(styleMap[agendaCat])
        list.add(styleMap[agendaTulip])
        list.add(styleMap[agendaFireworks])
        list.add(styleMap[agendaChristmastree])
        list.add(styleMap[agendaScape1])
        list.add(styleMap[agendaScape2])
        list.add(styleMap[agendaYellowtre])
        list.add(styleMap[agendaSunflower])
        list.add(styleMap[agendaDarksun])
        list.add(styleMap[agendaDarkastronaut])
        list.add(styleMap[agendaDarkdolphin])
        return list
    }

    fun getTaskStylesB(): List<SkinItem?> {
        val list = ArrayList<SkinItem?>()
        list.add(styleMap[taskRabbit])
        list.add(styleMap[taskRose])
        list.add(styleMap[taskBluegrid])
        list.add(styleMap[taskDarkdolphin])
        list.add(styleMap[taskColorstone])
        return list
    }

    fun getMemoStyles(): List<SkinItem?> {
        val list = ArrayList<SkinItem?>()
        list.add(styleMap[memoRabbit])
        list.add(styleMap[memoTulip])
        list.add(styleMap[memoSummerBeach])
        list.add(styleMap[memoSunflower])
        list.add(styleMap[memoSportsCar])
        list.add(styleMap[memoMountain])
        return list
    }

    fun getMemoExtraStyles(): List<SkinItem?> {
        val list = ArrayList<SkinItem?>()
        list.add(styleMap[memoBluegrid])
        list.add(styleMap[memoDarkdolphin])
        list.add(styleMap[memoColorstone])
        return list
    }

    fun getTaskStylesA(): List<SkinItem?> {
        val list = ArrayList<SkinItem?>()
        list.add(styleMap[taskTulip])
        list.add(styleMap[taskSummerBeach])
        list.add(styleMap[taskSunflower])
        list.add(styleMap[taskSportsCar])
        list.add(styleMap[taskMountain])
        return list
    }

    /** The skin id of a widget that shows the user's own picture (ImageLoader.loadCustomSkinBitmap). */
    fun getCustomSkinId(): String = "custom"

    /**
     * Order follows the iteration order of the catalog's map values.
     */
    fun getSkinEntriesOfType6(): MutableList<SkinEntry> {
        val list: MutableList<SkinEntry> = ArrayList<SkinEntry>()
        for (skinEntry in SkinCatalog.INSTANCE.getSkins()
            .values) {
            if (skinEntry.type == 6) {
                list.add(skinEntry)
            }
        }
        return list
    }

    /**
     * Keeps only the entries with id "light" or "dark", in the order getSkinList(0) returns them.
     */
    fun getLightDarkSkinEntries(): MutableList<SkinEntry> {
        val list: MutableList<SkinEntry> = ArrayList<SkinEntry>()
        val allSkins: MutableList<SkinEntry> = (SkinManager.getSkin().filterSkins(false, 0) as MutableList<SkinEntry>)
        for (skin in allSkins) {
            if (skin.skinId == "light" || skin.skinId == "dark") {
                list.add(skin)
            }
        }
        return list
    }

    /**
     * Keeps every entry flagged light plus the one with id "dark". It draws from getSkinList(0,
     * 1), so it can return more than getLightDarkSkinEntries.
     */
    fun getLightOrDarkSkinEntries(): MutableList<SkinEntry> {
        val list: MutableList<SkinEntry> = ArrayList<SkinEntry>()
        val allSkins: MutableList<SkinEntry> = (SkinManager.getSkin().filterSkins(false, 0, 1) as MutableList<SkinEntry>)
        for (skin in allSkins) {
            if (skin.light || skin.skinId == "dark") {
                list.add(skin)
            }
        }
        return list
    }

    /**
     * The light and dark base entries always come first, followed by catalog entries of type 5 in
     * map iteration order.
     */
    fun getSkinEntriesOfType5(): MutableList<SkinEntry> {
        val list: MutableList<SkinEntry> = ArrayList<SkinEntry>()
        val allSkins: MutableList<SkinEntry> = (SkinManager.getSkin().filterSkins(false, 0) as MutableList<SkinEntry>)
        for (skin in allSkins) {
            if (skin.skinId == "light" || skin.skinId == "dark") {
                list.add(skin)
            }
        }
        for (skinEntry in SkinCatalog.INSTANCE.getSkins()
            .values) {
            if (skinEntry.type == 5) {
                list.add(skinEntry)
            }
        }
        return list
    }

    /**
     * Same shape as the type 5 list, but picks catalog entries of type 4.
     */
    fun getSkinEntriesOfType4(): MutableList<SkinEntry> {
        val list: MutableList<SkinEntry> = ArrayList<SkinEntry>()
        val allSkins: MutableList<SkinEntry> = (SkinManager.getSkin().filterSkins(false, 0) as MutableList<SkinEntry>)
        for (skin in allSkins) {
            if (skin.skinId == "light" || skin.skinId == "dark") {
                list.add(skin)
            }
        }
        for (skinEntry in SkinCatalog.INSTANCE.getSkins()
            .values) {
            if (skinEntry.type == 4) {
                list.add(skinEntry)
            }
        }
        return list
    }

    /**
     * Every countdown style here is registered with isPro = false.
     */
    fun getCountdownStyles(): List<SkinItem?> {
        val list = ArrayList<SkinItem?>()
        list.add(styleMap[countdownRabbit])
        list.add(styleMap[countdownChristmastree])
        list.add(styleMap[countdownDarksun])
        list.add(styleMap[countdownLemonjuice])
        list.add(styleMap[countdownSunflower])
        return list
    }

    /**
     * The blank lines split the list into display clusters; order within and across clusters is
     * display order.
     */
    fun getIconWidgetStyles(): List<SkinItem?> {
        val list = ArrayList<SkinItem?>()
        list.add(styleMap[iconwBasicsLogo])
        list.add(styleMap[iconwXmasWreath])
        list.add(styleMap[iconwXmasRedwall])
        list.add(styleMap[iconwXmasLight])
        list.add(styleMap[iconwXmasStar])

        list.add(styleMap[iconwBasicsBluegreen])
        list.add(styleMap[iconwGradientPinkandpurple])
        list.add(styleMap[iconwIllustrationStarrysky])
        list.add(styleMap[iconwIllustrationAutumn])

        list.add(styleMap[iconwMaterialWood])
        list.add(styleMap[iconwMaterialMetal])
        return list
    }

    /**
     * Both entries are registered with isPro = false.
     */
    fun getAgendaStylesNoPro(): List<SkinItem?> {
        val list = ArrayList<SkinItem?>()
        list.add(styleMap[monthScape2])
        list.add(styleMap[monthTulip])
        return list
    }

    /**
     * The first constructor argument is the numeric type used by getWidgetSettingInfo and
     * buildPreviewGroups. List order is display order, not numeric order. Type 7 has no entry
     * here.
     */
    fun getWidgetInfoList(context: Activity): ArrayList<WidgetInfo> {
        val list = ArrayList<WidgetInfo>()
        list.add(WidgetInfo(0, CalendarDayWidget::class.java.name,
            R.drawable.widget_day_light_preview, "", false,
            context.getString(R.string.general_calendar_day), false))
        list.add(WidgetInfo(6, CalendarDayProWidget::class.java.name,
            R.drawable.widget_day_pro_light_preview, "", true,
            context.getString(R.string.widget_day_pro_title), false))
        list.add(WidgetInfo(8, CalendarDayPro2Widget::class.java.name,
            R.drawable.widget_day_plus2_light_preview, "", true,
            context.getString(R.string.widget_day_plus2_title), false))
        // Only the date widget gets a subtitle, formatted with 7 as the event count argument.
        list.add(WidgetInfo(9, CalendarWhatDateWidget::class.java.name,
            R.drawable.widget_setting_what_date_light_preview,
            context.getString(R.string.general_n_events, 7), false,
            context.getString(R.string.general_simple_date), false))
        list.add(WidgetInfo(2, CalendarMonthWidget::class.java.name,
            R.drawable.widget_month_light_preview, "", false,
            context.getString(R.string.general_month), false))
        list.add(WidgetInfo(13, CalendarTwoWeeksWidget::class.java.name,
            R.drawable.widget_display_two_weeks_light, "", false,
            context.getString(R.string.widget_two_week_title), true))
        list.add(WidgetInfo(5, CalendarAgendaWidget::class.java.name,
            R.drawable.widget_agenda_light_preview, "", false,
            context.getString(R.string.general_agenda), false))
        list.add(WidgetInfo(1, CalendarWeekWidget::class.java.name,
            R.drawable.widget_week_light_preview, "", false,
            context.getString(R.string.general_week), false))
        list.add(WidgetInfo(3, CalendarWeekProWidget::class.java.name,
            R.drawable.widget_week_pro_light_preview, "", true,
            context.getString(R.string.widget_week_grid_title), false))
        list.add(WidgetInfo(12, CalendarDayBoardWidget::class.java.name,
            R.drawable.widget_day_board_light_preview, "", true,
            context.getString(R.string.widget_day_board_title), false))
        list.add(WidgetInfo(4, CalendarCountdownWidget::class.java.name,
            R.drawable.widget_count_down_light_preview, "", true,
            context.getString(R.string.event_countdown), false))
        list.add(WidgetInfo(11, CalendarTaskWidget::class.java.name,
            R.drawable.widget_task_light_preview, "", false,
            context.getString(R.string.general_task), false))
        list.add(WidgetInfo(10, CalendarSingleMemoWidget::class.java.name,
            R.drawable.widget_single_memo_light_preview, "", false,
            context.getString(R.string.widget_note_title), false))
        return list
    }

    @Synchronized
    fun getWidgetSettingInfo(type: Int): WidgetSettingInfo {
        when (type) {
            13 -> {
                if (twoWeeksInfo == null) {
                    twoWeeksInfo = readInfoBySettingType(type)
                }
                return twoWeeksInfo!!
            }

            12 -> {
                if (dayBoardInfo == null) {
                    dayBoardInfo = readInfoBySettingType(type)
                }
                return dayBoardInfo!!
            }

            11 -> {
                if (taskInfo == null) {
                    taskInfo = readInfoBySettingType(type)
                }
                return taskInfo!!
            }

            10 -> {
                if (memoInfo == null) {
                    memoInfo = readInfoBySettingType(type)
                }
                return memoInfo!!
            }

            9 -> {
                if (dateInfo == null) {
                    dateInfo = readInfoBySettingType(type)
                }
                return dateInfo!!
            }

            8 -> {
                if (dayPlus2Info == null) {
                    dayPlus2Info = readInfoBySettingType(type)
                }
                // The type 8 record keeps its skinId default ("Dayplus2_bg_darkblue" from
                // createDefaultInfo) and gets dayplus2Night as its style. This only changes the
                // cached object, so prefs still lack a style id until saveSettingInfo writes the
                // record.
                if (dayPlus2Info!!.widgetStyleId == null) {
                    dayPlus2Info!!.widgetStyleId = dayplus2Night
                }
                return dayPlus2Info!!
            }

            7 -> {
                if (spareInfo == null) {
                    spareInfo = readInfoBySettingType(type)
                }
                return spareInfo!!
            }

            6 -> {
                if (dayProInfo == null) {
                    dayProInfo = readInfoBySettingType(type)
                }
                return dayProInfo!!
            }

            5 -> {
                if (agendaInfo == null) {
                    agendaInfo = readInfoBySettingType(type)
                }
                return agendaInfo!!
            }

            4 -> {
                if (countdownInfo == null) {
                    countdownInfo = readInfoBySettingType(type)
                }
                return countdownInfo!!
            }

            3 -> {
                if (gridInfo == null) {
                    gridInfo = readInfoBySettingType(type)
                }
                return gridInfo!!
            }

            2 -> {
                if (monthInfo == null) {
                    monthInfo = readInfoBySettingType(type)
                }
                return monthInfo!!
            }

            1 -> {
                if (weekInfo == null) {
                    weekInfo = readInfoBySettingType(type)
                }
                return weekInfo!!
            }

            0 -> {
                if (dayInfo == null) {
                    dayInfo = readInfoBySettingType(type)
                }
                return dayInfo!!
            }
        }
        // Any type outside 0..13 shares the dayInfo slot with type 0. That slot is filled from the
        // "wsil_<type>" record of whichever of the two is asked for first. Later calls for either
        // type get that same object back.
        if (dayInfo == null) {
            dayInfo = readInfoBySettingType(type)
        }
        return dayInfo!!
    }

    /**
     * Never returns null. The built-in table is checked first, then the user's saved styles by
     * identify, and finally an empty SkinItem. A null id skips the saved-style search and goes
     * straight to the empty item.
     */
    fun findStyle(styleId: String?): SkinItem {
        // Style ids are stored in settings as widgetStyleId. If a registered id string is renamed,
        // records saved with the old id no longer match here and resolve to an empty SkinItem.
        val skinItem = styleMap[styleId]
        if (skinItem == null) {
            if (styleId != null) {
                for (item in SharedPrefUtils.getSavedWidgetStyles()) {
                    if (item.getIdentify() == styleId) {
                        return item
                    }
                }
            }
            // Callers get a blank SkinItem for an unknown id and must cope with its unset layouts
            // and colour.
            return SkinItem()
        }
        return skinItem
    }

    /**
     * Creates a style, sets every field, and registers it under its identify, replacing any
     * earlier style with that id. bgDrawableName is a string, not an R id, so the compiler does
     * not check that such a resource exists.
     */
    fun registerStyle(
        type: String, identify: String, mainLayout: Int, eventLayout: Int, PreviewResId: Int,
        bgDrawableName: String, primary: String, isLight: Boolean = true, isPro: Boolean = false, isSetTitle: Boolean = true,
    ): SkinItem {
        val skinItem = SkinItem(type, identify)
        skinItem.setMainLayout(mainLayout)
        skinItem.setEventLayout(eventLayout)
        skinItem.setPreviewRes(PreviewResId)
        skinItem.setSetTitle(isSetTitle)
        skinItem.setBgDrawableName(bgDrawableName)
        skinItem.setLight(isLight)
        skinItem.setPro(isPro)
        // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException
        // for anything else. Example: "#009EFE" gives opaque 0xFF009EFE.
        skinItem.setColor(Color.parseColor(primary))
        // The map key is read back from the item rather than the identify argument.
        styleMap[skinItem.getIdentify()!!] = skinItem
        return skinItem
    }

    /**
     * Unlike registerStyle, this sets a background by bgName and clears bgDrawableName. It sets no
     * preview resource and always shows a title.
     */
    fun registerSimpleStyle(
        type: String, identify: String, mainLayout: Int, eventLayout: Int,
        bg: String?, primary: String, isLight: Boolean, isPro: Boolean,
    ): SkinItem {
        val skinItem = SkinItem(type, identify)
        skinItem.setMainLayout(mainLayout)
        skinItem.setEventLayout(eventLayout)
        skinItem.setBgName(bg)
        skinItem.setSetTitle(true)
        skinItem.setBgDrawableName(null)
        skinItem.setLight(isLight)
        skinItem.setPro(isPro)
        skinItem.setColor(Color.parseColor(primary))
        styleMap[skinItem.getIdentify()!!] = skinItem
        return skinItem
    }

    fun readInfoBySettingType(type: Int): WidgetSettingInfo {
        var settingInfo: WidgetSettingInfo? = null
        try {
            // The key is the prefix plus the numeric type, for example type 8 reads "wsil_8".
            val json = SharedPrefUtils.getStringValue(settingInfoPrefix + type)
            // An empty string counts as "nothing stored". saveSettingInfo falls back to writing ""
            // when toJson gives null, so such a record reads back as the default.
            if (json != null && json.isNotEmpty()) {
                val gson = Gson()
                // This local shadows the Int parameter only inside the if block. The fallback
                // after the try still passes the Int to createDefaultInfo.
                val type = object : TypeToken<WidgetSettingInfo>() {}.type
                settingInfo = gson.fromJson(json, type)
            }
        } catch (e: Exception) {
        }

        // Null comes back when nothing is stored, when the stored string is empty, when parsing
        // throws, or when Gson yields null for a JSON "null". In each case a fresh default is
        // returned. That default is not written to prefs until saveSettingInfo is called.
        return settingInfo ?: createDefaultInfo(type)
    }

    /**
     * Shares the instance monitor with getWidgetSettingInfo, so a save and a lazy load of the same
     * type never interleave.
     */
    @Synchronized
    fun saveSettingInfo(info: WidgetSettingInfo?) {
        // A null info is ignored, with no write and no cache change.
        if (info == null) return

        try {
            val type = info.type
            val json = Gson().toJson(info)
            // Prefs are written before the cache is updated. If serialising or writing throws, the
            // cached record stays as it was and the error is only reported.
            SharedPrefUtils.putString(settingInfoPrefix + type, json ?: "")
                // Types outside 0..13 are still written to prefs but update no cache field. A
                // later getWidgetSettingInfo for such a type returns the shared dayInfo slot
                // instead.
                when (type) {
                    0 -> dayInfo = info
                    1 -> weekInfo = info
                    2 -> monthInfo = info
                    3 -> gridInfo = info
                    4 -> countdownInfo = info
                    5 -> agendaInfo = info
                    6 -> dayProInfo = info
                    7 -> spareInfo = info
                    8 -> dayPlus2Info = info
                    9 -> dateInfo = info
                    10 -> memoInfo = info
                    11 -> taskInfo = info
                    12 -> dayBoardInfo = info
                    13 -> twoWeeksInfo = info
                }
        } catch (exc: Exception) {
            exc.printStackTrace()
            DataReportUtils.reportException(exc)
        }
    }

    /**
     * Builds the record used when nothing valid is stored. Types 8, 10 and 12 get fixed skin ids.
     * Every other type takes the app's current skin id at the moment of the call, so two defaults
     * made at different times can differ.
     */
    fun createDefaultInfo(type: Int): WidgetSettingInfo {
        return WidgetSettingInfo().apply {
            // Example: type 10 gives skinId "dark1"; type 3 gives whatever SkinManager reports as
            // current, say "light".
            val id = when (type) {
                8 -> "Dayplus2_bg_darkblue"
                10 -> "dark1"
                12 -> "light"
                else -> SkinManager.getSkin().getCurrentSkinOrDefault().skinId
            }
            this.skinId = id
            this.type = type
        }
    }

    /**
     * Stores a style or skin choice for a widget type that is about to be placed, valid for
     * pendingTimeoutMillis. Example: saved at time t, it can be taken until just before t + 600000
     * ms.
     */
    fun savePendingSelection(type: Int, widgetStyleId: String?, skinId: String?) {
        // With neither id given there is nothing to hand over, so any earlier pending choice is
        // dropped rather than left to be taken.
        if (widgetStyleId == null && skinId == null) {
            clearPendingSelection()
            return
        }
        val sp = SharedPrefUtils
        sp.putInt(pendingWidgetTypeKey, type)
        sp.putString(pendingWidgetStyleIdKey, widgetStyleId)
        sp.putString(pendingWidgetSkinIdKey, skinId)
        // The expiry is written last. takePendingSelection checks expiry first, so a stale expiry
        // makes the whole record count as absent.
        sp.putLong(
            pendingWidgetExpiresAtKey,
            System.currentTimeMillis() + pendingTimeoutMillis
        )
    }

    // Returns false when the selected style is one of the styles listed below
    fun isNotExcludedStyle(widgetConfig: TaskItemConfig?): Boolean {
        // A null config, a null style or a null identify makes every comparison unequal, so the
        // result is true.
        return widgetConfig?.widgetStyle?.getIdentify() != monthTulip &&
            widgetConfig?.widgetStyle?.getIdentify() != monthParchment &&
            widgetConfig?.widgetStyle?.getIdentify() != weekTulip &&
            widgetConfig?.widgetStyle?.getIdentify() != weekGridTulip &&
            widgetConfig?.widgetStyle?.getIdentify() != dayplusTulip &&
            widgetConfig?.widgetStyle?.getIdentify() != dayplusParchment &&
            widgetConfig?.widgetStyle?.getIdentify() != weekColorstone
    }

    /**
     * -1 never equals a real widget type (0..13), and an expiry of 0 is always past, so either
     * value alone makes takePendingSelection return null.
     */
    fun clearPendingSelection() {
        val sp = SharedPrefUtils
        sp.putInt(pendingWidgetTypeKey, -1)
        sp.putString(pendingWidgetStyleIdKey, null)
        sp.putString(pendingWidgetSkinIdKey, null)
        sp.putLong(pendingWidgetExpiresAtKey, 0L)
    }

    /**
     * Hands out a pending selection once, and only to the widget type it was saved for. An expired
     * selection is cleared and null is returned.
     */
    fun takePendingSelection(type: Int): PendingWidgetSelection? {
        val sp = SharedPrefUtils
        val expiresAt = sp.getLong(pendingWidgetExpiresAtKey, 0L)
        // An expiry of 0, which clearPendingSelection writes, is always in the past, so a cleared
        // selection is never returned.
        if (expiresAt <= System.currentTimeMillis()) {
            clearPendingSelection()
            return null
        }
        // A type mismatch returns null but leaves the stored selection in place. A widget of the
        // matching type can still claim it before it expires.
        if (sp.getInt(pendingWidgetTypeKey, -1) != type) {
            return null
        }
        val selection = PendingWidgetSelection(
            widgetStyleId = sp.getStringValue(pendingWidgetStyleIdKey),
            skinId = sp.getStringValue(pendingWidgetSkinIdKey)
        )
        // Cleared before returning, so a second call for the same type gets null.
        clearPendingSelection()
        return selection
    }

    /**
     * Builds the fixed preview groups from whatever providers were passed in. If two providers
     * share a type, associateBy keeps the last one.
     */
    fun buildPreviewGroups(providers: List<WidgetInfo>): WidgetPreviewGroups {
        val providerByType = providers.associateBy { it.type }

        fun item(
            type: Int,
            widgetStyleId: String? = null,
            skinId: String? = null,
            drawableRes: Int,
            needPro: Boolean = providerByType[type]?.needGlobalPro ?: false,
        ): WidgetDisplayItem? {
            // A type with no provider yields null, and listOfNotNull drops it. A group then simply
            // shrinks instead of failing.
            return providerByType[type]?.let { info ->
                createWidgetItem(
                    widgetInfo = info,
                    widgetStyleId = widgetStyleId,
                    skinId = skinId,
                    topDisplayDrawableRes = drawableRes,
                    needGlobalPro = needPro,
                )
            }
        }

        // Each group mixes skin-based entries (skinId) and style-based entries (widgetStyleId) for
        // one or two widget types. The two weeks entry (type 13) is forced to needPro = false
        // regardless of its provider.
        return WidgetPreviewGroups(
            dayGroup = listOfNotNull(
                item(0, skinId = "light", drawableRes = R.drawable.widget_display_day_light),
                item(8, widgetStyleId = dayplus2Spring, drawableRes = R.drawable.widget_display_day_pro2_light),
                item(8, widgetStyleId = dayplus2Night, drawableRes = R.drawable.widget_display_day_pro2_dark),
                item(0, skinId = "dark", drawableRes = R.drawable.widget_display_day_dark),
            ),
            dayPlusGroup = listOfNotNull(
                item(6, skinId = "light", drawableRes = R.drawable.widget_display_day_pro_light),
                item(9, skinId = "light", drawableRes = R.drawable.widget_display_date_light),
                item(6, widgetStyleId = dayplusTulip, drawableRes = R.drawable.widget_display_day_pro_tulip),
                item(6, widgetStyleId = dayplusFireworks, drawableRes = R.drawable.widget_display_day_pro_fire),
            ),
            monthAgendaGroup = listOfNotNull(
                item(2, skinId = "light", drawableRes = R.drawable.widget_display_month_light),
                item(5, skinId = "light", drawableRes = R.drawable.widget_display_agenda_light),
                item(2, widgetStyleId = monthScape2, drawableRes = R.drawable.widget_display_month_mountion),
                item(5, skinId = "orange", drawableRes = R.drawable.widget_display_agenda_ora),
            ),
            weekGroup = listOfNotNull(
                item(1, skinId = "light", drawableRes = R.drawable.widget_display_week_light),
                item(3, skinId = "light", drawableRes = R.drawable.widget_display_week_pro_light),
                item(1, skinId = "pink", drawableRes = R.drawable.widget_display_week_pink),
                item(3, skinId = "dark", drawableRes = R.drawable.widget_display_week_pro_dark),
                item(13, skinId = "light", drawableRes = R.drawable.widget_display_two_weeks_light, needPro = false),
            ),
            boardCountdownGroup = listOfNotNull(
                item(12, skinId = "light", drawableRes = R.drawable.widget_display_day_board_light),
                item(4, skinId = "light1", drawableRes = R.drawable.widget_display_countdown_light),
                item(12, widgetStyleId = dayBoardAstronaut, drawableRes = R.drawable.widget_display_day_board_ast),
                item(4, widgetStyleId = countdownLemonjuice, drawableRes = R.drawable.widget_display_countdown_or),
            ),
            taskMemoGroup = listOfNotNull(
                item(11, skinId = "spring1", drawableRes = R.drawable.widget_display_task_green),
                item(10, skinId = "light1", drawableRes = R.drawable.widget_display_note_light),
                item(11, widgetStyleId = taskColorstone, drawableRes = R.drawable.widget_display_task_stone),
                item(10, skinId = "pinkPurple1", drawableRes = R.drawable.widget_display_note_purple),
            ),
        )
    }

    /**
     * isPro is true when the widget itself is pro or when the named style is registered as pro. A
     * skinId never affects it.
     */
    fun createWidgetItem(
        widgetInfo: WidgetInfo,
        widgetStyleId: String? = null,
        skinId: String? = null,
        topDisplayDrawableRes: Int,
        needGlobalPro: Boolean = widgetInfo.needGlobalPro,
    ): WidgetDisplayItem {
        // Only built-in styles are looked up here; saved user styles in findStyle are not
        // consulted.
        val style = if (widgetStyleId != null) styleMap[widgetStyleId] else null
        // Example: style taskColorstone is registered pro, so its item is pro even if the task
        // widget is not. dayplusTulip and countdownLemonjuice are non-pro styles, so their items
        // follow widgetInfo.isPro. An id missing from the table counts as non-pro.
        val isPro = widgetInfo.isPro || style != null && style.isPro()
        return WidgetDisplayItem(
            widgetInfo = widgetInfo,
            topDisplayDrawableRes = topDisplayDrawableRes,
            widgetStyleId = widgetStyleId,
            skinId = skinId,
            isPro = isPro,
            typeNameOverride = widgetInfo.descStr,
            needGlobalPro = needGlobalPro,
        )
    }

    /** The id of the app's current skin, which the skin-drawn widget backgrounds follow. */
    fun getCurrentBgId(): String? = SkinManager.getSkin().getCurrentSkinOrDefault().skinId

    /**
     * Either field may be null, but savePendingSelection never stores a record where both are
     * null.
     */
    data class PendingWidgetSelection(
        val widgetStyleId: String?,
        val skinId: String?,
    )

    companion object {
        /**
         * The first access to instance builds the entire style table. SYNCHRONIZED ensures
         * concurrent first callers get the same single instance.
         */
        @get:JvmName("instance")
        val instance: WidgetSettingInfoManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            WidgetSettingInfoManager()
        }

        @JvmStatic
        fun getInstance(): WidgetSettingInfoManager = instance
    }
}
