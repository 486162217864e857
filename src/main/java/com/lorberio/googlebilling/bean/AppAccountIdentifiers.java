/*
 * Parcelable copy of the billing library's AccountIdentifiers, holding its two ids as plain
 * strings so they can go into a Parcel or be filled in through setters. The Parcel constructor and
 * readFromParcel both read the two strings in the order writeToParcel writes them.
 */
package com.lorberio.googlebilling.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.billingclient.api.AccountIdentifiers;

public class AppAccountIdentifiers implements Parcelable {

    private String obfuscatedAccountId;
    private String obfuscatedProfileId;

    public AppAccountIdentifiers(Parcel in) {
        obfuscatedAccountId = in.readString();
        obfuscatedProfileId = in.readString();
    }

    public static final Creator<AppAccountIdentifiers> CREATOR = new Creator<AppAccountIdentifiers>() {
        @Override
        public AppAccountIdentifiers createFromParcel(Parcel in) {
            return new AppAccountIdentifiers(in);
        }

        @Override
        public AppAccountIdentifiers[] newArray(int size) {
            return new AppAccountIdentifiers[size];
        }
    };

    /**
     * Copies both id strings at construction; the source object is not kept.
     */
    public AppAccountIdentifiers(AccountIdentifiers accountIdentifiers) {
        this.obfuscatedAccountId = accountIdentifiers.getObfuscatedAccountId();
        this.obfuscatedProfileId = accountIdentifiers.getObfuscatedProfileId();
    }

    /**
     * Leaves both ids null until the setters are called.
     */
    public AppAccountIdentifiers() {

    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    /**
     * Overwrites both ids in place, in the same order as the Parcel constructor.
     */
    public void readFromParcel(Parcel in) {
        obfuscatedAccountId = in.readString();
        obfuscatedProfileId = in.readString();
    }

    public void setObfuscatedAccountId(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public void setObfuscatedProfileId(String obfuscatedProfileId) {
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor and readFromParcel, or the two ids come
     * back swapped.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(obfuscatedAccountId);
        dest.writeString(obfuscatedProfileId);
    }
}
