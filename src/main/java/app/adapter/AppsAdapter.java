package app.adapter;

import calendar.agenda.calendarplanner.agendaplanner.R;

import app.calendar.model.OtherAppModel;

import app.recycler.BaseListAdapter;
import app.recycler.ViewHelperHolder;

public final class AppsAdapter extends BaseListAdapter {
    @Override
    public int getLayoutRes(int position) {
        return R.layout.adapter_apps;
    }

    @Override
    public void bindItem(ViewHelperHolder helper, int pos) {
        // Reads straight from the items list, so an out-of-range position throws here.
        OtherAppModel data = (OtherAppModel) getItems().get(pos);
        // The click is bound before the null check on helper.
        bindItemClick(helper, data, pos);
        if (helper != null) {
            helper.setTextOrGoneAt(R.id.tv_name, data.getName());
            helper.setImageResourceAt(R.id.iv_icon, data.getDrawableId());
        }
    }
}
