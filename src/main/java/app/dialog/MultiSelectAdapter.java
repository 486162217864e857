package app.dialog;

import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import app.recycler.ViewHelperHolder;

/**
 * Each check toggles its own item alone; other items are never touched.
 */
public class MultiSelectAdapter extends SelectableAdapter {

    // 构造函数，初始化监听
    public MultiSelectAdapter() {
        checkListener = this::onCheckChanged;
    }

    // 选择状态变化回调
    public final void onCheckChanged(View view, boolean isChecked) {
        // Relies on the tag set in bindItem; a view without an Integer tag throws here.
        int position = (int) view.getTag();  // 获取选中项的位置
        // An out-of-range position is ignored, so a stale tag after the list shrinks changes
        // nothing.
        ListItem item = (position >= 0 && position < getItems().size()) ? (ListItem) getItems().get(position) : null;

        if (item != null) {
            // 根据视图类型处理选中逻辑
            if (view instanceof CompoundButton) {
                item.setChecked(((CompoundButton) view).isChecked());
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item, position);  // 触发回调
                }
            } else if (view instanceof ItemCheckable) {
                item.setChecked(((ItemCheckable) view).isItemChecked());
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item, position);  // 触发回调
                }
            }
        }
    }

    // 内容区域点击事件处理
    public final void onContentClick(ViewHelperHolder holder, View view) {
        // Clicking the row clicks the check view, so row and box go through one change path.
        holder.clickAt(builder.getCheckId());  // 点击时选中对应的复选框
    }

    // 为每一项绑定数据并设置点击监听
    @Override
    public void bindItem(ViewHelperHolder holder, int position) {
        super.bindItem(holder, position);  // 调用父类绑定数据
        ListItem item = (ListItem) getItem(position);

        if (item.isEnabled()) {
            // Disabled items get no row click, though the check view itself stays clickable.
            holder.setClickListenerAt(builder.getCoverId(), (view) -> onContentClick(holder, view));  // 设置点击事件
        } else {
            holder.setClickListenerAt(builder.getCoverId(), null);  // 如果项不可用则清除点击事件
        }
    }

    // 视图回收时清理监听器
    @Override
    public void onViewRecycled(ViewHelperHolder holder) {
        recycleHolder(holder);  // 清理监听器
    }

    // 回收视图时清除选中状态变化的监听器
    @Override
    public void recycleHolder(ViewHelperHolder holder) {
        super.recycleHolder(holder);
        if (holder != null) {
            holder.setCheckedChangeListenerAt(builder.getCheckId(), null);  // 清除复选框变化监听
        }
    }
}
