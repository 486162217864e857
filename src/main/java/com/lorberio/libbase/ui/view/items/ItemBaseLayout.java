package com.lorberio.libbase.ui.view.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorberio.libbase.R;

import model.ItemInfo;

import intent.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import listener.ChildClickListener;
import listener.ItemClickListener;

/**
 * Base layout that keeps one child view per item. T is the entry type and V the ItemInfo subtype.
 * Items are keyed by their root view.
 */
public abstract class ItemBaseLayout<T, V extends ItemInfo> extends RelativeLayout {

    public LayoutInflater layoutInflater;

    public ItemClickListener onItemClickListener;

    /**
     * Keys are item root views and values their ItemInfo, so adding an item with the same view
     * replaces the earlier entry.
     */
    public final HashMap itemInfoMap = new HashMap<>();
    /**
     * Shared buffer rebuilt on every getSortedItemInfos call; a list returned earlier changes on
     * the next call.
     */
    public final ArrayList sortedItemInfos = new ArrayList<>();
    public View headerView;
    public View footerView;
    public boolean checkEnable;
    public int itemLayoutRes;
    public int checkMode = 0;
    /**
     * Bit flags: 1 start, 2 center, 4 end, 8 top, 16 bottom, 32 spread, 64 middle. The default 9
     * is start plus top.
     */
    public int contentAlignment = 9;
    public int spanCount;
    /**
     * Child click listeners keyed by child view id; bindClickListeners applies each to every item.
     */
    public final SparseArray<ChildClickListener> childClickListeners = new SparseArray<>();
    public int headerHeight, footerHeight;


    public ItemBaseLayout(Context context) {
        this(context, null);
    }

