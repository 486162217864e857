package app.adapter;

import android.view.View;

import calendar.agenda.calendarplanner.agendaplanner.R;

import caldav.SkinManager;

import com.lorberio.resimpl.skin.constant.SkinAttrImage;
import com.lorberio.resimpl.skin.data.SkinEntry;

import java.util.List;

import app.recycler.BaseListAdapter;
import app.recycler.ViewHelperHolder;

import skin.SkinViewHolder;

public class ThemeSceneAdapter extends BaseListAdapter {

    public boolean autoMode = false;
    public String currentSkinId = "";
    public String autoSkinId = "";

    public ThemeSceneAdapter(List<SkinEntry> list) {
        selectedPosition = -1;
        setItems(list);
    }

    @Override
    public int getLayoutRes(int pos) {
        return R.layout.theme_store_scene_item;
    }

    @Override
    public int getItemViewType(int position) {
        SkinEntry entry = (SkinEntry) getItem(position);
        return entry != null ? entry.getType() : 0;
    }

    @Override
    public void bindItem(ViewHelperHolder helper, int pos) {
        SkinViewHolder holder = (SkinViewHolder) helper;
        SkinEntry item = (SkinEntry) getItem(pos);
        SkinManager.getInstance().loadSkin(item);
        int name;
        // Maps known scene ids to titles; ids are matched exactly with their case, and any unknown
        // id falls back to the christmas title.
        switch (item.getSkinId()) {
            case "xmasnight" -> name = R.string.theme_scene_xmas;
            case "snowmount" -> name = R.string.theme_scene_snow_mountain;
            case "springTime" -> name = R.string.theme_scene_springtime;
            case "summerTime" -> name = R.string.theme_scene_summertime;
            case "coffeecorner" -> name = R.string.theme_scene_coffee_corner;
            case "autumntown" -> name = R.string.theme_scene_autumn_town;
            case "sunlitcorner" -> name = R.string.theme_scene_sunlit;
            case "seasideafterglow" -> name = R.string.theme_scene_seaside_afterglow;
            case "midnightdrive" -> name = R.string.theme_scene_midnight_drive;
            case "ParchmentPaper" -> name = R.string.theme_scene_parchment_paper;
            case "universe" -> name = R.string.theme_scene_universe;
            case "Dessert" -> name = R.string.theme_scene_dessert;
            case "electronicMusic" -> name = R.string.theme_scene_electronic;
            case "blushelegance" -> name = R.string.theme_scene_blush_elegance;
            case "office" -> name = R.string.theme_scene_office;
            default -> name = R.string.theme_scene_christmas;
        }
        // The title view is hidden if the looked-up string is empty.
        holder.setTextOrGoneAt(R.id.theme_name, holder.getString2(name));
        holder.setVisibleAt(R.id.theme_new,  item.getNewSkin());
        holder.setSkinBackgroundAt(item, R.id.theme_check_icon, "shape_oval_solid:" + item.getChPrimary());
        // Unlike the colour list, the image comes from the cover-image attribute name rather than
        // the entry's own value.
        holder.setSkinImageAt(item, R.id.theme_image, SkinAttrImage.COVERIMG.getAttrName());
        if (autoMode) {
            holder.setVisibleAt(R.id.theme_check, false);
            // In auto mode only the current and auto skins get the marker; others hide it.
            boolean auto = !item.getSkinId().equals(currentSkinId) && !item.getSkinId().equals(autoSkinId);
            holder.setVisibleAt(R.id.iv_auto, !auto);
            if (!auto) {
                int res = getPickIcon(item);
                holder.setImageResourceAt(R.id.iv_auto, res);
            }
        } else {
            holder.setVisibleAt(R.id.iv_auto, false);
            // Outside auto mode the plain check follows the selected position.
            holder.setVisibleAt(R.id.theme_check, selectedPosition == pos);
        }
        holder.itemView.setOnClickListener(v ->onItemClick(item,pos,v));
    }


    private int getPickIcon(SkinEntry item) {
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

    private void onItemClick(SkinEntry skin, int id, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(skin, id);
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
