package com.lorberio.libserverres;

import android.os.Parcel;
import android.os.Parcelable;

import intent.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pulled resource configuration: an overall version, refresh timing, a condition and per-type
 * resource entries, persisted via Parcel.
 */
public class ResourceConfig implements Parcelable {

    private long version;// 总的版本号
    private String refresh;// 要多久之后去拉取, 单位小时
    private String newExpire;// 配置什么时候过期
    private String condition;// 添加远程控制的 condition
    private List<ResourceEntry> resources;// 远程控制的内容
    private String rootUrl;//CDN根域名
    private long lastPullTime;//上次更新时间 ms
    private long appVersionCode;//上次更新时的版本号 保存

    public static final Creator<ResourceConfig> CREATOR = new Creator<ResourceConfig>() {
        @Override
        public ResourceConfig createFromParcel(Parcel in) {
            return new ResourceConfig(in);
        }

        @Override
        public ResourceConfig[] newArray(int size) {
            return new ResourceConfig[size];
        }
    };


    /**
     * Field read order must match writeToParcel exactly; resources come last in both.
     */
    public ResourceConfig(Parcel in) {
        version = in.readLong();
        refresh = in.readString();
        newExpire = in.readString();
        condition = in.readString();
        rootUrl = in.readString();
        lastPullTime = in.readLong();
        appVersionCode = in.readLong();
        resources = in.createTypedArrayList(ResourceEntry.CREATOR);
    }

    /**
     * Shallow copy: the resources list is shared with the source, so changes to entries show up in
     * both configs.
     */
    public ResourceConfig(ResourceConfig c) {
       this.version = c.version;
       this.refresh = c.refresh;
       this.newExpire = c.newExpire;
       this.condition = c.condition;
       this.rootUrl = c.rootUrl;
       this.lastPullTime = c.lastPullTime;
       this.appVersionCode = c.appVersionCode;
       this.resources = c.resources;
    }

    public ResourceConfig() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns null for an empty name or missing list; with duplicate names, the first match wins.
     */
    public ResourceEntry findResourceEntry(String name) {
        if (!StringUtils.isEmpty(name)) {
            final List<ResourceEntry> resourceList = getResources();
            if (resourceList != null) {
                for (ResourceEntry entry : resourceList) {
                    if (name.equals(entry.getName())) {
                        return entry;
                    }
                }
            }
        }
        return null;
    }

    public long getAppVersionCode() {
        return appVersionCode;
    }

    public String getCondition() {
        return condition;
    }

    public long getLastPullTime() {
        return lastPullTime;
    }

    public String getNewExpire() {
        return newExpire;
    }

    public String getRefresh() {
        return refresh;
    }

    public List<ResourceEntry> getResources() {
        return resources;
    }

    public String getRootUrl() {
        return rootUrl;
    }

    public long getVersion() {
        return version;
    }

    public void readFromParcel(Parcel in) {
        this.version = in.readLong();
        this.refresh = in.readString();
        this.newExpire = in.readString();
        this.condition = in.readString();
        this.rootUrl = in.readString();
        this.lastPullTime = in.readLong();
        this.appVersionCode = in.readLong();
        this.resources = in.createTypedArrayList(ResourceEntry.CREATOR);
    }

    public void setAppVersionCode(long appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setLastPullTime(long time) {
        this.lastPullTime = time;
    }

    public void setNewExpire(String newExpire) {
        this.newExpire = newExpire;
    }

    public void setRefresh(String refresh) {
        this.refresh = refresh;
    }

    public void setResources(List<ResourceEntry> resources) {
        this.resources = resources;
    }

    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "ResourceConfig{" +
                "version=" + version +
                ", refresh='" + refresh + '\'' +
                ", newExpire='" + newExpire + '\'' +
                ", condition='" + condition + '\'' +
                ", rootUrl='" + rootUrl + '\'' +
                ", lastPullTime=" + lastPullTime +
                ", appVersionCode=" + appVersionCode +
                ", resources=" + resources +
                '}';
    }

    /**
     * Merges newConfig into this one and reports whether anything changed that needs saving.
     * Top-level fields are replaced only when newConfig has a higher version, but entries are
     * merged regardless of that version.
     */
    public boolean update(ResourceConfig newConfig, boolean aFalse) {
        boolean needWrite = false;

        // An equal or lower version leaves version, expiry, refresh and rootUrl untouched;
        // condition is never copied.
        if (version < newConfig.getVersion()) {
            needWrite = true;
            setVersion(newConfig.getVersion());
            setNewExpire(newConfig.getNewExpire());
            setRefresh(newConfig.getRefresh());
            setRootUrl(newConfig.getRootUrl());
        }

        final List<ResourceEntry> newResources = newConfig.getResources();
        if (newResources != null) {

            if (resources == null) {
                resources = new ArrayList<>();
            }

            for (ResourceEntry entry : newResources) {
                String entryName = entry.getName();
                // Entries without a name cannot be matched later and are skipped.
                if (StringUtils.isEmpty(entryName)) {
                    continue;
                }
                //同一个条目合并
                ResourceEntry existEntry = findResourceEntry(entryName);
                // An unknown type is added with version 0, so any positive incoming version marks
                // it for update.
                if (existEntry == null) {
                    existEntry = new ResourceEntry();
                    existEntry.setName(entryName);
                    resources.add(existEntry);
                }
                // needUpdate only raises versionNew; the current version moves up later, in
                // updateSuccess.
                needWrite |= existEntry.needUpdate(entry, aFalse);
            }
        }

        return needWrite;
    }

    /**
     * Called once the new resources for a type are in place: promotes versionNew to version.
     * Returns false if nothing was pending, so the caller can skip saving.
     */
    public boolean updateSuccess(String type) {
        final ResourceEntry resourceEntry = findResourceEntry(type);
        if (resourceEntry != null && resourceEntry.getVersionNew() > resourceEntry.getVersion()) {
            resourceEntry.setVersion(resourceEntry.getVersionNew());
            return true;
        }
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(version);
        dest.writeString(refresh);
        dest.writeString(newExpire);
        dest.writeString(condition);
        dest.writeString(rootUrl);
        dest.writeLong(lastPullTime);
        dest.writeLong(appVersionCode);
        dest.writeTypedList(resources);
    }
}
