package com.lorberio.googlebilling;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import intent.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import app.AppContext;

public class BillingManager implements PurchasesUpdatedListener {

    public static volatile BillingManager instance = null;
    public static boolean configured = false;

    public static BillingManager getInstance() {
        return getOrCreateInstance(null);
    }

    public static BillingManager getOrCreateInstance(Application context) {
        if (instance == null) synchronized (BillingManager.class) {
            if (instance == null)
                instance = new BillingManager(context);
        }
        return instance;
    }

    public ProductCache productCache;
    public ProductCache getProductCache() {
        if (productCache == null) {
            productCache = new ProductCache(AppContext.getApplication(), config);
        }
        return productCache;
    }

    public String pendingProductId = null;
    public String pendingOldToken = null;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Set<ConnectListener> connectListeners = new CopyOnWriteArraySet<>();
    public final Set<PriceListener> priceListeners = new CopyOnWriteArraySet<>();
    public ConnectListener connectListener = new ConnectNotifier(this);
    public PriceListener priceListener = new PriceNotifier(this, false);

    public volatile BillingClient billingClient;
    public boolean connecting;
    public boolean setupFailed;
    public boolean priceRequesting;
    public long retryDelayMs;

    public PurchaseListener purchaseCallback;
    public Dialog dialog;
    public BillingConfig config;

    public ThreadPoolExecutor executor;

