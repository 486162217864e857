package com.lorberio.googlebilling;

import com.lorberio.googlebilling.bean.OneTimePurchaseOfferDetails;
import com.lorberio.googlebilling.bean.PricingPhase;
import com.lorberio.googlebilling.bean.SubscriptionOfferDetails;

import java.util.List;

/**
 * One price a product can be bought at: a one-time offer, or one offer of a subscription base
 * plan (offerId is null for the base plan itself). The amounts are those of the first paid
 * pricing phase, the one charged when the user subscribes.
 */
public class AppSkuPrice {

    private String price;
    private long priceAmountMicros;
    private String priceCurrencyCode;
    private String billingPeriod;
    private int recurrenceMode;
    private String basePlanId;
    private String offerId;
    private String offerToken;
    private List<String> tags;
    private String oldFreeTrialPeriod;

    public AppSkuPrice(OneTimePurchaseOfferDetails details) {
        this.price = details.getFormattedPrice();
        this.priceAmountMicros = details.getPriceAmountMicros();
        this.priceCurrencyCode = details.getPriceCurrencyCode();
        this.offerId = details.getOfferId();
        this.offerToken = details.getOfferToken();
        this.tags = details.getOfferTags();
    }

    public AppSkuPrice(SubscriptionOfferDetails offer) {
        this.basePlanId = offer.getBasePlanId();
        this.offerId = offer.getOfferId();
        this.offerToken = offer.getOfferToken();
        this.tags = offer.getOfferTags();
        List<PricingPhase> phases = offer.getPricingPhases() == null ? null : offer.getPricingPhases().getPricingPhaseList();
        if (phases == null || phases.isEmpty()) {
            return;
        }
        PricingPhase charged = phases.get(0);
        if (charged.getPriceAmountMicros() == 0L && phases.size() > 1) {
            // A free first phase is the trial; the price is the phase that follows it.
            oldFreeTrialPeriod = charged.getBillingPeriod();
            charged = phases.get(1);
        }
        this.price = charged.getFormattedPrice();
        this.priceAmountMicros = charged.getPriceAmountMicros();
        this.priceCurrencyCode = charged.getPriceCurrencyCode();
        this.billingPeriod = charged.getBillingPeriod();
        this.recurrenceMode = charged.getRecurrenceMode();
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getBillingPeriod() {
        return billingPeriod;
    }

    public int getRecurrenceMode() {
        return recurrenceMode;
    }

    public String getBasePlanId() {
        return basePlanId;
    }

    public String getOfferId() {
        return offerId;
    }

    public String getOfferToken() {
        return offerToken;
    }

    public List<String> getTags() {
        return tags;
    }

    /**
     * Billing period of the free trial phase, or null when the offer has no free phase.
     */
    public String getOldFreeTrialPeriod() {
        return oldFreeTrialPeriod;
    }
}
