package com.lorberio.googlebilling;

/**
 * Why the billing client is being connected: at start-up, for a purchase, or to fetch prices.
 */
public enum ConnectScene {
    INIT,
    PURCHASE,
    REQUEST_PRICE
}
