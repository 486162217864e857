package com.ralrazo.aurora.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import calendar.agenda.calendarplanner.agendaplanner.R;

import com.ralrazo.aurora.database.event.data.EventBean;
import com.ralrazo.aurora.database.memo.MemoEntity;
import com.ralrazo.aurora.model.EventData;
import app.calendar.model.EventInfo;

import com.ralrazo.aurora.database.EventDataCenter;


import intent.DensityUtils;

import model.CalendarDayInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Supplies the month widget's grid rows. Each row is one week of seven days, and each day has four
 * event slots. The view-id arrays below are indexed together, so they must keep their order.
 */
public final class WidgetMonthService extends RemoteViewsService {
    /**
     * Maps a multi-day item's sync id to the slot it took on an earlier day. A later day of the
     * same item then reuses that slot and its bar lines up across the week. It is cleared at the
     * start of every getViewAt, so the mapping never carries from one week row to the next.
     */
    public Map<String, Integer> slotByMemoId = new LinkedHashMap();

    public final int[] weekRowIds = {
            R.id.item_month1, R.id.item_month2,
            R.id.item_month3, R.id.item_month4,
            R.id.item_month5, R.id.item_month6,
            R.id.item_month7
    };
    public final int[] eventSlotIds = {
            R.id.item_month_item1, R.id.item_month_item2,
            R.id.item_month_item3, R.id.item_month_item4
    };
    public final int[] dayNumberIds = {
            R.id.item_month_today1,
            R.id.item_month_today2,
            R.id.item_month_today3,
            R.id.item_month_today4,
            R.id.item_month_today5,
            R.id.item_month_today6,
            R.id.item_month_today7
    };
    /**
     * Laid out as day-major blocks of four slots: the entry for slot s on day i is at s + i * 4.
     * For example, day 2, slot 3 is index 11. eventTitleIds and eventBgIds use the same layout.
     */
    public final int[] eventContainerIds = {
            R.id.item_month_event1_parent1,
            R.id.item_month_event2_parent1,
            R.id.item_month_event3_parent1,
            R.id.item_month_event4_parent1,

            R.id.item_month_event1_parent2,
            R.id.item_month_event2_parent2,
            R.id.item_month_event3_parent2,
            R.id.item_month_event4_parent2,

            R.id.item_month_event1_parent3,
            R.id.item_month_event2_parent3,
            R.id.item_month_event3_parent3,
            R.id.item_month_event4_parent3,

            R.id.item_month_event1_parent4,
            R.id.item_month_event2_parent4,
            R.id.item_month_event3_parent4,
            R.id.item_month_event4_parent4,

            R.id.item_month_event1_parent5,
            R.id.item_month_event2_parent5,
            R.id.item_month_event3_parent5,
            R.id.item_month_event4_parent5,

            R.id.item_month_event1_parent6,
            R.id.item_month_event2_parent6,
            R.id.item_month_event3_parent6,
            R.id.item_month_event4_parent6,

            R.id.item_month_event1_parent7,
            R.id.item_month_event2_parent7,
            R.id.item_month_event3_parent7,
            R.id.item_month_event4_parent7
    };
    public final int[] eventTitleIds = {
            R.id.item_month_event1_content1,
            R.id.item_month_event2_content1,
            R.id.item_month_event3_content1,
            R.id.item_month_event4_content1,

            R.id.item_month_event1_content2,
            R.id.item_month_event2_content2,
            R.id.item_month_event3_content2,
            R.id.item_month_event4_content2,

            R.id.item_month_event1_content3,
            R.id.item_month_event2_content3,
            R.id.item_month_event3_content3,
            R.id.item_month_event4_content3,

            R.id.item_month_event1_content4,
            R.id.item_month_event2_content4,
            R.id.item_month_event3_content4,
            R.id.item_month_event4_content4,

            R.id.item_month_event1_content5,
            R.id.item_month_event2_content5,
            R.id.item_month_event3_content5,
            R.id.item_month_event4_content5,

            R.id.item_month_event1_content6,
            R.id.item_month_event2_content6,
            R.id.item_month_event3_content6,
            R.id.item_month_event4_content6,

            R.id.item_month_event1_content7,
            R.id.item_month_event2_content7,
            R.id.item_month_event3_content7,
            R.id.item_month_event4_content7
    };
    public final int[] eventBgIds = {
            R.id.item_month_event1_bg1,
            R.id.item_month_event2_bg1,
            R.id.item_month_event3_bg1,
            R.id.item_month_event4_bg1,

            R.id.item_month_event1_bg2,
            R.id.item_month_event2_bg2,
            R.id.item_month_event3_bg2,
            R.id.item_month_event4_bg2,

            R.id.item_month_event1_bg3,
            R.id.item_month_event2_bg3,
            R.id.item_month_event3_bg3,
            R.id.item_month_event4_bg3,

            R.id.item_month_event1_bg4,
            R.id.item_month_event2_bg4,
            R.id.item_month_event3_bg4,
            R.id.item_month_event4_bg4,

            R.id.item_month_event1_bg5,
            R.id.item_month_event2_bg5,
            R.id.item_month_event3_bg5,
            R.id.item_month_event4_bg5,

            R.id.item_month_event1_bg6,
            R.id.item_month_event2_bg6,
            R.id.item_month_event3_bg6,
            R.id.item_month_event4_bg6,

            R.id.item_month_event1_bg7,
            R.id.item_month_event2_bg7,
            R.id.item_month_event3_bg7,
            R.id.item_month_event4_bg7
    };

