package com.lorberio.googlebilling;

import com.lorberio.googlebilling.bean.AppProductDetails;
import com.lorberio.googlebilling.bean.SubscriptionOfferDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * The app-side view of one product: its id and texts plus every price it can be bought at.
 */
public class AppSkuDetails {

    private final AppProductDetails details;
    private final List<AppSkuPrice> prices = new ArrayList<>();
    private AppSkuPrice inAppAppSkuPrice;

    public AppSkuDetails(AppProductDetails details) {
        this.details = details;
        if (details.getOneTimePurchaseOfferDetails() != null) {
            inAppAppSkuPrice = new AppSkuPrice(details.getOneTimePurchaseOfferDetails());
            prices.add(inAppAppSkuPrice);
        }
        if (details.getSubscriptionOfferDetails() != null) {
            for (SubscriptionOfferDetails offer : details.getSubscriptionOfferDetails()) {
                prices.add(new AppSkuPrice(offer));
            }
        }
    }

    public String getSku() {
        return details.getProductId();
    }

    public String getType() {
        return details.getProductType();
    }

    public String getTitle() {
        return details.getTitle();
    }

    public String getDescription() {
        return details.getDescription();
    }

    public List<AppSkuPrice> getPrices() {
        return prices;
    }

    /**
     * The one-time price, or null for a subscription.
     */
    public AppSkuPrice getInAppAppSkuPrice() {
        return inAppAppSkuPrice;
    }

    public String getInAppPrice() {
        return inAppAppSkuPrice == null || inAppAppSkuPrice.getPrice() == null ? "" : inAppAppSkuPrice.getPrice();
    }

    /**
     * The one-time price, else the price of the first base plan without an offer.
     */
    public AppSkuPrice getAppSkuPrice() {
        if (inAppAppSkuPrice != null) {
            return inAppAppSkuPrice;
        }
        for (AppSkuPrice price : prices) {
            if (isBlank(price.getOfferId())) {
                return price;
            }
        }
        return prices.isEmpty() ? null : prices.get(0);
    }

    /**
     * The formatted default price without surrounding spaces, "" when there is none.
     */
    public String getPriceTrim() {
        AppSkuPrice price = getAppSkuPrice();
        return price == null || price.getPrice() == null ? "" : price.getPrice().trim();
    }

    /**
     * Trial period of the first offer that starts with a free phase, "" when none has one.
     */
    public String getFreeTrialPeriod() {
        for (AppSkuPrice price : prices) {
            if (!isBlank(price.getOldFreeTrialPeriod())) {
                return price.getOldFreeTrialPeriod();
            }
        }
        return "";
    }

    /**
     * The formatted price of the first offer that carries tag, in any base plan; "" when none does.
     */
    public String getPriceByTag(String tag) {
        for (AppSkuPrice price : prices) {
            if (price.getTags() != null && price.getTags().contains(tag)) {
                return price.getPrice() == null ? "" : price.getPrice().trim();
            }
        }
        return "";
    }

    /**
     * The base plan's own price (the entry without an offer id), or null when the plan is unknown.
     */
    public AppSkuPrice getSubsAppSkuPrice(String basePlanId) {
        for (AppSkuPrice price : prices) {
            if (basePlanId != null && basePlanId.equals(price.getBasePlanId()) && isBlank(price.getOfferId())) {
                return price;
            }
        }
        return null;
    }

    /**
     * The first offer of the base plan that carries any of the given tags, or null.
     */
    public AppSkuPrice findSubsAppSkuPriceByTagInPlan(String basePlanId, String... tags) {
        for (AppSkuPrice price : prices) {
            if (basePlanId == null || !basePlanId.equals(price.getBasePlanId()) || price.getTags() == null) {
                continue;
            }
            for (String tag : tags) {
                if (price.getTags().contains(tag)) {
                    return price;
                }
            }
        }
        return null;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