    public BillingManager(Application application) {
        AtomicLong billingProcessId = new AtomicLong(1L);
        executor = new ThreadPoolExecutor(1, 2, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
            Thread thread = Executors.defaultThreadFactory().newThread(r);
            thread.setName("billing_query" + billingProcessId.getAndIncrement());
            return thread;
        });
        executor.allowCoreThreadTimeOut(false);
        if (application == null) {
            application = AppContext.getApplication();
        }
        if (billingClient == null) {
            synchronized (BillingManager.class) {
                if (billingClient == null) {
                    billingClient = BillingClient.f(application)
                            .c(PendingPurchasesParams.c().b().a())
                            .b().d(this).a();
                }
            }
        }
    }

    public static void initialize(Application application, BillingConfig config) {
        configured = true;
        BillingManager manager = getOrCreateInstance(application);
        manager.config = config;
        manager.startConnection();
        if (config == null) throw new RuntimeException("billingConfig is null!");
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().length() <= 0;
    }

    public static Handler getMainHandler(BillingManager manager) {
        return manager.mainHandler;
    }

    public static Set<ConnectListener> getConnectListeners(BillingManager manager) {
        return manager.connectListeners;
    }

    public static Dialog getDialog(BillingManager manager) {
        return manager.dialog;
    }

    public static PurchaseListener setPurchaseCallback(BillingManager manager, PurchaseListener callback) {
        manager.purchaseCallback = callback;
        return callback;
    }

    public static void startPurchaseFor(BillingManager manager, Activity activity, ProductDetails productDetails,
                                        ProductDetails oldProductDetails, String productId, String[] offerKeys) {
        manager.startPurchase(activity, productDetails, oldProductDetails, productId, offerKeys);
    }

    public static PriceListener getPriceListener(BillingManager manager) {
        return manager.priceListener;
    }

    public static void querySubscriptionsFor(BillingManager manager, boolean isFromUserAction, QueryListener queryListener) {
        manager.querySubscriptions(isFromUserAction, queryListener);
    }

    public static BillingResult buildErrorResultFor(BillingManager manager, Exception e) {
        return manager.buildErrorResult(e);
    }

    public static long setRetryDelayMs(BillingManager manager, long delayMs) {
        manager.retryDelayMs = delayMs;
        return delayMs;
    }

    public static boolean setPriceRequesting(BillingManager manager, boolean requesting) {
        manager.priceRequesting = requesting;
        return requesting;
    }

    public static Set<PriceListener> getPriceListeners(BillingManager manager) {
        return manager.priceListeners;
    }

    public static boolean setSetupFailed(BillingManager manager, boolean value) {
        manager.setupFailed = value;
        return value;
    }

    public static boolean setConnecting(BillingManager manager, boolean value) {
        manager.connecting = value;
        return value;
    }

    public static BillingConfig getConfig(BillingManager manager) {
        return manager.config;
    }

    public static ConnectListener getConnectListener(BillingManager manager) {
        return manager.connectListener;
    }

    public static boolean connectClientFor(BillingManager manager, ConnectScene connectScene, int maxRetryCount, int retryCount) {
        return manager.connectClient(connectScene, maxRetryCount, retryCount);
    }

    public static void showErrorDialogFor(BillingManager manager, Activity activity, BillingResult result, int action) {
        manager.showErrorDialog(activity, result, action);
    }

    public void startConnection() {
        executor.execute(() -> {
            if (!config.isBillingAvailable(AppContext.getApplication())) return;
            ConnectListener resetRetry = new ResetRetryCallback(this);
            ensureConnected(ConnectScene.INIT, resetRetry);
        });
    }

    public void ensureConnected(final ConnectScene connectScene, ConnectListener connectListener) {
        if (billingClient.d()) {
            if (connectListener != null) {
                connectListener.onReady();
            }
            return;
        }
        if (connectListener != null) {
            connectListeners.add(connectListener);
        }
        if (!connecting) {
            connecting = true;
            connectClient(connectScene, 1, 0);
        }
    }

    public interface BillingResultCallback {
        /**
         * Receives the final result of an acknowledge or consume call.
         *
         * @param billingResult The billing result of the operation
         */
        void onResult(BillingResult billingResult);
    }

    public void acknowledgePurchase(Purchase purchase) {
        acknowledgeWithListener(purchase, billingResult -> {
        });
    }

    public final void acknowledgeWithListener(final Purchase purchase, final BillingResultCallback callback) {
        try {
            if (purchase.l()) {
                callback.onResult(buildOkResult());
                return;
            }
            com.android.billingclient.api.AcknowledgePurchaseParams acknowledgeParams = com.android.billingclient.api.AcknowledgePurchaseParams.b()
                    .b(purchase.i()).a();
            billingClient.a(acknowledgeParams, callback::onResult);
        } catch (Exception e) {
            logError(e);
            callback.onResult(buildErrorResult(e));
        }
    }

    public final void consumePurchase(final Purchase purchase) {
        consumeWithListener(purchase, billingResult -> {
        });
    }

    public final void consumeWithListener(final Purchase purchase, final BillingResultCallback callback) {
        try {
            final String[] skus = purchase.f().toArray(new String[0]);
            if (config.isConsumable(skus)) {
                ConsumeParams consumeParams = ConsumeParams
                        .b().b(purchase.i()).a();

                billingClient.b(consumeParams, (billingResult, outToken) -> {
                    config.onConsumed(billingResult, skus);
                    callback.onResult(billingResult);
                });
            } else {
                callback.onResult(buildOkResult());
            }
        } catch (Exception e) {
            logError(e);
            callback.onResult(buildErrorResult(e));
        }
    }

    public final boolean hasInAppSku(List<String> skuList) {
        for (String sku : skuList) {
            if (isInAppSku(sku)) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasSubscriptionSku(List<String> skuList) {
        for (String sku : skuList) {
            if (isSubscriptionSku(sku)) {
                return true;
            }
        }
        return false;
    }

    public final QueryProductDetailsParams buildProductParams(final List<String> skuList) {
        List<QueryProductDetailsParams.Product> params = new ArrayList<>();
        for (String sku : skuList) {
            String productType = config.getSubscriptionIds().contains(sku) ? "subs" : "inapp";
            params.add(QueryProductDetailsParams.Product.b().b(sku).c(productType).a());
        }
        return QueryProductDetailsParams.a()
                .b(params)
                .a();
    }

    public final BillingResult buildOkResult() {
        return BillingResult.d().d(0).a();
    }

    public final BillingResult buildErrorResult(Exception e) {
        return BillingResult.d().d(6)
                .b(e.getClass().getSimpleName())
                .a();
    }

    public final void handlePurchase(Purchase purchase) {
        String[] skus = purchase.f().toArray(new String[0]);
        if (config.isConsumable(skus)) consumePurchase(purchase);
        else acknowledgePurchase(purchase);
    }

    public ArrayList getInAppPurchases() {
        return getProductCache().getPurchases("inapp");
    }

    public ArrayList getSubscriptions() {
        return getProductCache().getPurchases("subs");
    }

    public boolean isInAppSku(String sku) {
        return config.getInAppIds().contains(sku);
    }

    public boolean isSubscriptionSku(String sku) {
        return config.getSubscriptionIds().contains(sku);
    }

    public void launchBillingFlow(Activity activity, ProductDetails productDetails, String offerToken, String accountId, String oldSkuToken, String backupOfferToken) {
        config.onBillingFlowStart();
        List<BillingFlowParams.ProductDetailsParams> params = new ArrayList<>();
        BillingFlowParams.ProductDetailsParams.Builder productBuilder = BillingFlowParams.ProductDetailsParams.b().c(productDetails);
        if (!StringUtils.isEmpty(offerToken)) {
            productBuilder.b(offerToken);
        }
        if (!StringUtils.isEmpty(oldSkuToken)) {
            productBuilder.d(BillingFlowParams.ProductDetailsParams.b_3.f().b(oldSkuToken)
                    .c(config.getReplacementMode())
                    .a());
        }
        params.add(productBuilder.a());
        BillingFlowParams.Builder builder = BillingFlowParams.b()
                .b(params);
        if (!StringUtils.isEmpty(accountId)) {
            builder.c(BillingFlowParams.SubscriptionUpdateParams.a().b(accountId).a());
        }

        if (activity.getIntent() == null) {
            activity.setIntent(new Intent());
        }

        BillingResult result = billingClient.e(activity, builder.a());
        config.onBillingFlowLaunched(result, backupOfferToken);
    }


    public void logError(Exception e) {
        getProductCache().recordError(e);
    }

    @Override
    public void a(BillingResult result, List<Purchase> purchases) {
        final int code = result.c();
        final PurchaseListener callback = purchaseCallback;
        final String productId = pendingProductId, oldToken = pendingOldToken;
        purchaseCallback = null;
        if (code == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                final String[] skus = purchase.f().toArray(new String[0]);
                final boolean isConsumable = config.isConsumable(skus);
                PurchaseFinalizationPolicy.Action action = PurchaseFinalizationPolicy.resolve(purchase.g(), isConsumable);
                if (action == PurchaseFinalizationPolicy.Action.ACKNOWLEDGE || action == PurchaseFinalizationPolicy.Action.CONSUME) {
                    handlePurchase(purchase);
                } else if (action == PurchaseFinalizationPolicy.Action.PENDING && callback != null) {
                    callback.onPurchasePending(purchase.f(), productId, oldToken);
                }
            }
            try {
                List<Purchase> subPurchaseList = new ArrayList<>();
                List<Purchase> inAppPurchaseList = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    if (hasSubscriptionSku(purchase.f())) {
                        subPurchaseList.add(purchase);
                    } else if (hasInAppSku(purchase.f())) {
                        inAppPurchaseList.add(purchase);
                    }
                }
                if (!subPurchaseList.isEmpty()) {
                    getProductCache().addPurchases("subs", subPurchaseList);
                }
                if (!inAppPurchaseList.isEmpty()) {
                    getProductCache().addPurchases("inapp", inAppPurchaseList);
                }
            } catch (Exception e) {
                logError(e);
            }
        }

        config.onPurchasesUpdated(result, purchases, productId, oldToken);

        if (callback != null) {
            if (code == 0 && purchases != null) {
                callback.onPurchaseSuccess();
                for (Purchase purchase : purchases) {
                    if (purchase.g() == 1)
                        callback.onProductPurchased(purchase.f(), productId, oldToken);
                }
            } else {
                callback.onPurchaseFailed();
            }
        }
    }

    public void launchPurchase(final Activity activity, String sku,
                               PurchaseListener callback,
                               String productId, String... offerKeys) {
        config.onPurchaseRequested();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            if (!config.isPurchaseEnabled()) {
                showErrorDialog(activity, null, -1);
                return;
            } else {
                int code = config.checkPurchaseEnvironment(activity);
                if (code != 0) {
                    // 1 aborts the purchase without showing the dialog
                    if (code == 1) return;
                    showErrorDialog(activity, null, 0);
                }
            }
        }
        ConnectListener finalCallback = new PurchaseFlowCallback(this, sku, callback, activity, productId,
                offerKeys);
        ensureConnected(ConnectScene.PURCHASE, finalCallback);
    }

    public void queryInAppPurchases(final boolean isFromUserAction, final QueryListener queryListener) {
        final List<String> skuList = config.getInAppIds();
        if (skuList.isEmpty()) {
            BillingResult result = buildOkResult();
            config.onInAppPurchasesQueried(result, isFromUserAction);
            config.onInAppPurchasesHandled(result);
            config.onInAppDetailsQueried(result);
            queryListener.onErrorCode(0);
            queryListener.onErrorCode(1);
            return;
        }
        billingClient.h(com.android.billingclient.api.QueryPurchasesParams.b()
                .b("inapp")
                .a(), (result, purchases) -> {
            try {
                if (result.c() == 0) {
                    for (Purchase purchase : purchases) {
                        if (purchase.g() == 1) {
                            handlePurchase(purchase);
                        }
                    }
                    // Cache the queried purchases
                    getProductCache().savePurchases("inapp", purchases);
                }
                config.onInAppPurchasesQueried(result, isFromUserAction);
                config.onInAppPurchasesHandled(result);
            } catch (Exception e) {
                logError(e);
            } finally {
                if (result.c() == 0) {
                    queryListener.onErrorCode(0);
                } else {
                    queryListener.onBillingResult(0, result);
                }
            }
        });
        final BillingManager self = BillingManager.this;
        queryProductDetails(skuList, (result, detailsResult) -> {
            self.config.onInAppDetailsQueried(result);
            if (result.c() == 0) {
                getProductCache().saveProductDetails("inapp", detailsResult.b());
                self.config.onUnfetchedProducts("inapp", detailsResult.c());
                queryListener.onErrorCode(1);
            } else {
                queryListener.onBillingResult(1, result);
            }
        });
    }

    public void queryProductDetails(List<String> skuList, ProductDetailsResponseListener listener) {
        if (skuList.isEmpty()) {
            listener.a(buildOkResult(),
                    com.android.billingclient.api.QueryProductDetailsResult.a(new ArrayList<>(), new ArrayList<>()));
            return;
        }

        QueryProductDetailsParams query = buildProductParams(skuList);
        billingClient.g(query, listener);
    }

    public final void querySubscriptions(final boolean isFromUserAction, final QueryListener queryListener) {
        final List<String> skuList = config.getSubscriptionIds();
        if (skuList.isEmpty()) {
            BillingResult result = buildOkResult();
            config.onSubsPurchasesQueried(result, isFromUserAction);
            config.onSubsPurchasesHandled(result);
            config.onSubsDetailsQueried(result);
            queryListener.onErrorCode(0);
            queryListener.onErrorCode(1);
            return;
        }
        com.android.billingclient.api.QueryPurchasesParams queryParams = com.android.billingclient.api.QueryPurchasesParams.b()
                .b("subs").a();
        billingClient.h(queryParams, (result, purchases) -> {
            try {
                if (result.c() == 0) {
                    for (Purchase purchase : purchases) {
                        if (purchase.g() == 1) {
                            handlePurchase(purchase);
                        }
                    }
                    // Cache the queried purchases
                    getProductCache().savePurchases("subs", purchases);
                }
                config.onSubsPurchasesQueried(result, isFromUserAction);
                config.onSubsPurchasesHandled(result);
            } catch (Exception e) {
                logError(e);
            } finally {
                if (result.c() == 0) {
                    queryListener.onErrorCode(0);
                } else {
                    queryListener.onBillingResult(0, result);
                }
            }
        });
        final BillingManager self = BillingManager.this;
        queryProductDetails(skuList, (result, detailsResult) -> {
            self.config.onSubsDetailsQueried(result);
            if (result.c() == 0) {
                getProductCache().saveProductDetails("subs", detailsResult.b());
                self.config.onUnfetchedProducts("subs", detailsResult.c());
                queryListener.onErrorCode(1);
            } else {
                queryListener.onBillingResult(1, result);
            }
        });
    }

    public void refreshPrices(boolean isFromUserAction) {
        refreshPricesWith(isFromUserAction, null);
    }

    public void refreshPricesWith(final boolean isFromUserAction, PriceListener priceListener) {
        executor.execute(() -> {
            if (!config.isBillingAvailable(AppContext.getApplication())) {
                connecting = false;
                priceRequesting = false;
                BillingResult result = BillingResult.d().d(3)
                        .b("Google Play services unavailable")
                        .a();
                if (priceListener != null) priceListener.onPriceFailed(result);
                return;
            }
            if (priceListener != null) priceListeners.add(priceListener);
            if (!priceRequesting) {
                priceRequesting = true;
                BillingManager.this.priceListener.onPriceRequestStart();
                PriceRequestCallback priceCallback = new PriceRequestCallback(BillingManager.this, isFromUserAction);
                ensureConnected(ConnectScene.REQUEST_PRICE, priceCallback);
            } else if (priceListener != null) priceListener.onPriceRequestStart();
        });
    }

    public final boolean connectClient(final ConnectScene connectScene, final int maxRetryCount, int retryCount) {
        if (retryCount <= maxRetryCount && !setupFailed) {
            config.onConnectStart(connectScene, retryCount);
            final int attempt = retryCount;

            billingClient.j(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    priceRequesting = false;
                    setupFailed = false;
                    connecting = false;
                }

                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    config.onConnectFinished(connectScene, attempt, result);
                    if (result.c() == 0) {
                        connectListener.onReady();
                        setupFailed = true;
                        connecting = false;
                    } else {
                        priceRequesting = false;
                        if (!connectClient(connectScene, maxRetryCount, attempt + 1)) {
                            connectListener.onFailure(result);
                        }
                    }
                }
            });
            return true;
        } else {
            connecting = false;
            return false;
        }
    }

    public final void showErrorDialog(Activity activity, BillingResult result, int action) {
        try {
            if (dialog == null || !dialog.isShowing()) {
                dialog = config.createDialog(activity);
            }
            config.updateDialog(dialog, result, action);
        } catch (Exception ignored) {
        }
    }

    public void showInAppMessage(final Activity activity) {
        InAppMessageParams params = InAppMessageParams.a()
                .a(2).b();
        billingClient.i(activity, params, inAppMessageResult -> {
            if (inAppMessageResult.a() == 0)
                return;
            inAppMessageResult.a();
        });
    }

    public final void startPurchase(Activity activity, ProductDetails productDetails, ProductDetails oldProductDetails,
                                    String productId, String[] offerKeys) {
        if ("inapp".equals(productDetails.f())) {
            pendingProductId = null;
            pendingOldToken = null;
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.c();
            launchBillingFlow(activity, productDetails, offerDetails != null ? offerDetails.d() : "", null, null, null);
            return;
        }
        Pair pair = config.getOfferSelector().selectOffer(productDetails, productId, offerKeys);
        String offerToken = (String) pair.first;
        String offerTag = (String) pair.second;
        pendingProductId = productId;
        pendingOldToken = offerTag;
        if (oldProductDetails != null) {
            String oldProductId = oldProductDetails.e();
            if (!isBlank(oldProductId)) {
                com.android.billingclient.api.QueryPurchasesParams queryParams = com.android.billingclient.api.QueryPurchasesParams.b()
                        .b("subs").a();
                billingClient.h(queryParams, (result, purchases) -> {
                    String oldPurchaseToken = null;
                    if (result.c() == 0) {
                        // Find the purchase token of the currently owned old subscription
                        for (Purchase purchase : purchases) {
                            for (String sku : purchase.f()) {
                                if (oldProductId.equals(sku) && purchase.g() == 1) {
                                    oldPurchaseToken = purchase.i();
                                    break;
                                }
                            }
                        }
                    }
                    if (!isBlank(oldPurchaseToken)) {
                        launchBillingFlow(activity, productDetails, offerToken, oldPurchaseToken, oldProductId, offerTag);
                        return;
                    }
                    launchBillingFlow(activity, productDetails, offerToken, null, null, offerTag);
                });
                return;
            }
            launchBillingFlow(activity, productDetails, offerToken, null, null, offerTag);
            return;
        }
        launchBillingFlow(activity, productDetails, offerToken, null, null, offerTag);
    }

}
