package com.lorberio.libserverres;

import android.os.Parcel;
import android.os.Parcelable;

import intent.StringUtils;

/**
 * Per-type version record: version is what is installed, versionNew is what should be fetched or
 * loaded.
 */
public class ResourceEntry implements Parcelable {

    private String name;//类型名
    private long version;// 当前版本号
    private long versionNew;// 新版本号,如果 version < versionNew, 需要下载新版本
    private boolean fromApp;//是否无条件使用APP内版本

    public static final Creator<ResourceEntry> CREATOR = new Creator<ResourceEntry>() {
        @Override
        public ResourceEntry createFromParcel(Parcel in) {
            return new ResourceEntry(in);
        }

        @Override
        public ResourceEntry[] newArray(int size) {
            return new ResourceEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Read order must match writeToParcel; fromApp travels as a single byte, 1 for true.
     */
    public ResourceEntry(Parcel in) {
        name = in.readString();
        version = in.readLong();
        versionNew = in.readLong();
        fromApp = in.readByte() != 0;
    }

    public ResourceEntry() {
    }

    public String getName() {
        return name;
    }

    public long getVersion() {
        return version;
    }

    public long getVersionNew() {
        return versionNew;
    }

    public boolean isFromApp() {
        return fromApp;
    }

    /**
     * Records newEntry's version as pending when names match and it is higher, and notes whether
     * it comes from the app or the server. Example: version 3, incoming 5 gives versionNew 5 and
     * returns true; incoming 3 returns false and leaves versionNew unchanged.
     */
    public boolean needUpdate(ResourceEntry newEntry, boolean app) {
        if (StringUtils.equalsNullable(name, newEntry.getName())
                && version < newEntry.getVersion()) {
            setVersionNew(newEntry.getVersion());
            setFromApp(app);
            return true;
        }
        else {
            return false;
        }
    }

    public void readFromParcel(Parcel in) {
        name = in.readString();
        version = in.readLong();
        versionNew = in.readLong();
        fromApp = in.readByte() != 0;
    }

    public void setFromApp(boolean fromApp) {
        this.fromApp = fromApp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public void setVersionNew(long versionNew) {
        this.versionNew = versionNew;
    }

    @Override
    public String toString() {
        return "ResourceEntry{" +
                "name='" + name + '\'' +
                ", version=" + version +
                ", versionNew=" + versionNew +
                ", fromApp=" + fromApp +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeLong(version);
        dest.writeLong(versionNew);
        dest.writeByte((byte) (fromApp ? 1 : 0));
    }
}
