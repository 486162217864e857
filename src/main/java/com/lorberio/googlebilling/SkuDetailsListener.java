package com.lorberio.googlebilling;

/**
 * Implemented by a screen that shows product prices; it is told when the cached product details
 * change.
 */
public interface SkuDetailsListener {

    void onSkuDetailsReady();

    void onSkuDetailsFailed();
}
