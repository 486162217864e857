package app.dialog;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.recycler.ViewHelperHolder;

/**
 * Keeps at most one item checked, tracking the checked view in selectedView.
 */
public class SingleSelectAdapter extends SelectableAdapter {

    public View selectedView = null;  // 当前选中的视图

    // 构造函数，初始化监听
    public SingleSelectAdapter() {
        checkListener = this::onSingleCheckChanged;
    }

    // 处理单选逻辑
    private void onSingleCheckChanged(View view, boolean isChecked) {
        int position = (int) view.getTag();  // 获取视图的位置
        // Stays -1 on the first selection so the previous-item update below is skipped.
        int currentPosition = -1;

        // 如果当前没有选中项或选择了新的项，取消之前的选中项
        if (selectedView == null) {
            selectedView = view;
        } else {
            currentPosition = (int) selectedView.getTag();
            if (currentPosition != position) {
                // Unchecking the old view fires this listener again for that view before the new
                // one is stored.
                setViewChecked(selectedView, false);  // 取消之前的选中项
                selectedView = view;  // 设置新的选中项
            }
        }

        // 更新列表项的选中状态
        List<ListItem> items = getItems();
        if (currentPosition >= 0 && currentPosition < items.size()) {
            items.get(currentPosition).setChecked(isViewChecked(selectedView));  // 更新之前选中项状态
        }
        if (position >= 0 && position < items.size()) {
            items.get(position).setChecked(isViewChecked(view));  // 更新当前选中项状态
        }

        // 如果当前视图被选中，更新其他项为未选中状态
        if (isViewChecked(view)) {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setChecked(i == position);  // 只有当前项被选中，其余项未选中
            }
            if (position >= 0 && position < items.size() && itemClickListener != null) {
                itemClickListener.onItemClick(items.get(position), position);  // 触发回调
            }
        }
    }

    // 内容区域点击事件处理
    private void onContentClick(ViewHelperHolder holder, View view) {
        holder.clickAt(builder.getCheckId());  // 点击时选中对应的复选框
    }

    // 为每一项绑定数据并设置点击监听
    @Override
    public void bindItem(ViewHelperHolder holder, int position) {
        super.bindItem(holder, position);  // 调用父类绑定数据
        ListItem item = (ListItem) getItem(position);

        // 如果当前项被选中且没有已选中的项，设置为当前选中项
        if (selectedView == null && item.isChecked()) {
            selectedView = holder.findView(builder.getCheckId());
        }

        if (item.isEnabled()) {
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
            // 如果当前视图是已选中的视图，清除选中状态
            if (holder.findView(builder.getCheckId()) == selectedView) {
                selectedView = null;
            }
            holder.setCheckedChangeListenerAt(builder.getCheckId(), null);  // 清除复选框变化监听
            // Runs after the listener is removed so resetting the box fires no callback.
            holder.setCheckedAt(builder.getCheckId(), false);  // 取消复选框选中状态
        }
    }
}
