package com.lorberio.resimpl.skin.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SkinCategory implements Parcelable {
    /**
     * Transient and never parcelled, so a category rebuilt from a Parcel has a null entry list
     * until setSkinEntryList is called.
     */
    private transient List<SkinEntry> skinEntryList;
    private String identify;
    private String label;
    private List<String> list;
    private boolean showNewPoint;

    public static final Creator<SkinCategory> CREATOR = new Creator<SkinCategory>() {
        @Override
        public SkinCategory createFromParcel(Parcel in) {
            return new SkinCategory(in);
        }

        @Override
        public SkinCategory[] newArray(int size) {
            return new SkinCategory[size];
        }
    };

    public SkinCategory() {
    }

    /**
     * Read order must match writeToParcel: identify, label, list, then showNewPoint as a byte.
     */
    public SkinCategory(Parcel in) {
        identify = in.readString();
        label = in.readString();
        list = in.createStringArrayList();
        showNewPoint = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getIdentify() {
        return identify;
    }

    public String getLabel() {
        return label;
    }

    public List<String> getList() {
        return list;
    }

    public List<SkinEntry> getSkinEntryList() {
        return skinEntryList;
    }

    public boolean hasNewSkin() {
        // True only when the category's flag is set and at least one non-null entry is marked new
        // with a negative first-show time. An empty or unset entry list gives false.
        if (showNewPoint && skinEntryList != null && skinEntryList.size() > 0) {
            for (int i = 0; i < skinEntryList.size(); i++) {
                SkinEntry entry = skinEntryList.get(i);
                if (entry != null && entry.getNewSkin() && entry.getFirstShowTime() < 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isShowNewPoint() {
        return showNewPoint;
    }

    /**
     * Same field order as the Parcel constructor and writeToParcel; changing one requires changing
     * all three.
     */
    public void readFromParcel(Parcel in) {
        this.identify = in.readString();
        this.label = in.readString();
        this.list = in.createStringArrayList();
        this.showNewPoint = in.readByte() != 0;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    public void setShowNewPoint(boolean showNewPoint) {
        this.showNewPoint = showNewPoint;
    }

    public void setSkinEntryList(List<SkinEntry> skinEntryList) {
        this.skinEntryList = skinEntryList;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(identify);
        parcel.writeString(label);
        parcel.writeStringList(list);
        parcel.writeByte((byte) (showNewPoint ? 1 : 0));
    }
}
