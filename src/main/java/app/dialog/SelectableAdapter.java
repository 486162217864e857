package app.dialog;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;

import java.util.List;

import app.recycler.BaseListAdapter;
import app.recycler.ViewHelperHolder;

/**
 * Item layout and view ids come from the builder, so setBuilder must run before any binding.
 */
public abstract class SelectableAdapter extends BaseListAdapter {
    public OnCheckedChangeListener checkListener; //checkBox状态
    public DialogHelper.DialogBuilder builder; //公共DialogBuilder

    @Override
    public int getLayoutRes(int type) {
        return builder.getItemLayoutId();
    }

    @Override
    public void bindItem(ViewHelperHolder holder, int position) {
        ListItem item = (ListItem) getItem(position);
        // The listener is removed before setting the checked state so restoring a recycled row's
        // state does not fire a false change.
        holder.setCheckedChangeListenerAt(builder.getCheckId(), null);
        // The position tag is what the check listeners read to find the item.
        holder.setTagAt(builder.getCheckId(), position);
        holder.setCheckedAt(builder.getCheckId(), item.isChecked());
        holder.setCheckedChangeListenerAt(builder.getCheckId(), checkListener);
        holder.setImageResourceAt(builder.getIconId(), item.getIconResId());
        holder.setTextResOrGoneAt(builder.getItemTitleId(), item.getTitleResId(), item.getTitle());
        holder.setTextResOrGoneAt(builder.getItemDescId(), item.getDescResId(), item.getDesc());
        // The more view is shown only when the builder is checkable.
        holder.setVisibleAt(builder.getMoreId(), builder.isCheckable());

        Drawable backgroundDrawable = builder.getIconDrawable();
        if (backgroundDrawable != null) {
            holder.setBackgroundDrawableAt(builder.getContentId(), backgroundDrawable);
        }
    }

    // 将所有的选项设置为未选中状态
    public void uncheckAll() {
        boolean dataChanged = false;
        // Every item is unchecked, but the list is refreshed only when at least one was checked
        // before.
        for (ListItem listItem : (List<ListItem>) getItems()) {
            if (!dataChanged && listItem.isChecked()) {
                dataChanged = true;
            }
            listItem.setChecked(false);
        }
        if (dataChanged) {
            notifyDataSetChanged();
        }
    }

    // 获取选中视图的状态，支持CompoundButton和ItemCheckable接口
    public boolean isViewChecked(View view) {
        // Views that are neither a CompoundButton nor ItemCheckable always read as unchecked and
        // ignore setViewChecked.
        if (view instanceof CompoundButton) {
            return ((CompoundButton) view).isChecked();
        }
        if (view instanceof ItemCheckable) {
            return ((ItemCheckable) view).isItemChecked();
        }
        return false;
    }

    // 设置Builder对象
    public void setBuilder(DialogHelper.DialogBuilder builder) {
        this.builder = builder;
    }

    // 设置视图的选中状态
    public void setViewChecked(View view, boolean checked) {
        if (view instanceof CompoundButton) {
            ((CompoundButton) view).setChecked(checked);
        } else if (view instanceof ItemCheckable) {
            ((ItemCheckable) view).setItemChecked(checked);
        }
    }
}
