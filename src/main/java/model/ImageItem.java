package model;

import app.recycler.ViewHelperHolder;

/**
 * An item of a grid or auto-fit item layout, with the size measured for its cell (margins
 * included), the row it was placed in and whether it ends that row.
 */
public class ImageItem extends ItemInfo {
    public int width;
    public int height;
    public int line;
    public boolean lineEnd;

    public ImageItem(ViewHelperHolder holder, Object entry, int index) {
        super(holder, entry, index);
    }
}
