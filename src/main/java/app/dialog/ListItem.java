package app.dialog;

import java.util.HashMap;

/**
 * Plain item model for dialog lists; the adapters change only the checked flag.
 */
public class ListItem {
    private int itemId;
    private int type;
    private boolean enabled = true;
    private boolean checked;
    private boolean checkable;

    private String title;
    private String desc;
    private int iconResId;
    private int titleResId;
    private int descResId;
    /** Number the item stands for, e.g. the minutes of a reminder choice. */
    private int value;

    /**
     * Free-form values keyed by string; a repeated key replaces the earlier value.
     */
    private final HashMap extras = new HashMap(); // 支持任意扩展

    public ListItem() {
    }

    /**
     * itemId is kept as given with no check that it is unique in the list.
     */
    public ListItem(int itemId) {
        setItemId(itemId);
    }

    public ListItem(int itemId, String title) {
        setItemId(itemId);
        setTitle(title);
    }

    public Object getExtra(String key) {
        return extras.get(key);
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Nothing here sets descResId or iconResId, so they stay 0 unless changed elsewhere.
     */
    public int getDescResId() {
        return descResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getItemId() {
        return itemId;
    }

    public int getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isChecked() {
        return checked;
    }

    public ListItem putExtra(String key, Object val) {
        extras.put(key, val);
        return this;
    }

    public ListItem setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public ListItem setCheckable(boolean checkable) {
        this.checkable = checkable;
        return this;
    }

    public ListItem setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public ListItem setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public ListItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public ListItem setIconResId(int iconResId) {
        this.iconResId = iconResId;
        return this;
    }

    public ListItem setTitleResId(int titleResId) {
        this.titleResId = titleResId;
        return this;
    }

    public ListItem setItemId(int itemId) {
        this.itemId = itemId;
        return this;
    }

    public ListItem setType(int type) {
        this.type = type;
        return this;
    }

    public int getValue() {
        return value;
    }

    public ListItem setValue(int value) {
        this.value = value;
        return this;
    }

    /** Title given as text, for items whose title is built at run time. */
    public ListItem setTitleRes(String title) {
        return setTitle(title);
    }

    public boolean isItemChecked() {
        return isChecked();
    }

    public ListItem setItemChecked(boolean checked) {
        return setChecked(checked);
    }
}
