package app.adapter;

import android.view.View;

import calendar.agenda.calendarplanner.agendaplanner.R;

import caldav.SkinManager;

import com.lorberio.resimpl.skin.data.SkinEntry;

import java.util.List;
import java.util.Objects;

import app.recycler.BaseListAdapter;
import app.recycler.ViewHelperHolder;

import skin.SkinViewHolder;

public class ThemeColorAdapter extends BaseListAdapter {

    public boolean autoMode = false;
    public String currentSkinId = "";
    public String autoSkinId = "";

    public ThemeColorAdapter(List<SkinEntry> list) {
        // -1 means no row is selected until selectEntry or setSelectedPosition picks one.
        selectedPosition = -1;
        setItems(list);
    }


    private void onItemClick(SkinEntry skin, int id, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(skin, id);
        }

    }

    @Override
    public int getLayoutRes(int pos) {
        return R.layout.theme_store_color_item;
    }

    @Override
    public int getItemViewType(int position) {
        SkinEntry entry = (SkinEntry) getItem(position);
        // A missing entry falls back to view type 0.
        return entry != null ? entry.getType() : 0;
    }

    @Override
    public void bindItem(ViewHelperHolder helper, int pos) {
        SkinViewHolder holder = (SkinViewHolder) helper;
        SkinEntry item = (SkinEntry) getItem(pos);
        // The skin is loaded before its colours and images are applied to this row.
        SkinManager.getInstance().loadSkin(item);
        holder.setSkinBackgroundAt(item,R.id.theme_check_icon, "shape_oval_solid:" + item.getChPrimary());
        holder.setSkinImageAt(item, R.id.theme_image, item.getCoverImg());
        if (autoMode) {
            holder.setVisibleAt(R.id.theme_check, false);
            // In auto mode only the current and auto skins show a marker; every other row hides
            // it.
            boolean auto = !item.getSkinId().equals(currentSkinId) && !item.getSkinId().equals(autoSkinId);
            holder.setVisibleAt(R.id.iv_auto, !auto);
            if (!auto) {
                // The icon depends on whether this is the current skin and on whether the current
                // skin is light.
                int res = getPickIcon(item);
                holder.setImageResourceAt(R.id.iv_auto, res);
            }
        } else {
            holder.setVisibleAt(R.id.iv_auto, false);
            // Outside auto mode the plain check follows the selected position.
            holder.setVisibleAt(R.id.theme_check, selectedPosition == pos);
        }
        holder.itemView.setOnClickListener(v ->onItemClick(item,pos,v));
        // Only the skin with id "dark" gets the extra stroke, set on every bind so recycled rows
        // reset.
        holder.setVisibleAt(R.id.theme_bg_stroke, Objects.equals(item.getSkinId(), "dark"));
    }

    public final int getPickIcon(SkinEntry item) {
        if (item.getSkinId().equals(currentSkinId)) {
            if (SkinManager.getInstance().getCurrentSkinEntry().getLight()) {
                return R.drawable.ic_light_light_pick;
            } else {
                return R.drawable.ic_dark_light_pick;
            }
        } else {
            if (SkinManager.getInstance().getCurrentSkinEntry().getLight()) {
                return R.drawable.ic_light_dark_pick;
            } else {
                return R.drawable.ic_dark_dark_pick;
            }
        }
    }


    @Override
    public ViewHelperHolder createHolder(View v, int type) {
        return new SkinViewHolder(v);
    }


    public void selectEntry(SkinEntry entry) {
        // An entry that is null or not in the list gives -1, clearing the selection.
        int position = entry == null ? -1 : getItems().indexOf(entry);
        setSelectedPosition(position);
    }
}
