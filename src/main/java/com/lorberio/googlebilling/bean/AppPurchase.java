/*
 * Parcelable copy of a billing library Purchase, holding each of its fields plus
 * purchaseStateOrigin, the "purchaseState" value read directly from the purchase's original JSON.
 * That JSON value stays -1 when the key is missing or the JSON does not parse, and it is kept
 * separately from the value returned by getPurchaseState. The Parcel constructor, readFromParcel
 * and writeToParcel share one field order. ProductCache reads products, purchase state, purchase
 * time and the auto-renew flag from these objects when deciding states.
 */
package com.lorberio.googlebilling.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPurchase implements Parcelable {

    String orderId;
    /**
     * Starts as an empty list, but the constructors and setProducts replace it with whatever they
     * receive, so it can become null after setProducts(null) or a Parcel round trip of null.
     */
    List<String> products = new ArrayList<>();
    boolean acknowledged;
    boolean autoRenewing;
    String purchaseToken;
    /**
     * -1 marks no value: it is the default for objects not built from a Purchase and the fallback
     * when the JSON lacks the key or fails to parse.
     */
    int purchaseStateOrigin = -1;
    /**
     * The library's state value, not the JSON one; ProductCache treats 1 as purchased.
     */
    int purchaseState;
    long purchaseTime;
    int quantity;
    String packageName;
    String signature;
    String developerPayload;
    String originalJson;
    AppAccountIdentifiers accountIdentifiers;

    public AppPurchase(Parcel in) {
        orderId = in.readString();
        products = in.createStringArrayList();
        // Booleans travel as bytes, where any nonzero byte reads as true, matching the 1 or 0 that
        // writeToParcel writes.
        acknowledged = in.readByte() != 0;
        autoRenewing = in.readByte() != 0;
        purchaseToken = in.readString();
        purchaseStateOrigin = in.readInt();
        purchaseState = in.readInt();
        purchaseTime = in.readLong();
        quantity = in.readInt();
        packageName = in.readString();
        signature = in.readString();
        developerPayload = in.readString();
        originalJson = in.readString();
        accountIdentifiers = in.readParcelable(AppAccountIdentifiers.class.getClassLoader());
    }

    public static final Creator<AppPurchase> CREATOR = new Creator<AppPurchase>() {
        @Override
        public AppPurchase createFromParcel(Parcel in) {
            return new AppPurchase(in);
        }

        @Override
        public AppPurchase[] newArray(int size) {
            return new AppPurchase[size];
        }
    };

    public AppPurchase(Purchase purchase) {
        this.orderId = purchase.getOrderId();
        // Stores the returned list reference as is, without making its own copy.
        this.products = purchase.getProducts();
        this.acknowledged = purchase.isAcknowledged();
        this.autoRenewing = purchase.isAutoRenewing();
        this.purchaseToken = purchase.getPurchaseToken();
        this.purchaseState = purchase.getPurchaseState();
        this.purchaseTime = purchase.getPurchaseTime();
        this.quantity = purchase.getQuantity();
        this.packageName = purchase.getPackageName();
        this.signature = purchase.getSignature();
        this.developerPayload = purchase.getDeveloperPayload();
        this.originalJson = purchase.getOriginalJson();
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        if (accountIdentifiers != null) {
            // Left null when the purchase has no account identifiers.
            this.accountIdentifiers = new AppAccountIdentifiers(accountIdentifiers);
        }
        try {
            // optInt returns -1 both for a missing key and for a value it cannot turn into an int.
            this.purchaseStateOrigin = new JSONObject(this.originalJson).optInt("purchaseState", -1);
        }catch (JSONException ignored){}
    }

    /**
     * Leaves strings null, products as an empty list and purchaseStateOrigin at -1.
     */
    public AppPurchase() {
    }


    public AppAccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<String> getProducts() {
        return products;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public int getPurchaseStateOrigin() {
        return purchaseStateOrigin;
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

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    /**
     * Overwrites every field in the Parcel constructor's order, replacing the initial empty
     * products list as well.
     */
    public void readFromParcel(Parcel in) {
        orderId = in.readString();
        products = in.createStringArrayList();
        acknowledged = in.readByte() != 0;
        autoRenewing = in.readByte() != 0;
        purchaseToken = in.readString();
        purchaseStateOrigin = in.readInt();
        purchaseState = in.readInt();
        purchaseTime = in.readLong();
        quantity = in.readInt();
        packageName = in.readString();
        signature = in.readString();
        developerPayload = in.readString();
        originalJson = in.readString();
        accountIdentifiers = in.readParcelable(AppAccountIdentifiers.class.getClassLoader());
    }

    public void setAccountIdentifiers(AppAccountIdentifiers accountIdentifiers) {
        this.accountIdentifiers = accountIdentifiers;
    }

    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    public void setAutoRenewing(boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setProducts(List<String> products) {
        this.products = products;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public void setPurchaseStateOrigin(int purchaseStateOrigin) {
        this.purchaseStateOrigin = purchaseStateOrigin;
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

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor and readFromParcel: orderId, products, the two flags
     * as bytes, token, origin state, state, time, quantity, package name, signature, payload,
     * JSON, then account identifiers.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeStringList(products);
        dest.writeByte((byte) (acknowledged ? 1 : 0));
        dest.writeByte((byte) (autoRenewing ? 1 : 0));
        dest.writeString(purchaseToken);
        dest.writeInt(purchaseStateOrigin);
        dest.writeInt(purchaseState);
        dest.writeLong(purchaseTime);
        dest.writeInt(quantity);
        dest.writeString(packageName);
        dest.writeString(signature);
        dest.writeString(developerPayload);
        dest.writeString(originalJson);
        // A null accountIdentifiers writes a null marker, and readParcelable returns null for it.
        dest.writeParcelable(accountIdentifiers, flags);
    }
}
