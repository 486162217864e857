package app.widget;

import android.view.View;

import calendar.agenda.calendarplanner.agendaplanner.R;

import com.lorberio.resimpl.skin.data.SkinEntry;

import intent.ColorUtils;

import java.util.Objects;

import app.recycler.BaseListAdapter;
import app.recycler.ViewHelperHolder;

import skin.SkinViewHolder;

import theme.SkinItem;

/**
 * Binds two kinds of items: SkinEntry rows drawn from skin descriptors and SkinItem rows drawn
 * from preview resources. Any other item type binds nothing and gets no click listener.
 */
public class ColorSkinAdapter extends BaseListAdapter {
    public int themeType;
    public int confirmedPosition;

    public void setSelectedPosition4(int confirmedPosition) {
        this.confirmedPosition = confirmedPosition;
    }

    @Override
    public int getLayoutRes(int position) {
        return R.layout.widget_color_item;
    }

    @Override
    public void bindItem(ViewHelperHolder holder, int position) {
        SkinViewHolder skinHolder = (SkinViewHolder) holder;
        Object item = getItem(position);
        if (item instanceof SkinEntry) {
            SkinEntry entry = (SkinEntry) getItem(position);

            // Under theme types 10 and 11, every skin except the listed ids counts as gradient,
            // which hides the color strip.
            boolean isGradientSkin = (themeType == 10
                        || themeType == 11) &&
                        (!Objects.equals(entry.getSkinId(), "blue")
                            && !Objects.equals(entry.getSkinId(), "spring1")
                            && !Objects.equals(entry.getSkinId(), "autumn1")
                            && !Objects.equals(entry.getSkinId(), "winter1")
                            && !Objects.equals(entry.getSkinId(), "pink1")
                            && !Objects.equals(entry.getSkinId(), "pinkPurple1")
                            && !Objects.equals(entry.getSkinId(), "summer1"));

            // Theme types 0, 6 and 8 never show the color strip; 4 and 5 hide it for the light skin
            if (themeType == 0 ||
                    themeType == 6 ||
                    themeType == 8 ||
                    (themeType == 5 && Objects.equals(entry.getSkinId(), "light")) ||
                    (themeType == 4 && Objects.equals(entry.getSkinId(), "light")) ||
                    isGradientSkin) {
                skinHolder.setVisibleAt(R.id.theme_color, false);

                // The bg fill plus a thin stroke applies to non-light skins (or light under types
                // 4 and 5) whose type is neither 1 nor 6, and always to light1. Every other skin
                // gets a primary fill and its background cleared.
                if ((!Objects.equals(entry.getSkinId(), "light") || themeType == 5 || themeType == 4)
                        && (entry.getType() != 1 && entry.getType() != 6 || Objects.equals(entry.getSkinId(), "light1"))) {
                    skinHolder.setSkinBackgroundAt(entry, R.id.theme_bg, "shape_rect_solid:bg_corners:8");
                    skinHolder.setSkinImageAt(entry, R.id.theme_bg, "shape_rect_stroke:1:black-20_corners:8");
                } else {
                    skinHolder.setSkinImageAt(entry, R.id.theme_bg, "shape_rect_solid:primary_corners:8");
                    skinHolder.setBackgroundDrawableAt(R.id.theme_bg, null);
                }
            } else {
                skinHolder.setVisibleAt(R.id.theme_color, true);
                // The strip uses primary on light skins and bg otherwise, with only the top
                // corners rounded.
                skinHolder.setSkinImageAt(entry, R.id.theme_color, "shape_rect_solid:" + (entry.getLight() ? "primary" : "bg") + "_corners:9:9:0:0");
                skinHolder.setSkinImageAt(entry, R.id.theme_bg, "layer/shape_rect_solid:bg_corners:9;shape_rect_stroke:1:primary-50_corners:9");
            }
            // light1 under types 10 and 11 uses a fixed ring color instead of the skin's primary.
            String drawableRingDes = (themeType == 10 || themeType == 11) && Objects.equals(entry.getSkinId(), "light1") ?
                    "#009EFE" :
                    "primary";
            skinHolder.setSkinBackgroundAt(entry, R.id.theme_confirm_ring, "shape_rect_solid:" + drawableRingDes + "_corners:8;shape_oval_stroke:2:white-92_corners:8");
            // Selection is matched by position only. The setter just stores the value, so a row
            // shows a new selection only after it is bound again.
            skinHolder.setFocusableAt(R.id.group_confirm, confirmedPosition == position);

            // SkinEntry rows never show the pro badge.
            skinHolder.setVisibleAt(R.id.theme_pro, false);

            skinHolder.itemView.setOnClickListener(v -> {
                dispatchSkinClick(entry, position, v);
            });
        } else if (item instanceof SkinItem){
            SkinItem entry = (SkinItem) getItem(position);
            skinHolder.setImageResourceAt(R.id.theme_bg, entry.getPreviewRes());
            skinHolder.setVisibleAt(R.id.theme_color, false);

            skinHolder.setFocusableAt(R.id.group_confirm, confirmedPosition == position);

            skinHolder.setBackgroundDescAt(R.id.theme_confirm_ring, "shape_rect_solid:"
                    + ColorUtils.formatColor(entry.getColor())
                    + "_corners:8;shape_oval_stroke:2:white-92_corners:8");

            // The pro badge shows only for pro items, and never under theme types 6 or 12.
            skinHolder.setVisibleAt(R.id.theme_pro, ((SkinItem) item).isPro()
                    && themeType != 6
                    && themeType != 12);

            skinHolder.itemView.setOnClickListener(v -> {
                dispatchItemClick(item, position, v);
            });
        }
    }

    /**
     * Forwards the entry and its position to the shared item listener; with no listener set the
     * click does nothing.
     */
    private void dispatchSkinClick(SkinEntry item, int position, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(item, position);
        }
    }

    public final void dispatchItemClick(Object item, int position, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(item, position);
        }
    }

    @Override
    public ViewHelperHolder createHolder(View view, int viewType) {
        return new SkinViewHolder(view);
    }

    public int getSelectedPosition4() {
        return confirmedPosition;
    }
}
