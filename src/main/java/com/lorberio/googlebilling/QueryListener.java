package com.lorberio.googlebilling;

import com.android.billingclient.api.j_2;

public interface QueryListener {

    void onErrorCode(int resultCode);

    void onBillingResult(int resultCode, j_2 billingResult);
}
