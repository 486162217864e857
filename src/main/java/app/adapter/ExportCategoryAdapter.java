package app.adapter;

import android.graphics.Color;

import calendar.agenda.calendarplanner.agendaplanner.R;

import app.calendar.model.ExportCategoryModel;

import app.recycler.BaseListAdapter;
import app.recycler.ViewHelperHolder;

public final class ExportCategoryAdapter extends BaseListAdapter {
    @Override
    public int getLayoutRes(int position) {
        return R.layout.adapter_export_category;
    }

    @Override
    public void bindItem(ViewHelperHolder helper, int pos) {
        // The item is fetched before the helper null check, so a null helper only skips the view
        // updates.
        ExportCategoryModel data = (ExportCategoryModel) getItem(pos);
        if (helper != null) {
            helper.setTextOrGoneAt(R.id.tv_category,data.getGroupName());
            // The colour string must be one Color.parseColor accepts, or binding throws.
            helper.setBackgroundColorAt( R.id.view_category,Color.parseColor(data.getColorHex()));
        }
    }
}
