package app.widget;

import android.view.View;

import calendar.agenda.calendarplanner.agendaplanner.R;

import com.lorberio.resimpl.skin.SkinHelper;

import db.ItemSelectListener;

import intent.ColorUtils;

import app.recycler.BaseListAdapter;
import app.recycler.ViewHelperHolder;

import theme.SkinItem;

public class ThemeStyleAdapter extends BaseListAdapter {
    public int styleType;
    public ItemSelectListener listener;

    {
        // -1 matches no row, so nothing is checked until a click or selectSkin sets a position.
        selectedPosition = -1;
    }

    public void setStyleType(int styleType) {
        this.styleType = styleType;
    }

    @Override
    public int getLayoutRes(int position) {
        // Style types 0, 6 and 10 use the day layout; every other type uses the week layout.
        if (styleType != 0
                && styleType != 6
                && styleType != 10) {
            return R.layout.item_widget_week_style;
        }
        return R.layout.item_widget_day_style;
    }

    @Override
    public void bindItem(ViewHelperHolder holder, int position) {
        SkinItem skinItem = (SkinItem) getItem(position);
        holder.setImageResourceAt(R.id.ws_preview, skinItem.getPreviewRes());
        holder.setVisibleAt(R.id.ws_checked, selectedPosition == position);
        if (selectedPosition == position) {
            holder.setBackgroundDrawableAt(R.id.theme_check_icon,
                    SkinHelper.getDrawable(holder.getContext(), "shape_oval_solid:" +
                    ColorUtils.formatColor(skinItem.getColor())));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the previously selected position and can veto the change.
                // The selection moves only when it returns true, and with no listener set, clicks
                // change nothing.
                if (listener != null
                        && listener.onItemSelect(skinItem, selectedPosition)) {
                    setSelectedPosition(position);
                }
            }
        });
    }

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    public void selectSkin(String id) {
        // indexOf matches via SkinItem.equals against a new item built from the id alone. An id
        // not in the list yields -1, which matches no row.
        SkinItem skinItem = new SkinItem(id);
        setSelectedPosition(getItems().indexOf(skinItem));
    }
}
