package com.lorberio.googlebilling.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

/**
 * Parcelable copy of ProductDetails.OneTimePurchaseOfferDetails. offerId, offerToken,
 * purchaseOptionId and offerTags have no setters and are set through their public fields.
 */
public class OneTimePurchaseOfferDetails implements Parcelable {

    public String formattedPrice;

    /**
     * Price in micro-units: 1.99 is stored as 1990000. Use formattedPrice for display.
     */
    public long priceAmountMicros;

    public String priceCurrencyCode;


    public String offerId;

    public String offerToken;

    public String purchaseOptionId;
    public List<String> offerTags;

    public OneTimePurchaseOfferDetails() {
    }


    /**
     * Reads must follow writeToParcel exactly: string, long, then four strings, then the tag list.
     * Three of the strings are adjacent, so a swap among them fails silently rather than throwing.
     */
    public OneTimePurchaseOfferDetails(Parcel in) {
        formattedPrice = in.readString();
        priceAmountMicros = in.readLong();
        priceCurrencyCode = in.readString();
        offerId = in.readString();
        offerToken = in.readString();
        purchaseOptionId = in.readString();
        offerTags = in.createStringArrayList();
    }

    /**
     * Copies all seven values from the billing library object. offerTags keeps the list returned
     * by getOfferTags.
     */
    public OneTimePurchaseOfferDetails(ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails) {
        this.formattedPrice = oneTimePurchaseOfferDetails.getFormattedPrice();
        this.priceAmountMicros = oneTimePurchaseOfferDetails.getPriceAmountMicros();
        this.priceCurrencyCode = oneTimePurchaseOfferDetails.getPriceCurrencyCode();
        this.offerId = oneTimePurchaseOfferDetails.getOfferId();
        this.offerToken = oneTimePurchaseOfferDetails.getOfferToken();
        this.purchaseOptionId = oneTimePurchaseOfferDetails.getPurchaseOptionId();
        this.offerTags = oneTimePurchaseOfferDetails.getOfferTags();
    }


    public String getFormattedPrice() {
        return formattedPrice;
    }

    public String getOfferId() {
        return offerId;
    }

    public List<String> getOfferTags() {
        return offerTags;
    }

    public String getOfferToken() {
        return offerToken;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getPurchaseOptionId() {
        return purchaseOptionId;
    }

    public void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(formattedPrice);
        dest.writeLong(priceAmountMicros);
        dest.writeString(priceCurrencyCode);

        dest.writeString(offerId);
        dest.writeString(offerToken);
        dest.writeString(purchaseOptionId);
        dest.writeStringList(offerTags);

    }

    /**
     * Refills this instance in place, in the same order as writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        formattedPrice = in.readString();
        priceAmountMicros = in.readLong();
        priceCurrencyCode = in.readString();
        offerId = in.readString();
        offerToken = in.readString();
        purchaseOptionId = in.readString();
        offerTags = in.createStringArrayList();
    }

    public static final Creator<OneTimePurchaseOfferDetails> CREATOR = new Creator<OneTimePurchaseOfferDetails>() {
        @Override
        public OneTimePurchaseOfferDetails createFromParcel(Parcel in) {
            return new OneTimePurchaseOfferDetails(in);
        }

        @Override
        public OneTimePurchaseOfferDetails[] newArray(int size) {
            return new OneTimePurchaseOfferDetails[size];
        }
    };

}