    public ItemBaseLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemBaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.layoutInflater = LayoutInflater.from(context);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ItemBaseLayout);
            this.checkEnable = ta.getBoolean(R.styleable.ItemBaseLayout_itemCheckEnable, false);
            this.checkMode = ta.getInt(R.styleable.ItemBaseLayout_itemCheckMode, 0);
            this.contentAlignment = ta.getInt(R.styleable.ItemBaseLayout_contentAlignment, contentAlignment);
            this.itemLayoutRes = ta.getResourceId(R.styleable.ItemBaseLayout_itemLayout, itemLayoutRes);
            this.spanCount = ta.getInt(R.styleable.ItemBaseLayout_itemSpanCount, spanCount);
            ta.recycle();
        }
    }

    /**
     * 绑定所有ItemView事件
     */
    public void bindAllClickListeners() {
        List<ItemInfo> is = getSortedItemInfos(false);
        for (ItemInfo item : is) {
            bindClickListeners(item);
        }
    }

    /**
     * 设置子项点击监听之后要重新绑定所有ItemView事件
     * 以使单项有效
     *
     * @param resId    子项视图资源id
     * @param listener 监听
     */
    public void setChildClickListener(int resId, ChildClickListener listener) {
        // A zero id or null listener is not stored, but all items are rebound anyway.
        if (resId != 0 && listener != null) {
            childClickListeners.put(resId, listener);
        }
        bindAllClickListeners();
    }

    public View findChildView(View view) {
        if (view != null) {
            for (int i = 0; i < getChildCount(); i++) {
                View childAt = getChildAt(i);
                if (childAt == view) {
                    return childAt;
                }
            }
        }
        return null;
    }

    /**
     * 对Item进行排序
     *
     * @param reset 是否重新排序，true排序，false 不排序
     * @return 返回排序后的List
     */
    public synchronized List getSortedItemInfos(boolean reset) {
        // With reset false the order follows HashMap iteration, not insertion. With reset true
        // Collections.sort uses the natural order of the elements, which must be mutually
        // comparable or it throws ClassCastException.
        sortedItemInfos.clear();
        sortedItemInfos.addAll(itemInfoMap.values());
        if (reset) Collections.sort(sortedItemInfos);
        return sortedItemInfos;
    }

    /**
     * 获取item布局Layout
     *
     * @param entry 数据实体
     * @return 资源id
     */
    public abstract int getLayoutRes(Object entry);

    /**
     * 加载Item视图
     *
     * @param entry 数据实体
     * @return 根据item布局，生成的视图
     */
    public View inflateItemView(Object entry) {
        // The view is inflated with this layout as parent for its layout params but not attached;
        // addItemInfo attaches it.
        return layoutInflater.inflate(getLayoutRes(entry), this, false);
    }

    /**
     * 通过实体数据添加ItemInfo到指定地方以及是否需要重新布局
     *
     * @param entry       数据实体
     * @param atIndex     -1 添加到尾部
     * @param canneedAddd 该操作后是否需要重新布局
     */
    public ItemInfo addItem(Object entry, int atIndex, boolean canneedAddd) {
        // atIndex becomes the initial index even when it is -1; insertItemInfo then rewrites the
        // indexes.
        ItemInfo itemInfo = createItemInfo(entry, atIndex);
        insertItemInfo(itemInfo, atIndex, canneedAddd);
        return itemInfo;
    }

    /**
     * 通过ItemInfo添加到指定地方以及是否需要重新布局
     *
     * @param itemInfo    需要绑定的ItemInfo
     * @param atIndex     -1 添加到尾部
     * @param canneedAddd 该操作后是否需要重新布局
     */
    public synchronized void insertItemInfo(ItemInfo itemInfo, int atIndex, boolean canneedAddd) {
        // The item goes into the map and is attached as a child, and it is bound before the list
        // is built.
        addItemInfo(itemInfo, true);
        List<V> is = getItemInfoListInner();
        is.remove(itemInfo);
        if (atIndex >= 0) {
            is.add(atIndex, (V) itemInfo);
        } else {
            is.add((V) itemInfo);
        }
        // Each entry's index is set to its position in the list built here; click callbacks report
        // this value.
        for (int i = 0; i < is.size(); i++) {
            is.get(i).index = i;
        }
        bindClickListeners(itemInfo);
        if (canneedAddd) {
            requestLayout();
        }
    }

    /**
     * 额外的底部高度
     */
    public abstract int getBottomHeight();

    /**
     * 获取所有选中的Item实体数据
     */
    public List<T> getCheckedEntryList() {
        List<T> entries = new ArrayList<>();
        List<V> is = getItemInfoListInner();
        for (V itemInfo : is) {
            if (itemInfo.checked) {
                if (itemInfo.entry != null) {
                    entries.add((T) itemInfo.entry);
                }
            }
        }
        return entries;
    }

    /**
     * 获取所有Item实体数据
     */
    public List<T> getEntryList() {
        List<T> entries = new ArrayList<>();
        List<V> is = getItemInfoListInner();
        for (V itemInfo : is) {
            if (itemInfo.entry != null) {
                entries.add((T) itemInfo.entry);
            }
        }
        return entries;
    }

    /**
     * 获取Item个数
     *
     * @return >=0 个数
     */
    public int getItemCount() {
        // Counts map entries only; header and footer never enter the map.
        return itemInfoMap.size();
    }

    /**
     * 获取所有ItemInfo
     */
    public List<V> getItemInfoList() {
        return StringUtils.copyList(getItemInfoListInner());
    }

    public List<V> getItemInfoListInner() {
        return getSortedItemInfos(true);
    }

    public boolean isAlignBottom() {
        return (contentAlignment & 0x10) == 16;
    }

    public boolean isAlignCenter() {
        return (contentAlignment & 2) == 2;
    }

    public boolean isAlignSpread() {
        // The center bit also counts as spread, and as middle below.
        return isAlignCenter() || (contentAlignment & 0x20) == 32;
    }

    public boolean isAlignMiddle() {
        return isAlignCenter() || (contentAlignment & 0x40) == 64;
    }

    public boolean isAlignEnd() {
        return (contentAlignment & 4) == 4;
    }

    public boolean isAlignStart() {
        return (contentAlignment & 1) == 1;
    }

    public boolean isAlignTop() {
        return (contentAlignment & 8) == 8;
    }

    public void bindItemInfo(ItemInfo itemInfo) {
        onBindItemInfo(itemInfo);
    }

    /**
     * 设置ItemView
     */
    public abstract void onBindItemInfo(ItemInfo itemInfo);

    public View createFooterView(LayoutInflater inflater) {
        return null;
    }

    public View createHeaderView(LayoutInflater inflater) {
        return null;
    }

    @Override
    public void removeAllViews() {
        // The map is cleared with the children so items and views stay in step; headerView and
        // footerView still hold their references.
        super.removeAllViews();
        itemInfoMap.clear();
    }

    /**
     * 根据实体数据创建ItemInfo
     *
     * @param entry 数据实体
     * @param index 位置
     */
    public abstract ItemInfo createItemInfo(Object entry, int index);

    /**
     * 通过实体数据循环把ItemInfo添加到AutoFitLayout中
     * 加载前会清空当前布局，并重新布局
     *
     * @param entryList 数据实体列表
     */
    public void setEntryList(List<T> entryList) {
        // Rebuild order: header first, then items in list order, then footer. Items are added
        // unbound and then bound together by bindAllItems.
        removeAllViews();
        headerView = createHeaderView(layoutInflater);
        if (headerView != null) {
            addView(headerView);
        }
        itemInfoMap.clear();
        if (entryList != null) {
            for (int i = 0; i < entryList.size(); i++) {
                Object entry = entryList.get(i);
                ItemInfo itemInfo = createItemInfo(entry, i);
                addItemInfo(itemInfo, false);
            }
        }
        footerView = createFooterView(layoutInflater);
        if (footerView != null) {
            addView(footerView);
        }

        bindAllItems();
        bindAllClickListeners();

        postInvalidate();
        requestLayout();
    }


    /**
     * 设置选中功能是否开启
     *
     * @param enable true：开启，false：关闭
     */
    public void setItemCheckEnable(boolean enable) {
        this.checkEnable = enable;
        bindAllItems();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.onItemClickListener = listener;
        // With no items there is nothing to bind; items added later pick up the listener in
        // insertItemInfo or setEntryList.
        if (getItemCount() > 0) {
            bindAllClickListeners();
        }
    }

    public void addItemInfo(ItemInfo itemInfo, boolean check) {
        // The root view is the key and is attached at once; binding happens here only when check
        // is true.
        itemInfoMap.put(itemInfo.holder.itemView, itemInfo);
        addView(itemInfo.holder.itemView);

        if (check) {
            bindItemInfo(itemInfo);
        }
    }

    /**
     * 绑定全部Item数据
     */
    public void bindAllItems() {
        List<ItemInfo> is = getSortedItemInfos(false);
        for (ItemInfo item : is) {
            bindItemInfo(item);
        }
    }

    /**
     * 重新绑定ItemInfo数据
     */
    public void rebindItemInfo(ItemInfo itemInfo) {
        bindItemInfo(itemInfo);
    }

    public synchronized void removeItem(ItemInfo itemInfo) {
        removeItemInfo(itemInfo, true);
    }

    public synchronized void removeItemInfo(ItemInfo itemInfo, boolean canneedRemove) {
        View itemView = itemInfo.holder.itemView;
        // Items not in the map are ignored, so removing an item twice does nothing.
        if (itemInfoMap.containsKey(itemView)) {
            removeView(itemView);
            itemInfoMap.remove(itemView);
            List<V> is = getItemInfoListInner();
            for (int i = 0; i < is.size(); i++) {
                is.get(i).index = i;
            }
            if (canneedRemove) {
                requestLayout();
            }
        }
    }

    /**
     * 设置自定义数据表
     * 用于动态布局：添加entryList中新的项，移除不在entryList中的项，已存在的项重新绑定；
     * 当前没有Item时直接调用setEntryList
     *
     * @param entryList 数据实体列表
     */
    public void setItems(List entryList) {
        // Entries are matched with equals. When items exist, a null entryList throws
        // NullPointerException in the for-each, and so does a null entry; with no items it goes to
        // setEntryList, which accepts null.
        List<V> itemInfos = getItemInfoListInner();
        if (itemInfos.size() > 0) {
            // 添加或更新ItemInfo
            for (Object entry : entryList) {
                V exist = null;
                for (V itemInfo : itemInfos) {
                    if (entry.equals(itemInfo.entry)) {
                        exist = itemInfo;
                        break;
                    }
                }
                if (exist == null) {
                    // New entries are appended without a layout pass of their own; one
                    // requestLayout follows both loops.
                    addItem(entry, -1, false);
                } else {
                    // 重新绑定
                    rebindItemInfo(exist);
                }
            }
            // 移除
            List<V> leastSelf = getItemInfoList();
            for (V currentItem : leastSelf) {
                V exist = null;
                for (Object oldEntry : entryList) {
                    if (oldEntry.equals(currentItem.entry)) {
                        exist = currentItem;
                        break;
                    }
                }
                if (exist == null) {
                    removeItem(currentItem);
                } else {
                    // 重新绑定
                    rebindItemInfo(exist);
                }
            }
            requestLayout();
        } else {
            setEntryList(entryList);
        }
    }

    // 绑定对应的OnClickListener
    public final void bindClickListeners(ItemInfo itemInfo) {
        // Every registered child id gets a new listener on this item's holder. itemInfo.index is
        // read at click time, so later renumbering is reported.
        int size = childClickListeners.size();
        for (int i = 0; i < size; i++) {
            int childId = childClickListeners.keyAt(i);
            ChildClickListener listener = childClickListeners.get(childId);
            if (listener != null) {
                itemInfo.holder.setClickListenerAt(childId, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onChildClick(itemInfo, v, itemInfo.index);
                    }
                });
            }
        }
        if (onItemClickListener != null) {
            itemInfo.holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(itemInfo, itemInfo.index);
                }
            });
        }
    }
}