    /**
     * Builds the day cells from startTime onward, at most 42 (six weeks). The list can stop at 28
     * (four weeks). getCount depends on the size staying a multiple of 7.
     */
    public final List<CalendarDayInfo> buildMonthDays() {
        Calendar calendar = Calendar.getInstance();
        List<CalendarDayInfo> list = new ArrayList<>();
        CalendarMonthWidget.Companion widgetCompanion = CalendarMonthWidget.Companion;
        long todayTime = widgetCompanion.getController().getToday().getDayMillis();
        long monthTime = widgetCompanion.getController().getMonthValues().toTimeMills(false, 0);
        long startTime = widgetCompanion.getController().getNextValues().toTimeMills(false, 0);
        calendar.setTime(new Date(monthTime));
        int monthYear = calendar.get(Calendar.YEAR);
        int monthMonth = calendar.get(Calendar.MONTH);
        calendar.setTime(new Date(todayTime));
        int todayYear = calendar.get(Calendar.YEAR);
        int todayMonth = calendar.get(Calendar.MONTH);
        int todayDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTime(new Date(startTime));
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Keyed by the date code of (year, month + 1, day), which is the same form used for the
        // lookup below. Days with no entry get a null calendar.
        int startCode = EventDataCenter.dateCodeOf(startTime);
        int endCode = EventDataCenter.dateCodeOf(startTime + 41L * DateUtils.DAY_IN_MILLIS);
        Map<Integer, com.ralrazo.aurora.calendarview.Calendar> calendarMap = EventDataCenter.INSTANCE.getCalendarMap(startCode, endCode, false, true, true, true);
        for (int i = 0; i < 42; i++) {
            // Tested before the break so that index 28 checks the first day of the fifth week.
            boolean isCurrentMonth = monthYear == year && monthMonth == month;
            // Only four weeks are shown when the fifth week already starts outside the month
            if (i == 28 && !isCurrentMonth) {
                break;
            }
            boolean isToday = todayYear == year && todayMonth == month && todayDay == day;
            CalendarDayInfo dayItem = new CalendarDayInfo(year, month + 1, day, isCurrentMonth, isToday, calendarMap.get(year * 10000 + (month + 1) * 100 + day));
            // Today is white, in-month days are black, and other
            // days get black at the alpha 0x4D.
            dayItem.setTextColor(dayItem.isToday() ? Color.WHITE : dayItem.isCurrentMonth() ? Color.BLACK : Color.parseColor("#4D000000"));
            list.add(dayItem);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }
        return list;
    }


    @Override
    public RemoteViewsFactory onGetViewFactory(final Intent intent) {
        Context applicationContext = getApplicationContext();
        return new MonthRemoteViewsFactory(applicationContext, intent);
    }

    public final class MonthRemoteViewsFactory implements RemoteViewsFactory {
        public final Context context;
        public final List<CalendarDayInfo> days;

