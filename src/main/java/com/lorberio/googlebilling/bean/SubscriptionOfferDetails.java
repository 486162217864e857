package com.lorberio.googlebilling.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

/**
 * Parcelable copy of ProductDetails.SubscriptionOfferDetails. The field PricingPhases has the same
 * name as its type, so class references below are fully qualified.
 */
public class SubscriptionOfferDetails implements Parcelable {

    String BasePlanId;
    String OfferId;
    String OfferToken;
    PricingPhases PricingPhases;
    List<String> OfferTags;

    public SubscriptionOfferDetails() {
    }


    public SubscriptionOfferDetails(Parcel in) {
        // Order must match writeToParcel: three strings, the tag list, then the nested
        // PricingPhases.
        BasePlanId = in.readString();
        OfferId = in.readString();
        OfferToken = in.readString();
        OfferTags = in.createStringArrayList();
        // The class loader lets readParcelable resolve PricingPhases from the class name that
        // writeParcelable stored. A null written value reads back as null.
        PricingPhases = in.readParcelable(com.lorberio.googlebilling.bean.PricingPhases.class.getClassLoader());
    }

    /**
     * Pricing phases are converted eagerly into this package's PricingPhases, so the whole offer
     * can be parcelled.
     */
    public SubscriptionOfferDetails(ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails) {
        this.BasePlanId = subscriptionOfferDetails.getBasePlanId();
        this.OfferId = subscriptionOfferDetails.getOfferId();
        this.OfferToken = subscriptionOfferDetails.getOfferToken();
        this.OfferTags = subscriptionOfferDetails.getOfferTags();
        this.PricingPhases = new PricingPhases(subscriptionOfferDetails.getPricingPhases());
    }

    public String getBasePlanId() {
        return BasePlanId;
    }

    public String getOfferId() {
        return OfferId;
    }

    public List<String> getOfferTags() {
        return OfferTags;
    }

    public String getOfferToken() {
        return OfferToken;
    }

    public PricingPhases getPricingPhases() {
        return PricingPhases;
    }

    public void setBasePlanId(String basePlanId) {
        BasePlanId = basePlanId;
    }

    public void setOfferId(String offerId) {
        OfferId = offerId;
    }

    public void setOfferTags(List<String> offerTags) {
        OfferTags = offerTags;
    }

    public void setOfferToken(String offerToken) {
        OfferToken = offerToken;
    }

    public void setPricingPhases(PricingPhases pricingPhases) {
        PricingPhases = pricingPhases;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(BasePlanId);
        dest.writeString(OfferId);
        dest.writeString(OfferToken);
        dest.writeStringList(OfferTags);
        // Written last, after the tag list. The reads in the Parcel constructor and readFromParcel
        // depend on this position.
        dest.writeParcelable(PricingPhases, flags);
    }

    /**
     * Overwrites all fields of this instance, in the same order as the Parcel constructor.
     */
    public void readFromParcel(Parcel in) {
        BasePlanId = in.readString();
        OfferId = in.readString();
        OfferToken = in.readString();
        OfferTags = in.createStringArrayList();
        PricingPhases = in.readParcelable(com.lorberio.googlebilling.bean.PricingPhases.class.getClassLoader());
    }

    public static final Creator<SubscriptionOfferDetails> CREATOR = new Creator<SubscriptionOfferDetails>() {
        @Override
        public SubscriptionOfferDetails createFromParcel(Parcel in) {
            return new SubscriptionOfferDetails(in);
        }

        @Override
        public SubscriptionOfferDetails[] newArray(int size) {
            return new SubscriptionOfferDetails[size];
        }
    };
}
