package com.lorberio.googlebilling.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.billingclient.api.ProductDetails;

/**
 * Parcelable snapshot of one ProductDetails.PricingPhase. The three parcel paths must keep the
 * order: string, long, string, string, int, int.
 */
public class PricingPhase implements Parcelable {

    private String formattedPrice;

    /**
     * Micro-units: 4.99 is 4990000.
     */
    private long priceAmountMicros;

    private String priceCurrencyCode;

    /**
     * Kept as the ISO 8601 duration string from the billing library, for example "P1M" for one
     * month. It is not parsed here.
     */
    private String billingPeriod;

    /**
     * Number of billing periods this phase runs. For example, "P1M" with 3 means three monthly
     * charges.
     */
    private int billingCycleCount;

    /**
     * Holds the billing library's RecurrenceMode int value unchanged.
     */
    private int recurrenceMode;

    public PricingPhase() {
    }

    public PricingPhase(Parcel in) {
        formattedPrice = in.readString();
        priceAmountMicros = in.readLong();
        priceCurrencyCode = in.readString();
        billingPeriod = in.readString();
        // billingCycleCount and recurrenceMode are both ints. Swapping their order here or in
        // writeToParcel would not fail, but it would silently exchange the two values.
        billingCycleCount = in.readInt();
        recurrenceMode = in.readInt();
    }

    public PricingPhase(ProductDetails.PricingPhase pricingPhase) {
        this.billingPeriod = pricingPhase.getBillingPeriod();
        this.priceCurrencyCode = pricingPhase.getPriceCurrencyCode();
        this.formattedPrice = pricingPhase.getFormattedPrice();
        this.priceAmountMicros = pricingPhase.getPriceAmountMicros();
        this.recurrenceMode = pricingPhase.getRecurrenceMode();
        this.billingCycleCount = pricingPhase.getBillingCycleCount();
    }

    public int getBillingCycleCount() {
        return billingCycleCount;
    }

    public String getBillingPeriod() {
        return billingPeriod;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public int getRecurrenceMode() {
        return recurrenceMode;
    }

    public void setBillingCycleCount(int billingCycleCount) {
        this.billingCycleCount = billingCycleCount;
    }

    public void setBillingPeriod(String billingPeriod) {
        this.billingPeriod = billingPeriod;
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

    public void setRecurrenceMode(int recurrenceMode) {
        this.recurrenceMode = recurrenceMode;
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
        dest.writeString(billingPeriod);
        dest.writeInt(billingCycleCount);
        dest.writeInt(recurrenceMode);
    }

    public void readFromParcel(Parcel in) {
        formattedPrice = in.readString();
        priceAmountMicros = in.readLong();
        priceCurrencyCode = in.readString();
        billingPeriod = in.readString();
        billingCycleCount = in.readInt();
        recurrenceMode = in.readInt();
    }

    public static final Creator<PricingPhase> CREATOR = new Creator<PricingPhase>() {
        @Override
        public PricingPhase createFromParcel(Parcel in) {
            return new PricingPhase(in);
        }

        @Override
        public PricingPhase[] newArray(int size) {
            return new PricingPhase[size];
        }
    };
}