        public MonthRemoteViewsFactory(final Context context, final Intent intent) {
            this.context = context;
            this.days = new ArrayList<>();
            // The factory can be built on a thread without a Looper, so one is prepared here
            // before any work that may need it.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            reloadDays(context, false);
        }

        public final void reloadDays(final Context context, final boolean isNotify) {
            List<CalendarDayInfo> monthDays = buildMonthDays();
            days.clear();
            days.addAll(monthDays);
            if (isNotify) {
                AppWidgetManager instance = AppWidgetManager.getInstance(context);
                instance.notifyAppWidgetViewDataChanged(
                        instance.getAppWidgetIds(new ComponentName(context, CalendarMonthWidget.class)),
                        R.id.widget_calendar_grid
                );
            }
        }

        public int getCount() {
            // One list row per week: 42 days give 6 rows and 28 days give 4.
            return days.size() != 0 ? (days.size() / 7) : 0;
        }

        public long getItemId(final int position) {
            // Ids are the row positions. This fits hasStableIds only because each row index always
            // stands for the same week within one loaded month.
            return position;
        }

        public RemoteViews getLoadingView() {
            return null;
        }

        public RemoteViews getViewAt(final int row) {
            // Cleared per row, so slot reuse for multi-day items only works within one week.
            slotByMemoId.clear();
            // Only six week rows exist in the layout, so any other position yields no view.
            if (row < 0 || row >= 6) {
                return null;
            }
            int dp1 = DensityUtils.dpToPx(1);
            final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_adapter_month_event);
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            int[] monthWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, CalendarMonthWidget.class));
            int monthHeight = new CalendarMonthWidget().getWidgetWidth(context, widgetManager, monthWidgetIds.length > 0 ? monthWidgetIds[0] : 0) / 7;

            // Holds the columns with more than four items. If any column in the row is in this
            // set, slot 3 of every column shows and is turned into a "+N" marker.
            Set<Integer> moreDayList = new LinkedHashSet<>();
            for (int column = 0; column < 7; ++column) {
                int index = row * 7 + column;
                if (index >= days.size()) {
                    break;
                }
                com.ralrazo.aurora.calendarview.Calendar calendar = days.get(index).getCalendar();
                List<EventInfo> eventInfoList;
                if (calendar == null || (eventInfoList = calendar.getSchemes()) == null) {
                    eventInfoList = new ArrayList<>();
                }
                if (eventInfoList.size() > 4) {
                    moreDayList.add(column);
                }
            }
            for (int i = 0; i < 7; ++i) {
                int dayIndex = row * 7 + i;
                if (dayIndex < days.size()) {
                    CalendarDayInfo weekItem = days.get(dayIndex);

                    // 工作台小部件月模式日期 View
                    remoteViews.setTextViewText(weekRowIds[i], String.valueOf(weekItem.getDay()));
                    remoteViews.setTextColor(weekRowIds[i], weekItem.getTextColor());
                    // The today marker shows only on today's cell.
                    remoteViews.setViewVisibility(dayNumberIds[i], weekItem.isToday() ? View.VISIBLE : View.GONE);

                    // 工作台小部件月模式事件 View

                    com.ralrazo.aurora.calendarview.Calendar calendar = weekItem.getCalendar();
                    List<EventInfo> eventInfoList = new ArrayList<>();
                    if (calendar != null) {
                        eventInfoList = calendar.getSchemes();
                    }
                    if (eventInfoList == null) {
                        eventInfoList = new ArrayList<>();
                    }
                    int size = eventInfoList.size();
                    // Keys are each item's position in that day's list, and this position is the
                    // slot it would take by default.
                    Map<Integer, EventInfo> eventInfoMap = new LinkedHashMap<>();
                    Map<Integer, EventInfo> slotMap = new LinkedHashMap<>();

                    int position = 0;
                    for (EventInfo eventInfo : eventInfoList) {
                        int n = position + 1;

                        eventInfoMap.put(position, eventInfo);
                        position = n;
                    }
                    if (!eventInfoMap.isEmpty()) {
                        // Collects items that cover only this day. They are placed last, in the
                        // lowest free slots, so multi-day bars get first claim on the slots.
                        Map<Integer, EventInfo> singleMap = new LinkedHashMap<>();
                        for (Map.Entry<Integer, EventInfo> entry : eventInfoMap.entrySet()) {
                            if ((entry.getValue().getDays() <= 1 && entry.getValue().getDayIndex() <= 0)) {
                                singleMap.put(entry.getKey(), entry.getValue());
                            }
                        }

                        for (Map.Entry<Integer, EventInfo> entry : eventInfoMap.entrySet()) {
                            int itemPosition = entry.getKey();
                            EventInfo eventInfo = entry.getValue();
                            String memoSyncId = eventInfo.getEventData() instanceof MemoEntity ? ((MemoEntity) eventInfo.getEventData()).getMemoSyncId() : eventInfo.getEventData() instanceof EventBean ? ((EventBean) eventInfo.getEventData()).getSyncId() : "";
                            // On a day where a multi-day item is first seen in this row, its
                            // current position is recorded as its slot. Items with an empty sync
                            // id are never tracked.
                            if (eventInfo.getDays() > 1 && (slotByMemoId.get(memoSyncId) == null) && memoSyncId.length() > 0) {
                                slotByMemoId.put(memoSyncId, itemPosition);
                            }
                            Integer recordedSlot = slotByMemoId.get(memoSyncId);
                            // The item keeps its own position when it starts here, is untracked,
                            // already sits at its recorded slot, or its recorded slot is past the
                            // four visible ones. Otherwise it moves to the slot recorded on an
                            // earlier day.
                            if (eventInfo.getDayIndex() == 0 || memoSyncId.length() <= 0 || recordedSlot == null || recordedSlot == itemPosition || recordedSlot > 3) {
                                if (eventInfo.getDays() > 1) {
                                    // If the position is already taken, the item goes to the
                                    // lowest free slot. That slot is then recorded for its sync
                                    // id.
                                    if (slotMap.get(itemPosition) != null) {
                                        int freeSlot = 0;
                                        while (true) {
                                            if (freeSlot >= size) {
                                                break;
                                            }
                                            if (slotMap.get(freeSlot) == null) {
                                                slotMap.put(freeSlot, eventInfo);
                                                slotByMemoId.put(memoSyncId, freeSlot);
                                                break;
                                            }
                                            freeSlot++;
                                        }
                                    } else {
                                        slotMap.put(itemPosition, eventInfo);
                                    }
                                }
                            } else {
                                slotMap.put(recordedSlot, eventInfo);
                            }
                            // On the item's last day its record is dropped, so a later item with
                            // the same id starts fresh.
                            if (eventInfo.getDays() > 1 && eventInfo.getDayIndex() == eventInfo.getDays() - 1 && memoSyncId.length() > 0) {
                                slotByMemoId.remove(memoSyncId);
                            }
                        }
                        // Searches only positions below size, so on a crowded day a single-day
                        // item can stay unplaced.
                        for (Map.Entry<Integer, EventInfo> entry2 : singleMap.entrySet()) {
                            int freeSlot = 0;
                            while (true) {
                                if (freeSlot >= size) {
                                    break;
                                }
                                if (slotMap.get(freeSlot) == null) {
                                    slotMap.put(freeSlot, entry2.getValue());
                                    break;
                                }
                                freeSlot++;
                            }
                        }
                    }
                    // Only slots 0 to 3 are drawn. Items in higher slots appear only through the
                    // "+N" count.
                    for (int slotKey = 0; slotKey < 4; slotKey++) {
                        boolean hasEvent = slotMap.get(slotKey) != null;
                        boolean isDayStart = true;
                        // A continuing multi-day bar is drawn only on the first column of the
                        // week. On other days the bar drawn on an earlier day already covers that
                        // cell.
                        if (hasEvent && slotMap.get(slotKey).getDays() > 1 && slotMap.get(slotKey).getDayIndex() != 0 && i != 0) {
                            isDayStart = false;
                        }

                        // 工作台小部件月模式事件 View 可见性
                        remoteViews.setViewVisibility(eventContainerIds[slotKey + i * 4], (hasEvent && isDayStart || (slotKey == 3 && moreDayList.size() > 0)) ? View.VISIBLE : View.INVISIBLE);

                        if (hasEvent) {
                            EventInfo slotEvent = slotMap.get(slotKey);

                            boolean isMoreView = slotKey == 3 && size > 4;
                            // How many days the bar spans from this cell. When it resumes at the
                            // week start, the days already passed are subtracted. Example: a 5-day
                            // item at dayIndex 2 spans 3 days.
                            int eventMaxDay = slotEvent.getDays() - (!isDayStart || slotEvent.getDays() <= 1 ? 0 : slotEvent.getDayIndex());
                            // The "+N" hides slot 3 itself plus every item past it. For example, 6
                            // items give +3.
                            int moreViewSize = size - 3;
                            if (slotKey == 3 && moreDayList.size() > 0) {
                                // Empty slots above the "+N" row hide events too
                                for (int upperSlot = 0; upperSlot < 3; upperSlot++) {
                                    if (slotMap.get(upperSlot) == null) {
                                        moreViewSize++;
                                    }
                                }
                                isMoreView = true;
                            }
                            // Whole cells to the right of the bar's end. Example: a bar starting
                            // in column 2 and spanning 3 days leaves 7 - 2 - 3 = 2 cells. A marker
                            // covers only its own cell.
                            int requireHeightDay = (7 - i) - (isMoreView ? 1 : eventMaxDay);

                            // 工作台小部件月模式事件 View 文本
                            remoteViews.setTextViewText(eventTitleIds[slotKey + i * 4], isMoreView ? ("+" + moreViewSize) : slotEvent.getEventData().getEventTitle());

                            // 工作台小部件月模式事件 View 边距
                            remoteViews.setViewPadding(eventContainerIds[slotKey + i * 4], dp1 + (i * monthHeight), 0, Math.max(requireHeightDay * monthHeight, 0) + dp1, 0);

                            // 工作台小部件月模式事件 View 背景颜色
                            remoteViews.setInt(eventBgIds[slotKey + i * 4], "setColorFilter", slotEvent.getColor());
                        }
                        Intent clickIntent = new Intent();
                        EventInfo clickEvent = slotMap.get(slotKey);
                        EventData eventData = clickEvent == null ? null : clickEvent.getEventData();
                        // Memo items open with action 100005 and their memo id. Events open with
                        // 100004 plus their sync, group and start-time extras.
                        if (slotMap.get(slotKey) == null || !(eventData instanceof MemoEntity)) {
                            if (slotMap.get(slotKey) == null || !(eventData instanceof EventBean)) {
                                // An empty slot gets a fill-in only on column 0, through the
                                // per-slot ids in eventSlotIds.
                                if (i == 0) {
                                    clickIntent.putExtra("widget_action_type", 100004);
                                    remoteViews.setOnClickFillInIntent(eventSlotIds[slotKey], clickIntent);
                                }
                            } else {
                                clickIntent.putExtra("widget_action_type", 100004);

                                clickIntent.putExtra("event_sync_id", ((EventBean) eventData).getSyncId());
                                clickIntent.putExtra("group_sync_id", ((EventBean) eventData).getGroupSyncId());
                                clickIntent.putExtra("event_date_click", ((EventBean) eventData).getStartTime().getTimeZoneStr());
                                remoteViews.setOnClickFillInIntent(eventContainerIds[slotKey + i * 4], clickIntent);
                            }
                        } else {
                            clickIntent.putExtra("widget_action_type", 100005);
                            clickIntent.putExtra("memo_sync_id", ((MemoEntity) eventData).getMemoSyncId());
                            remoteViews.setOnClickFillInIntent(eventContainerIds[slotKey + i * 4], clickIntent);
                        }
                    }
                }
            }
            return remoteViews;
        }

        public int getViewTypeCount() {
            return 1;
        }

        public boolean hasStableIds() {
            return true;
        }

        public void onCreate() {
        }

        /**
         * Rebuilds from the widget's current month without notifying, because this call is already
         * the response to a data change.
         */
        public void onDataSetChanged() {
            Context applicationContext = WidgetMonthService.this.getApplicationContext();
            reloadDays(applicationContext, false);
        }

        public void onDestroy() {
            days.clear();
        }
    }

}
