package com.ralrazo.aurora.ad;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Per-slot ad settings. Per-country entries sit in countriesAdConfig, and the *Default fields hold
 * the fallback values.
 */
public class TodoAdConfig implements Parcelable {
    public String slot;
    public List<CountriesAdConfig> countriesAdConfig;
    public String adConfigDefault;
    public long interIntervalTimeDefault;
    public int limitCountDefault;
    /**
     * Starts false. The three-argument constructor leaves the interval and limit defaults at 0.
     */
    public boolean close = false;

    public TodoAdConfig(String slot, List<CountriesAdConfig> countriesAdConfig, String adConfigDefault) {
        this.slot = slot;
        this.countriesAdConfig = countriesAdConfig;
        this.adConfigDefault = adConfigDefault;
    }

    /**
     * Read order must match writeToParcel: slot, country list, default config, interval, limit,
     * close.
     */
    public TodoAdConfig(Parcel in) {
        slot = in.readString();
        // Each list element is rebuilt through CountriesAdConfig.CREATOR, so this part of the
        // parcel follows that class's field layout.
        countriesAdConfig = in.createTypedArrayList(CountriesAdConfig.CREATOR);
        adConfigDefault = in.readString();
        interIntervalTimeDefault = in.readLong();
        limitCountDefault = in.readInt();
        close = in.readByte() != 0;
    }

    public static final Creator<TodoAdConfig> CREATOR = new Creator<TodoAdConfig>() {
        @Override
        public TodoAdConfig createFromParcel(Parcel in) {
            return new TodoAdConfig(in);
        }

        @Override
        public TodoAdConfig[] newArray(int size) {
            return new TodoAdConfig[size];
        }
    };

    public long getInterIntervalTimeDefault() {
        return interIntervalTimeDefault;
    }

    public int getLimitCountDefault() {
        return limitCountDefault;
    }

    public void setInterIntervalTimeDefault(long interIntervalTimeDefault) {
        this.interIntervalTimeDefault = interIntervalTimeDefault;
    }

    public void setLimitCountDefault(int limitCountDefault) {
        this.limitCountDefault = limitCountDefault;
    }

    public boolean isClose() {
        return close;
    }

    public void setClose(boolean close) {
        this.close = close;
    }

    public String getSlot() {
        return slot;
    }

    public void setSlot(String slot) {
        this.slot = slot;
    }

    public List<CountriesAdConfig> getCountriesAdConfig() {
        return countriesAdConfig;
    }

    public void setCountriesAdConfig(List<CountriesAdConfig> countriesAdConfig) {
        this.countriesAdConfig = countriesAdConfig;
    }

    public String getAdConfigDefault() {
        return adConfigDefault;
    }

    public void setAdConfigDefault(String adConfigDefault) {
        this.adConfigDefault = adConfigDefault;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.slot);
        // writeTypedList delegates each element to CountriesAdConfig.writeToParcel, which pairs
        // with createTypedArrayList on the read side.
        dest.writeTypedList(this.countriesAdConfig);
        dest.writeString(this.adConfigDefault);
        dest.writeLong(this.interIntervalTimeDefault);
        dest.writeInt(this.limitCountDefault);
        dest.writeByte((byte) (close ? 1 : 0));
    }

    public void readFromParcel(Parcel in) {
        this.slot = in.readString();
        this.countriesAdConfig = in.createTypedArrayList(CountriesAdConfig.CREATOR);
        this.adConfigDefault = in.readString();
        this.interIntervalTimeDefault = in.readLong();
        limitCountDefault = in.readInt();
        close = in.readByte() != 0;
    }
}
