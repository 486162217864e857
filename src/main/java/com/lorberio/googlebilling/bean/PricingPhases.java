package com.lorberio.googlebilling.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered list of the pricing phases of one subscription offer, in the order the billing library
 * returns them.
 */
public class PricingPhases implements Parcelable {

    private List<PricingPhase> pricingPhaseList = new ArrayList<>();


    public PricingPhases() {
    }

    /**
     * Null when a null list was written, for example after setPricingPhaseList(null).
     */
    public PricingPhases(Parcel in) {
        pricingPhaseList = in.createTypedArrayList(PricingPhase.CREATOR);
    }

    /**
     * If the library list is empty, the field keeps its initial empty ArrayList rather than
     * becoming null. Otherwise it is refilled with converted phases in the same order.
     */
    public PricingPhases(ProductDetails.PricingPhases pricingPhase) {
        List<ProductDetails.PricingPhase> pricingPhases = pricingPhase.getPricingPhaseList();
        if (!pricingPhases.isEmpty()) {
            List<PricingPhase> pricingPhaseList =  new ArrayList<>();
            for (ProductDetails.PricingPhase e : pricingPhases) {
                pricingPhaseList.add(new PricingPhase(e));
            }
            this.pricingPhaseList.clear();
            this.pricingPhaseList.addAll(pricingPhaseList);
        }
    }

    public List<PricingPhase> getPricingPhaseList() {
        return pricingPhaseList;
    }

    public void setPricingPhaseList(List<PricingPhase> pricingPhaseList) {
        this.pricingPhaseList = pricingPhaseList;
    }

    @Override
    public int describeContents() {
        return 0;
    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(pricingPhaseList);
    }


    public void readFromParcel(Parcel in) {
        pricingPhaseList = in.createTypedArrayList(PricingPhase.CREATOR);
    }

    public static final Creator<PricingPhases> CREATOR = new Creator<PricingPhases>() {
        @Override
        public PricingPhases createFromParcel(Parcel in) {
            return new PricingPhases(in);
        }

        @Override
        public PricingPhases[] newArray(int size) {
            return new PricingPhases[size];
        }
    };
}
