package app.adapter;

import android.content.Context;
import android.view.View;

import calendar.agenda.calendarplanner.agendaplanner.R;

import intent.StringUtils;

import java.util.ArrayList;
import java.util.List;

import app.recycler.BaseListAdapter;
import app.recycler.ViewHelperHolder;

import listener.ItemClickListener;

//重复事件 每?天（天、周、月、年）

public class RepeatWeeklyAdapter extends BaseListAdapter {
    public int selected = 0;
    public ItemClickListener listener;
    public String singularUnit = "";
    public String pluralUnit = "";


    public RepeatWeeklyAdapter(Context context, int categoryType) {
        // An unknown category leaves the count at 0 and both unit labels empty, giving an empty
        // list.
        int count = 0;
        if (categoryType == 1) {
            singularUnit = StringUtils.getStringNoException(context, R.string.general_day);
            pluralUnit = StringUtils.getStringNoException(context, R.string.general_days);
            // Offers 1 to 500 days; weeks, months and years use 12, 18 and 10 instead.
            count = 500;
        } else if (categoryType == 2) {
            singularUnit = StringUtils.getStringNoException(context, R.string.general_week);
            pluralUnit = StringUtils.getStringNoException(context, R.string.general_weeks);
            count = 12;
        } else if (categoryType == 3) {
            singularUnit = StringUtils.getStringNoException(context, R.string.general_month);
            pluralUnit = StringUtils.getStringNoException(context, R.string.general_months);
            count = 18;
        } else if (categoryType == 4) {
            singularUnit = StringUtils.getStringNoException(context, R.string.general_year);
            pluralUnit = StringUtils.getStringNoException(context, R.string.general_years);
            count = 10;
        }

        List<String> mData = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            // 1 takes the singular unit and larger values the plural, e.g. "1 week", "3 weeks".
            mData.add(i + " " + (i > 1 ? pluralUnit : singularUnit));
        }
        setItems(mData);
    }

    public static ItemClickListener getListener(RepeatWeeklyAdapter adapter) {
        return adapter.listener;
    }

    @Override
    public int getLayoutRes(int viewType) {
        return R.layout.repeat_weekly_item;
    }

    @Override
    public void bindItem(ViewHelperHolder holder, int position) {
        String text = (String) getItem(position);
        holder.setTextOrGoneAt(R.id.repeat_weekly_text, text);
        // Selection is by list index, so index 0 stands for an interval of 1.
        holder.setSelectedAt(R.id.repeat_weekly_text, selected == position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read on click, so one set after binding still receives events.
                if (listener != null) {
                    listener.onItemClick(text, position);
                }
            }
        });
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
