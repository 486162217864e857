package com.lorberio.googlebilling.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable holder for one purchase history entry. Parcel fields are read by position, so
 * writeToParcel, the Parcel constructor and readFromParcel must keep the same field order and
 * types.
 */
public class AppPurchaseHistoryRecord implements Parcelable {

    /**
     * Starts as an empty list, but both Parcel read paths replace it with the result of
     * createStringArrayList, which is null when a null list was written.
     */
    List<String> products = new ArrayList<>();
    String purchaseToken;
    String developerPayload;
    String originalJson;
    String signature;
    int quantity;
    long purchaseTime;

    public AppPurchaseHistoryRecord() {

    }

    public AppPurchaseHistoryRecord(Parcel in) {
        products = in.createStringArrayList();
        purchaseToken = in.readString();
        // The long purchaseTime comes before the int quantity. Reordering these reads shifts every
        // later field.
        purchaseTime = in.readLong();
        quantity = in.readInt();
        signature = in.readString();
        developerPayload = in.readString();
        originalJson = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(products);
        dest.writeString(purchaseToken);
        dest.writeLong(purchaseTime);
        dest.writeInt(quantity);
        dest.writeString(signature);

        dest.writeString(developerPayload);
        dest.writeString(originalJson);
    }

    /**
     * Overwrites every field of this instance in the same order as writeToParcel. Nothing is
     * merged with the previous values.
     */
    public void readFromParcel(Parcel in) {
        products = in.createStringArrayList();
        purchaseToken = in.readString();
        purchaseTime = in.readLong();
        quantity = in.readInt();
        signature = in.readString();

        developerPayload = in.readString();
        originalJson = in.readString();
    }

    public static final Creator<AppPurchaseHistoryRecord> CREATOR = new Creator<AppPurchaseHistoryRecord>() {
        @Override
        public AppPurchaseHistoryRecord createFromParcel(Parcel in) {
            return new AppPurchaseHistoryRecord(in);
        }

        @Override
        public AppPurchaseHistoryRecord[] newArray(int size) {
            return new AppPurchaseHistoryRecord[size];
        }
    };

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public List<String> getProducts() {
        return products;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getSignature() {
        return signature;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public void setProducts(List<String> products) {
        this.products = products;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
