package com.lorberio.googlebilling;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.lorberio.billingbase.R;
import com.lorberio.googlebilling.bean.AppPurchaseHistoryRecord;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * SDK 配置
 */
public abstract class BillingConfig {

    /**
     * 创建默认商品查询策略
     */
    public SkuFetcher createStrategy() {
        // Returns a new fetcher on every call; subclasses override this to change how products are
        // queried.
        return new DefaultSkuFetcher();
    }

    /**
     * Defaults to 3; subclasses may override it.
     */
    public int getReplacementMode() {
        return 3;
    }

    public abstract <T> T loadValue(String key, Type type);

    public abstract void saveValue(String key, Object value);

    /**
     * errorType -1 means a network error and 0 means the Play Store is unavailable. Other values
     * pick the text from the response code, and a null result shows the generic query error. A
     * dialog without error_desc is left untouched, and any exception is swallowed.
     */
    public void updateDialog(Dialog dialog, BillingResult result, int errorType) {
        try {
            TextView error_desc = dialog.findViewById(R.id.error_desc);
            if (error_desc == null) {
                return;
            }
            if (errorType == -1) {
                // 网络错误
                error_desc.setText(R.string.billing_base_network_error);
            } else if (errorType == 0) {
                error_desc.setText(R.string.billing_base_playstore_unavailable);
            } else if (result != null) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.NETWORK_ERROR) {
                    error_desc.setText(R.string.billing_base_network_error);
                } else if (result.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE
                        || result.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                    error_desc.setText(R.string.billing_base_playstore_outdate);
                } else {
                    error_desc.setText(R.string.billing_base_query_error);
                }
            } else {
                // 未知错误
                error_desc.setText(R.string.billing_base_query_error);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The layout must contain a dismiss button. The dialog is returned already shown, full width
     * and anchored at the bottom.
     */
    public Dialog createDialog(Activity activity) {
        Dialog dialog = new Dialog(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(R.layout.dialog_billing_layout, null);
        dialog.setContentView(layout);
        Window w = dialog.getWindow();
        w.setGravity(Gravity.BOTTOM);
        w.setWindowAnimations(R.style.main_menu_animStyle);
        w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button dismiss = (Button) layout.findViewById(R.id.dismiss);
        dismiss.setOnClickListener((view) -> {
            dialog.dismiss();
        });
        dialog.show();
        return dialog;
    }

    public abstract void onBillingConnect(ConnectScene scene, int count);

    public abstract void onBillingConnectResult(ConnectScene scene, int count, BillingResult result);

    public abstract ProductDetails[] selectDetails(String productId, List<ProductDetails> products);

    public abstract List<String> getOtpSkuList();


    public abstract List<String> getAllSkus();

    /**
     * 加载指定类型的购买记录
     */
    public abstract ArrayList<String> getProductIdsToQuery(String productId);

    /**
     * 合并历史商品信息
     */
    public Pair<InAppState, List<String>> inAppStatusJudge(Collection<AppPurchaseHistoryRecord> historyRecords) {
        // Flattens the products of all records in iteration order, keeping duplicates. The state
        // is always EVER_BUY, even for an empty collection. Elements must be
        // AppPurchaseHistoryRecord, or the cast throws.
        List<String> mergedProducts = new ArrayList<>();
        for (AppPurchaseHistoryRecord record : historyRecords) {
            mergedProducts.addAll(record.getProducts());
        }
        return new Pair<>(InAppState.EVER_BUY, mergedProducts);
    }

    public abstract boolean isPlayServicesAvailable(Context context);

    public abstract int checkPlayServices(Activity context);

    public abstract boolean isNetworkAvailable();

    public abstract boolean hasDonateSku(String... productIds);

    /**
     * A default no-op hook.
     */
    public void onUnfetchedProducts(String productType, List historyRecordList) {
    }

    public abstract void onRefreshResult(BillingResult result, boolean already);

    public abstract void onError(Exception exception);

    public abstract void onQueryDetailResult(BillingResult result);

    public abstract void onQueryPurchasesResult(BillingResult result);

    public abstract void onConsumed(BillingResult result, String... productIds);

    public abstract void onPurchaseHistoryResult(BillingResult result);

    public abstract void onConsumeResult(BillingResult result);

    public abstract void onAcknowledgeResult(BillingResult result);

    public abstract void onPurchaseStart();

    public abstract void reset();

    public abstract void onLaunchGoogle();

    public abstract void onQueryDetail();

    public abstract void onPurchaseCallback(BillingResult result, List<Purchase> purchases, String productId, String purchaseScene);

    public abstract void onLaunchPurchaseResult(BillingResult result, String productId);

    public abstract void onAcknowledged(BillingResult result, boolean success);
}
