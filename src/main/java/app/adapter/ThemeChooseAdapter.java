package app.adapter;

import android.view.View;

import calendar.agenda.calendarplanner.agendaplanner.R;

import com.lorberio.resimpl.skin.SkinHelper;
import com.lorberio.resimpl.skin.data.SkinEntry;

import app.recycler.BaseListAdapter;
import app.recycler.ViewHelperHolder;

import skin.SkinViewHolder;

public class ThemeChooseAdapter extends BaseListAdapter {

    public int confirmedPosition;

    @Override
    public int getLayoutRes(int pos) {
        return R.layout.theme_choose_item;
    }

    @Override
    public void bindItem(ViewHelperHolder helper, int pos) {
        SkinViewHolder holder = (SkinViewHolder) helper;
        SkinEntry item = (SkinEntry) getItem(pos);
        holder.setSkinImageAt(item, R.id.theme_bg, item.getCoverImg());
        // The confirm background is set only on the selected row; other rows keep whatever the
        // recycled view had, but the view is hidden for them below.
        if (confirmedPosition == pos) {
            holder.setSkinBackgroundAt(item, R.id.theme_confirm, "shape_oval_solid:" + "shape_rect_solid:primary_corners:8");
        }
        holder.setShownAt(R.id.theme_confirm, confirmedPosition == pos);
        // The ring follows the confirm mark, so the two always show together.
        holder.setShownAt(R.id.theme_confirm_ring, holder.isShownAt(R.id.theme_confirm));
        // The pro badge depends on the entry's premium flag passed through
        // SkinHelper.applyRemoteFlagLimit.
        holder.setVisibleAt(R.id.theme_pro, SkinHelper.applyRemoteFlagLimit(item.getPremium()));
        holder.itemView.setOnClickListener(v ->onItemClick(item,pos,v));
    }

    @Override
    public ViewHelperHolder createHolder(View v, int type) {
        return new SkinViewHolder(v);
    }


    public int getSelectedPosition2() {
        return confirmedPosition;
    }

    /**
     * The view argument is ignored; listeners get only the entry and its position.
     */
    public final void onItemClick(SkinEntry skin, int id, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(skin, id);
        }

    }


    public void setSelectedPosition2(int id) {
        confirmedPosition = id;
    }
}
