/*
 * Parcelable snapshot of a billing library ProductDetails: plain fields are copied directly, and
 * each subscription or one-time offer is wrapped in this package's own offer class. When built
 * from ProductDetails, oneTimePurchaseOfferDetails holds the first entry of the one-time offer
 * list. The Parcel constructor, readFromParcel and writeToParcel share one field order, which must
 * stay in step across all three.
 */
package com.lorberio.googlebilling.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.List;

public class AppProductDetails implements Parcelable {

    public String productId;
    public String productType;
    public String name;
    public String title;
    public String description;

    /**
     * Never filled from ProductDetails; it is set only through setJson or a Parcel, yet it is
     * still written to and read from the Parcel.
     */
    @Deprecated
    public String json;
    /**
     * Stays null when the source reports no subscription offers.
     */
    public List<SubscriptionOfferDetails> subscriptionOfferDetails;
    /**
     * Stays null when the source list is null or empty, so it is never an empty list when built
     * from ProductDetails.
     */
    public List<OneTimePurchaseOfferDetails> oneTimePurchaseOfferDetailsList;

    public OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;


    /**
     * In this order the single one-time offer sits between the subscription list and the one-time
     * list, exactly as writeToParcel writes them.
     */
    public AppProductDetails(Parcel in) {
        productId = in.readString();
        productType = in.readString();
        name = in.readString();
        title = in.readString();
        description = in.readString();
        json = in.readString();
        subscriptionOfferDetails = in.createTypedArrayList(SubscriptionOfferDetails.CREATOR);
        // readParcelable gives back null when null was written, so a product with no one-time
        // offers round-trips with null here.
        oneTimePurchaseOfferDetails = in.readParcelable(OneTimePurchaseOfferDetails.class.getClassLoader());
        oneTimePurchaseOfferDetailsList = in.createTypedArrayList(OneTimePurchaseOfferDetails.CREATOR);
    }


    public static final Creator<AppProductDetails> CREATOR = new Creator<AppProductDetails>() {
        @Override
        public AppProductDetails createFromParcel(Parcel in) {
            return new AppProductDetails(in);
        }

        @Override
        public AppProductDetails[] newArray(int size) {
            return new AppProductDetails[size];
        }
    };

    /**
     * Copies fields and converts every offer; the ProductDetails itself is not kept.
     */
    public AppProductDetails(ProductDetails productDetail) {
        this.productId = productDetail.getProductId();
        this.productType = productDetail.getProductType();
        this.name = productDetail.getName();
        this.title = productDetail.getTitle();
        this.description = productDetail.getDescription();
        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetail.getSubscriptionOfferDetails();
        if (subscriptionOfferDetails != null) {
            ArrayList<SubscriptionOfferDetails> list = new ArrayList<>();
            for (ProductDetails.SubscriptionOfferDetails subOffer : subscriptionOfferDetails) {
                list.add(new SubscriptionOfferDetails(subOffer));
            }
            this.subscriptionOfferDetails = list;
        }
        List<ProductDetails.OneTimePurchaseOfferDetails> oneTimePurchaseOfferDetailsList = productDetail.getOneTimePurchaseOfferDetailsList();
        // An empty list is treated like null, which keeps list.get(0) below from failing.
        if (oneTimePurchaseOfferDetailsList != null && !oneTimePurchaseOfferDetailsList.isEmpty()) {
            List<OneTimePurchaseOfferDetails> list = new ArrayList<>();
            for (ProductDetails.OneTimePurchaseOfferDetails detail : oneTimePurchaseOfferDetailsList) {
                list.add(new OneTimePurchaseOfferDetails(detail));
            }

            this.oneTimePurchaseOfferDetailsList = list;
            // Offers [A, B] give the wrapper of A here, the same object as element 0 of the list,
            // until a setter replaces either one.
            this.oneTimePurchaseOfferDetails = list.get(0);
        }
    }

    /**
     * Leaves every field null.
     */
    public AppProductDetails() {

    }

    public String getDescription() {
        return description;
    }

    public String getJson() {
        return json;
    }

    public String getName() {
        return name;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    public List<OneTimePurchaseOfferDetails> getOneTimePurchaseOfferDetailsList() {
        return oneTimePurchaseOfferDetailsList;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Overwrites every field in place, in the same order as the Parcel constructor.
     */
    public void readFromParcel(Parcel in) {
        productId = in.readString();
        productType = in.readString();
        name = in.readString();
        title = in.readString();
        description = in.readString();
        json = in.readString();
        subscriptionOfferDetails = in.createTypedArrayList(SubscriptionOfferDetails.CREATOR);
        oneTimePurchaseOfferDetails = in.readParcelable(OneTimePurchaseOfferDetails.class.getClassLoader());
        oneTimePurchaseOfferDetailsList = in.createTypedArrayList(OneTimePurchaseOfferDetails.CREATOR);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOneTimePurchaseOfferDetails(OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails) {
        this.oneTimePurchaseOfferDetails = oneTimePurchaseOfferDetails;
    }

    public void setOneTimePurchaseOfferDetailsList(List<OneTimePurchaseOfferDetails> oneTimePurchaseOfferDetailsList) {
        this.oneTimePurchaseOfferDetailsList = oneTimePurchaseOfferDetailsList;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setSubscriptionOfferDetails(List<SubscriptionOfferDetails> subscriptionOfferDetails) {
        this.subscriptionOfferDetails = subscriptionOfferDetails;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeTypedList accepts a null list and writes a marker that createTypedArrayList turns back
     * into null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productId);
        dest.writeString(productType);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(json);
        dest.writeTypedList(subscriptionOfferDetails);
        // flags are passed through to the nested offer's own writeToParcel.
        dest.writeParcelable(oneTimePurchaseOfferDetails, flags);
        dest.writeTypedList(oneTimePurchaseOfferDetailsList);
    }
}
