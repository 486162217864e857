package com.ralrazo.aurora.ad;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Parcelable entry holding an ad config string plus interval, limit and close values for a list of
 * countries. The parcel field order is countries, adConfig, interInterval, limitCount, close.
 */
public class CountriesAdConfig implements Parcelable {
    public boolean close;
    private List<String> countries;
    private String adConfig;

    public long interIntervalTime;
    public int limitCount;

    /**
     * Leaves the list and config null, the numbers at 0 and close false.
     */
    public CountriesAdConfig() {
    }

    public CountriesAdConfig(List<String> countries, String adConfig) {
        this.countries = countries;
        this.adConfig = adConfig;
    }

    /**
     * Must read in the same order writeToParcel writes, or later fields pick up the wrong bytes.
     */
    public CountriesAdConfig(Parcel in) {
        countries = in.createStringArrayList();
        adConfig = in.readString();
        interIntervalTime = in.readLong();
        limitCount = in.readInt();
        close = in.readByte() != 0;
    }

    public static final Creator<CountriesAdConfig> CREATOR = new Creator<CountriesAdConfig>() {
        @Override
        public CountriesAdConfig createFromParcel(Parcel in) {
            return new CountriesAdConfig(in);
        }

        @Override
        public CountriesAdConfig[] newArray(int size) {
            return new CountriesAdConfig[size];
        }
    };

    public long getInterIntervalTime() {
        return interIntervalTime;
    }

    public int getLimitCount() {
        return limitCount;
    }

    public void setInterIntervalTime(long interIntervalTime) {
        this.interIntervalTime = interIntervalTime;
    }

    public void setLimitCount(int limitCount) {
        this.limitCount = limitCount;
    }

    public boolean isClose() {
        return close;
    }

    public void setClose(boolean close) {
        this.close = close;
    }

    public String getAdConfig() {
        return adConfig;
    }

    public void setAdConfig(String adConfig) {
        this.adConfig = adConfig;
    }

    public List<String> getCountries() {
        return countries;
    }

    public void setCountries(List<String> countries) {
        this.countries = countries;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added here must also be read at the same position in the Parcel constructor and
     * readFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(countries);
        dest.writeString(adConfig);
        dest.writeLong(interIntervalTime);
        dest.writeInt(limitCount);
        // close travels as one byte; any nonzero byte reads back as true.
        dest.writeByte((byte) (close ? 1 : 0));
    }

    public void readFromParcel(Parcel in) {
        countries = in.createStringArrayList();
        adConfig = in.readString();
        interIntervalTime = in.readLong();
        limitCount = in.readInt();
        close = in.readByte() != 0;
    }
}
