/*
 * Callback for query outcomes: either a bare error code or a code together with the full
 * BillingResult.
 */
package com.lorberio.googlebilling;

import com.android.billingclient.api.BillingResult;

public interface QueryListener {

    void onErrorCode(int resultCode);

    void onBillingResult(int resultCode, BillingResult billingResult);
}
