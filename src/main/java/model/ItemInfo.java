package model;

import app.recycler.ViewHelperHolder;

/**
 * One item of an ItemBaseLayout: its entry, the holder of its view, its position in the layout and
 * whether it is checked. Items sort by position.
 */
public class ItemInfo implements Comparable<ItemInfo> {
    public final ViewHelperHolder holder;
    public Object entry;
    public int index;
    public boolean checked;

    public ItemInfo(ViewHelperHolder holder, Object entry, int index) {
        this.holder = holder;
        this.entry = entry;
        this.index = index;
    }

    @Override
    public int compareTo(ItemInfo other) {
        return Integer.compare(index, other.index);
    }
}
