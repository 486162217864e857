package app.widget;

import android.view.View;
import android.widget.ImageView;

import calendar.agenda.calendarplanner.agendaplanner.R;

import com.lorberio.resimpl.skin.SkinHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import intent.ColorUtils;
import intent.DensityUtils;

import java.io.File;

import app.recycler.BaseListAdapter;
import app.recycler.ViewHelperHolder;

import skin.SkinViewHolder;

import theme.SkinItem;

/**
 * A null item is the add tile; a SkinItem is a photo or a bundled preview. The view type is
 * derived per position from that, not stored.
 */
public class ThemePhotoAdapter extends BaseListAdapter {

    public final int addItemType = 0;

    public final int photoItemType = 1;

    public int confirmedPosition;

    public final int itemSize;

    public void setSelectedPosition5(int confirmedPosition) {
        this.confirmedPosition = confirmedPosition;
    }

    {
        // 42dp is converted once per adapter, so the pixel value depends on the screen density at
        // construction.
        itemSize = DensityUtils.dpToPx(42);
    }

    @Override
    public int getLayoutRes(int viewType) {
        // The literal 0 here is the same value as addItemType.
        if (viewType == 0) {
            return R.layout.widget_add_item;
        } else {
            return R.layout.widget_photo_item;
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        // A null entry in the list marks the add tile.
        if (item == null) {
            return addItemType;
        }
        return photoItemType;
    }

    @Override
    public void bindItem(ViewHelperHolder holder, int position) {
        SkinViewHolder skinHolder = (SkinViewHolder) holder;
        Object item = getItem(position);
        if (getItemViewType(position) == photoItemType
                && item instanceof SkinItem) {

            SkinItem skinItem = (SkinItem) getItem(position);
            // The close button shows only for items with an image path.
            skinHolder.setVisibleAt(R.id.theme_close,skinItem.getImagePath() != null);
            // A non-zero previewRes wins over the file. When previewRes is 0, getImagePath must be
            // non-null, since new File(null) throws NullPointerException.
            if (skinItem.getPreviewRes() != 0) {
                Glide.with(skinHolder.getContext()).clear(skinHolder.findView(R.id.theme_bg));
                skinHolder.setImageResourceAt(R.id.theme_bg, skinItem.getPreviewRes());
            } else {
                ImageView view = (ImageView) skinHolder.findView(R.id.theme_bg);
                Glide.with(skinHolder.getContext())
                        .load(new File(skinItem.getImagePath()))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(view);
            }

            skinHolder.setBackgroundDrawableAt(R.id.theme_bg, null);

            // The confirm dot is recolored only for the selected row that has a color; otherwise
            // its background is not touched here.
            if (confirmedPosition == position && skinItem.getColor() != null) {
                skinHolder.setBackgroundDrawableAt(R.id.theme_confirm, SkinHelper.getDrawable(skinHolder.getContext(), "shape_oval_solid:"
                        + ColorUtils.formatColor(skinItem.getColor())));
            }
            skinHolder.setFocusableAt(R.id.theme_confirm, confirmedPosition == position);
            // The ring's focus state follows whether the confirm view is currently shown, so this
            // must run after the confirm view's state is set.
            skinHolder.setFocusableAt(R.id.theme_confirm_ring, skinHolder.isShownAt(R.id.theme_confirm));

            skinHolder.itemView.setOnClickListener((v) -> {
                dispatchItemClick(item, position, v);
            });
        }
        // This is set for every row, including the add tile, where item is null.
        skinHolder.setClickListener(skinHolder.itemView, (v) -> {
            dispatchAddClick(item, position, v);
        });
    }

    @Override
    public ViewHelperHolder createHolder(View view, int viewType) {
        return new SkinViewHolder(view);
    }

    public final void dispatchItemClick(Object item, int position, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(item, position);
        }
    }

    /**
     * Both dispatch paths report to the same listener; on the add tile the item passed is null.
     */
    private void dispatchAddClick(Object item, int position, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(item, position);
        }
    }
}
