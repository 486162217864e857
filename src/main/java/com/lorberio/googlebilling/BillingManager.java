/*
 * Wraps one Play BillingClient for the app: a lazily created singleton connects the client,
 * queries owned purchases and product details for subscription and one-time SKUs, launches
 * purchase flows and finalizes the purchases Play reports back. A caller that needs the client
 * passes a ConnectListener to ensureConnected. The first such caller starts connectClient, and the
 * ConnectNotifier in connectListener later tells every queued listener. Price refreshes follow the
 * same pattern through priceListeners and PriceNotifier. A purchase stores its listener and chosen
 * plan in fields that onPurchasesUpdated reads, clearing the listener. Background work goes
 * through one executor, and the notifiers post listener fan-out to the main thread.
 */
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

    /**
     * Set once by getOrCreateInstance; being volatile lets the unsynchronized first check see a
     * fully built manager.
     */
    public static volatile BillingManager instance = null;
    public static boolean configured = false;

    /**
     * Passes no application, so a first call here builds the client from AppContext's application.
     */
    public static BillingManager getInstance() {
        return getOrCreateInstance(null);
    }

    /**
     * Double-checked locking: the argument only matters on the call that creates the instance, and
     * every later call returns the existing manager and ignores it.
     */
    public static BillingManager getOrCreateInstance(Application context) {
        if (instance == null) synchronized (BillingManager.class) {
            if (instance == null)
                instance = new BillingManager(context);
        }
        return instance;
    }

    public ProductCache productCache;
    /**
     * The cache is built on first use with whatever config is set at that moment.
     */
    public ProductCache getProductCache() {
        if (productCache == null) {
            productCache = new ProductCache(AppContext.getApplication(), config);
        }
        return productCache;
    }

    /**
     * Written by startPurchase and read by onPurchasesUpdated, which passes both to the purchase
     * listener and to config; pendingOldToken holds the offer tag the strategy chose, not a
     * purchase token.
     */
    public String pendingProductId = null;
    public String pendingOldToken = null;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write sets let the notifiers iterate on the main thread while other threads add
     * waiting listeners.
     */
    public final Set<ConnectListener> connectListeners = new CopyOnWriteArraySet<>();
    public final Set<PriceListener> priceListeners = new CopyOnWriteArraySet<>();
    /**
     * These two forward single events to every listener in the sets above; connectClient and the
     * price callbacks call them rather than the sets directly.
     */
    public ConnectListener connectListener = new ConnectNotifier(this);
    public PriceListener priceListener = new PriceNotifier(this, false);

    public volatile BillingClient billingClient;
    /**
     * connecting and priceRequesting act as in-flight flags, so concurrent callers join one
     * connection or one price request; while setupFailed is set, connectClient starts nothing.
     */
    public boolean connecting;
    public boolean setupFailed;
    public boolean priceRequesting;
    public long retryDelayMs;

    public PurchaseListener purchaseCallback;
    public Dialog dialog;
    public BillingConfig config;
    public BillingHandler handler;

    public ThreadPoolExecutor executor;

    public BillingManager(Application application) {
        AtomicLong billingProcessId = new AtomicLong(1L);
        // With an unbounded queue a ThreadPoolExecutor never grows past its core size, so tasks
        // run one at a time in submit order on one thread named billing_query1, billing_query2 and
        // so on; a task that blocks, like the price wait, holds back every later task.
        executor = new ThreadPoolExecutor(1, 2, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
            Thread thread = Executors.defaultThreadFactory().newThread(r);
            thread.setName("billing_query" + billingProcessId.getAndIncrement());
            return thread;
        });
        // Keeps the core thread alive between tasks.
        executor.allowCoreThreadTimeOut(false);
        if (application == null) {
            application = AppContext.getApplication();
        }
        // The client accepts pending one-time purchases, reconnects to the service on its own and
        // reports purchase updates to onPurchasesUpdated on this manager.
        if (billingClient == null) {
            synchronized (BillingManager.class) {
                if (billingClient == null) {
                    billingClient = BillingClient.newBuilder(application)
                            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                            .enableAutoServiceReconnection().setListener(this).build();
                }
            }
        }
    }

    /**
     * Stores config on the singleton and starts connecting in the background.
     */
    public static void initialize(Application application, BillingConfig config) {
        configured = true;
        BillingManager manager = getOrCreateInstance(application);
        manager.config = config;
        manager.startConnection();
        if (config == null) throw new RuntimeException("billingConfig is null!");
    }

    /**
     * True for null, "" and whitespace-only strings such as "  ", since trim leaves them empty.
     */
    public static boolean isBlank(String value) {
        return value == null || value.trim().length() <= 0;
    }

    /**
     * The static accessors below let the helper callbacks read and set this manager's state.
     */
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

    /**
     * Runs on the executor and does nothing when Play services are unavailable; a successful INIT
     * connection resets retryDelayMs to 0 through ResetRetryCallback.
     */
    public void startConnection() {
        executor.execute(() -> {
            if (!config.isPlayServicesAvailable(AppContext.getApplication())) return;
            ConnectListener resetRetry = new ResetRetryCallback(this);
            ensureConnected(ConnectScene.INIT, resetRetry);
        });
    }

    public void ensureConnected(final ConnectScene connectScene, ConnectListener connectListener) {
        // A ready client answers the listener at once on the calling thread, not through the
        // main-thread broadcast.
        if (billingClient.isReady()) {
            if (connectListener != null) {
                connectListener.onReady();
            }
            return;
        }
        if (connectListener != null) {
            connectListeners.add(connectListener);
        }
        // Only a caller that finds no connection in progress starts one, allowing one retry; the
        // others wait in connectListeners for the ConnectNotifier broadcast.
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
            // An already acknowledged purchase reports OK without calling Play.
            if (purchase.isAcknowledged()) {
                callback.onResult(buildOkResult());
                return;
            }
            com.android.billingclient.api.AcknowledgePurchaseParams acknowledgeParams = com.android.billingclient.api.AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.acknowledgePurchase(acknowledgeParams, callback::onResult);
        } catch (Exception e) {
            logError(e);
            // An exception while building or sending the request still gives the callback one
            // result: code 6 (ERROR) with the exception's class name as debug message.
            callback.onResult(buildErrorResult(e));
        }
    }

    public final void consumePurchase(final Purchase purchase) {
        consumeWithListener(purchase, billingResult -> {
        });
    }

    public final void consumeWithListener(final Purchase purchase, final BillingResultCallback callback) {
        try {
            final String[] skus = purchase.getProducts().toArray(new String[0]);
            // Only purchases that contain a donate SKU are consumed; any other purchase reports OK
            // without a call and stays owned.
            if (config.hasDonateSku(skus)) {
                ConsumeParams consumeParams = ConsumeParams
                        .newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

                billingClient.consumeAsync(consumeParams, (billingResult, outToken) -> {
                    // config hears about the consumption before the caller's callback does.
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

    /**
     * A SKU in config's getAllSkus list is queried as "subs" and any other as "inapp"; a list with
     * one subscription id and one other id gives one product of each type.
     */
    public final QueryProductDetailsParams buildProductParams(final List<String> skuList) {
        List<QueryProductDetailsParams.Product> params = new ArrayList<>();
        for (String sku : skuList) {
            String productType = config.getAllSkus().contains(sku) ? "subs" : "inapp";
            params.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(productType).build());
        }
        return QueryProductDetailsParams.newBuilder()
                .setProductList(params)
                .build();
    }

    /**
     * 0 is the library's OK response code.
     */
    public final BillingResult buildOkResult() {
        return BillingResult.newBuilder().setResponseCode(0).build();
    }

    public final BillingResult buildErrorResult(Exception e) {
        return BillingResult.newBuilder().setResponseCode(6)
                .setDebugMessage(e.getClass().getSimpleName())
                .build();
    }

    /**
     * Finalizes a purchase and discards the result: donate SKUs are consumed so they can be bought
     * again, and everything else is acknowledged.
     */
    public final void handlePurchase(Purchase purchase) {
        String[] skus = purchase.getProducts().toArray(new String[0]);
        if (config.hasDonateSku(skus)) consumePurchase(purchase);
        else acknowledgePurchase(purchase);
    }

    public ArrayList<AppSkuDetails> getInAppSkuDetailsList() {
        return getProductCache().getSkuDetails("inapp");
    }

    public ArrayList<AppSkuDetails> getSubsSkuDetailsList() {
        return getProductCache().getSkuDetails("subs");
    }

    /**
     * One-time SKUs come from getOtpSkuList, and subscription SKUs from getAllSkus.
     */
    public boolean isInAppSku(String sku) {
        return config.getOtpSkuList().contains(sku);
    }

    public boolean isSubscriptionSku(String sku) {
        return config.getAllSkus().contains(sku);
    }

    public void launchBillingFlow(Activity activity, ProductDetails productDetails, String offerToken, String accountId, String oldSkuToken, String backupOfferToken) {
        config.onLaunchGoogle();
        List<BillingFlowParams.ProductDetailsParams> params = new ArrayList<>();
        BillingFlowParams.ProductDetailsParams.Builder productBuilder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);
        if (!StringUtils.isEmpty(offerToken)) {
            productBuilder.setOfferToken(offerToken);
        }
        params.add(productBuilder.build());
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(params);
        if (!StringUtils.isEmpty(accountId)) {
            // accountId carries the purchase token of the subscription being replaced
            BillingFlowParams.SubscriptionUpdateParams.Builder updateBuilder = BillingFlowParams.SubscriptionUpdateParams.newBuilder().setOldPurchaseToken(accountId);
            // The replacement mode from config is set only when an old product id is passed as
            // well; otherwise only the old token goes to Play.
            if (!StringUtils.isEmpty(oldSkuToken)) {
                updateBuilder.setSubscriptionReplacementMode(config.getReplacementMode());
            }
            builder.setSubscriptionUpdateParams(updateBuilder.build());
        }

        // Gives the activity an empty intent when it has none before handing it to the billing
        // client.
        if (activity.getIntent() == null) {
            activity.setIntent(new Intent());
        }

        BillingResult result = billingClient.launchBillingFlow(activity, builder.build());
        // config sees the launch result together with the backup offer token; the purchase outcome
        // itself arrives later in onPurchasesUpdated.
        config.onLaunchPurchaseResult(result, backupOfferToken);
    }


    public void logError(Exception e) {
        getProductCache().notifyError(e);
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // The purchase listener and pending ids are copied into locals and the listener field is
        // cleared, so each launched flow's listener hears at most one update.
        final int code = result.getResponseCode();
        final PurchaseListener callback = purchaseCallback;
        final String productId = pendingProductId, oldToken = pendingOldToken;
        purchaseCallback = null;
        if (code == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                final String[] skus = purchase.getProducts().toArray(new String[0]);
                final boolean isConsumable = config.hasDonateSku(skus);
                // PurchaseFinalizationPolicy decides for each purchase: ACKNOWLEDGE or CONSUME
                // finalizes it through handlePurchase, and PENDING forwards its products to the
                // listener's onProductsLoaded.
                PurchaseFinalizationPolicy.Action action = PurchaseFinalizationPolicy.decideAction(purchase.getPurchaseState(), isConsumable);
                if (action == PurchaseFinalizationPolicy.Action.ACKNOWLEDGE || action == PurchaseFinalizationPolicy.Action.CONSUME) {
                    handlePurchase(purchase);
                } else if (action == PurchaseFinalizationPolicy.Action.PENDING && callback != null) {
                    callback.onProductsLoaded(purchase.getProducts(), productId, oldToken);
                }
            }
            try {
                List<Purchase> subPurchaseList = new ArrayList<>();
                List<Purchase> inAppPurchaseList = new ArrayList<>();
                // A purchase that holds any subscription SKU is cached as "subs"; otherwise one
                // that holds a one-time SKU is cached as "inapp"; purchases matching neither list
                // are not cached.
                for (Purchase purchase : purchases) {
                    if (hasSubscriptionSku(purchase.getProducts())) {
                        subPurchaseList.add(purchase);
                    } else if (hasInAppSku(purchase.getProducts())) {
                        inAppPurchaseList.add(purchase);
                    }
                }
                if (!subPurchaseList.isEmpty()) {
                    getProductCache().refreshProducts("subs", subPurchaseList);
                }
                if (!inAppPurchaseList.isEmpty()) {
                    getProductCache().refreshProducts("inapp", inAppPurchaseList);
                }
                for (Purchase purchase : purchases) {
                    // State 1 is PURCHASED in the library, so the handler hears only about
                    // completed purchases, not pending ones.
                    if (handler != null && purchase.getPurchaseState() == 1) {
                        handler.onPurchaseSuccess(purchase.getProducts().toArray(new String[0]));
                    }
                }
            } catch (Exception e) {
                // A failure while caching or notifying the handler is logged and does not stop the
                // config and listener callbacks below.
                logError(e);
            }
        }

        // config hears every update, including errors, cancellations and null purchase lists.
        config.onPurchaseCallback(result, purchases, productId, oldToken);

        if (callback != null) {
            // On success the listener first gets onServiceDisconnected, then onPurchasesLoaded
            // once per completed purchase; a non-zero code or a null list gives onBillingError
            // instead.
            if (code == 0 && purchases != null) {
                callback.onServiceDisconnected();
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == 1)
                        callback.onPurchasesLoaded(purchase.getProducts(), productId, oldToken);
                }
            } else {
                callback.onBillingError();
            }
        }
    }

    public void launchPurchase(final Activity activity, String sku,
                               PurchaseListener callback,
                               String productId, String... offerKeys) {
        config.onPurchaseStart();
        // The network and Play services checks run only for an activity that is still alive; a
        // null or finishing activity goes straight to connecting.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            if (!config.isNetworkAvailable()) {
                // Action -1 tells the dialog it is a network problem, and the purchase stops here.
                showErrorDialog(activity, null, -1);
                return;
            } else {
                int code = config.checkPlayServices(activity);
                if (code != 0) {
                    // 1 aborts the purchase without showing the dialog
                    if (code == 1) return;
                    // Any other non-zero code shows the dialog with action 0, and the code still
                    // goes on to connect.
                    showErrorDialog(activity, null, 0);
                }
            }
        }
        // Once connected, PurchaseFlowCallback queries the product details and starts the
        // purchase; if the connection fails it shows the error dialog.
        ConnectListener finalCallback = new PurchaseFlowCallback(this, sku, callback, activity, productId,
                offerKeys);
        ensureConnected(ConnectScene.PURCHASE, finalCallback);
    }

    /**
     * Product-id based entry: keeps the app's handler and creates the manager.
     */
    public static void init(android.content.Context context, BillingHandler handler) {
        getOrCreateInstance((Application) context.getApplicationContext()).handler = handler;
    }

    /**
     * Play's in-app messages (e.g. a declined payment) are shown over the main screen.
     */
    public void attachMainActivity(Activity activity) {
        showInAppMessage(activity);
    }

    public void connect(android.content.Context context) {
        // The context is not used. Both calls queue work on the single-thread executor, so the
        // connection task runs before the price request.
        startConnection();
        // The pages that connect show prices: they are queried once connected.
        refreshPrices(false);
    }

    /**
     * Buys productId's base plan basePlanId ("" for the plan of the offer with one of useTags, else
     * the first one Play lists); the callback hears success, pending or failure.
     */
    public void launchBillingFlow(Activity activity, String productId, final PurchaseCallback callback, String basePlanId, String... useTags) {
        // Adapts PurchaseCallback to PurchaseListener: onBillingError becomes cancel,
        // onPurchasesLoaded becomes success and onProductsLoaded becomes pending. basePlanId
        // travels as the productId argument and useTags as the offer keys. A null callback stores
        // no listener.
        launchPurchase(activity, productId, callback == null ? null : new PurchaseListener() {
            @Override
            public void onBillingError() {
                callback.onPurchaseCanceled();
            }

            @Override
            public void onServiceDisconnected() {
            }

            @Override
            public void onPurchasesLoaded(List<String> purchases, String source, String productType) {
                callback.onPurchaseSuccess(purchases);
            }

            @Override
            public void onProductsLoaded(List<String> products, String source, String productType) {
                callback.onPurchasePending(products);
            }
        }, basePlanId, useTags);
    }

    /**
     * Runs two independent async queries: owned one-time purchases (query type 0) and their
     * product details (type 1). Each reports exactly once to queryListener, through onErrorCode on
     * success or onBillingResult on failure, so a waiter can count two reports.
     */
    public void queryInAppPurchases(final boolean isFromUserAction, final QueryListener queryListener) {
        final List<String> skuList = config.getOtpSkuList();
        // With no one-time SKUs nothing is queried: config gets OK results, and both query types
        // report success at once on the calling thread.
        if (skuList.isEmpty()) {
            BillingResult result = buildOkResult();
            config.onAcknowledged(result, isFromUserAction);
            config.onQueryPurchasesResult(result);
            config.onQueryDetailResult(result);
            queryListener.onErrorCode(0);
            queryListener.onErrorCode(1);
            return;
        }
        billingClient.queryPurchasesAsync(com.android.billingclient.api.QueryPurchasesParams.newBuilder()
                .setProductType("inapp")
                .build(), (result, purchases) -> {
            try {
                if (result.getResponseCode() == 0) {
                    for (Purchase purchase : purchases) {
                        // Only completed purchases are finalized here; pending ones are left for a
                        // later query.
                        if (purchase.getPurchaseState() == 1) {
                            handlePurchase(purchase);
                        }
                    }
                    // Cache the queried purchases
                    getProductCache().mergePurchases("inapp", purchases);
                    // Not a restore for the handler: the restore dialog shows its own result.
                    if (handler != null) {
                        handler.onInAppPurchasesResult(AppContext.getApplication(), handler.provideInAppProductIds(), false, result, purchases);
                    }
                }
                config.onAcknowledged(result, isFromUserAction);
                config.onQueryPurchasesResult(result);
            } catch (Exception e) {
                logError(e);
            } finally {
                // The report sits in finally, so the listener hears once even if caching or a
                // config callback throws; it follows the response code, so a thrown exception
                // still counts as success when the code was 0.
                if (result.getResponseCode() == 0) {
                    queryListener.onErrorCode(0);
                } else {
                    queryListener.onBillingResult(0, result);
                }
            }
        });
        final BillingManager self = BillingManager.this;
        queryProductDetails(skuList, (result, detailsResult) -> {
            self.config.onQueryDetailResult(result);
            if (result.getResponseCode() == 0) {
                // config gets the unfetched products only when the query succeeded.
                onProductDetailsLoaded("inapp", detailsResult.getProductDetailsList());
                self.config.onUnfetchedProducts("inapp", detailsResult.getUnfetchedProductList());
                queryListener.onErrorCode(1);
            } else {
                queryListener.onBillingResult(1, result);
            }
        });
    }

    /**
     * Caches the details Play returned and hands them to the app's handler, which keeps the
     * prices the pro pages show (BillingManagerApp).
     */
    public void onProductDetailsLoaded(String skuType, List<ProductDetails> details) {
        // The cache entry for the type is replaced; the handler then gets the full cached list for
        // "subs" or, for any other type, the in-app list.
        getProductCache().replacePurchases(skuType, details);
        if (handler == null) return;
        if ("subs".equals(skuType)) handler.onSubsSkuDetailsLoaded(getSubsSkuDetailsList());
        else handler.onInAppSkuDetailsLoaded(getInAppSkuDetailsList());
    }

    public void queryProductDetails(List<String> skuList, ProductDetailsResponseListener listener) {
        // An empty list answers OK at once with empty product and unfetched lists, without calling
        // the client.
        if (skuList.isEmpty()) {
            listener.onProductDetailsResponse(buildOkResult(),
                    com.android.billingclient.api.QueryProductDetailsResult.create(new ArrayList<>(), new ArrayList<>()));
            return;
        }

        QueryProductDetailsParams query = buildProductParams(skuList);
        billingClient.queryProductDetailsAsync(query, listener);
    }

    public final void querySubscriptions(final boolean isFromUserAction, final QueryListener queryListener) {
        // Uses the same two-report pattern as queryInAppPurchases for the subscription SKUs,
        // except that config's onRefreshResult is told instead of onAcknowledged.
        final List<String> skuList = config.getAllSkus();
        if (skuList.isEmpty()) {
            BillingResult result = buildOkResult();
            config.onRefreshResult(result, isFromUserAction);
            config.onQueryPurchasesResult(result);
            config.onQueryDetailResult(result);
            queryListener.onErrorCode(0);
            queryListener.onErrorCode(1);
            return;
        }
        com.android.billingclient.api.QueryPurchasesParams queryParams = com.android.billingclient.api.QueryPurchasesParams.newBuilder()
                .setProductType("subs").build();
        billingClient.queryPurchasesAsync(queryParams, (result, purchases) -> {
            try {
                if (result.getResponseCode() == 0) {
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == 1) {
                            handlePurchase(purchase);
                        }
                    }
                    // Cache the queried purchases
                    getProductCache().mergePurchases("subs", purchases);
                    if (handler != null) {
                        handler.onSubsPurchasesResult(AppContext.getApplication(), handler.provideSubsProductIds(), false, result, purchases);
                    }
                }
                config.onRefreshResult(result, isFromUserAction);
                config.onQueryPurchasesResult(result);
            } catch (Exception e) {
                logError(e);
            } finally {
                if (result.getResponseCode() == 0) {
                    queryListener.onErrorCode(0);
                } else {
                    queryListener.onBillingResult(0, result);
                }
            }
        });
        final BillingManager self = BillingManager.this;
        queryProductDetails(skuList, (result, detailsResult) -> {
            self.config.onQueryDetailResult(result);
            if (result.getResponseCode() == 0) {
                onProductDetailsLoaded("subs", detailsResult.getProductDetailsList());
                self.config.onUnfetchedProducts("subs", detailsResult.getUnfetchedProductList());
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
        // Runs on the executor. Inside the lambda, priceListener is the argument, while
        // BillingManager.this.priceListener is the PriceNotifier that fans out to the set.
        executor.execute(() -> {
            // Without Play services the in-flight flags are cleared, and only this caller fails,
            // on the executor thread, with code 3 (BILLING_UNAVAILABLE); it is never added to the
            // set.
            if (!config.isPlayServicesAvailable(AppContext.getApplication())) {
                connecting = false;
                priceRequesting = false;
                BillingResult result = BillingResult.newBuilder().setResponseCode(3)
                        .setDebugMessage("Google Play services unavailable")
                        .build();
                if (priceListener != null) priceListener.onPriceFailed(result);
                return;
            }
            if (priceListener != null) priceListeners.add(priceListener);
            // The first caller starts one connection and price request for everyone; later callers
            // wait in priceListeners for the shared result and are told at once that a request has
            // started.
            if (!priceRequesting) {
                priceRequesting = true;
                BillingManager.this.priceListener.onPriceRequestStart();
                PriceRequestCallback priceCallback = new PriceRequestCallback(BillingManager.this, isFromUserAction);
                ensureConnected(ConnectScene.REQUEST_PRICE, priceCallback);
            } else if (priceListener != null) priceListener.onPriceRequestStart();
        });
    }

    public final boolean connectClient(final ConnectScene connectScene, final int maxRetryCount, int retryCount) {
        // Starts an attempt while retryCount is at most maxRetryCount and setupFailed is clear,
        // and returns true; otherwise it clears connecting and returns false. With maxRetryCount
        // 1: attempt 0 fails and attempt 1 starts; if that fails too, attempt 2 returns false and
        // connectListener reports the failure.
        if (retryCount <= maxRetryCount && !setupFailed) {
            config.onBillingConnect(connectScene, retryCount);
            final int attempt = retryCount;

            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    // A dropped service clears all three flags, so the next ensureConnected or
                    // refreshPrices starts afresh.
                    priceRequesting = false;
                    setupFailed = false;
                    connecting = false;
                }

                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    config.onBillingConnectResult(connectScene, attempt, result);
                    if (result.getResponseCode() == 0) {
                        // Success tells every queued listener and clears connecting.
                        connectListener.onReady();
                        setupFailed = false;
                        connecting = false;
                    } else {
                        // A failed setup clears priceRequesting before retrying or giving up, so a
                        // new price refresh can start.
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
        // Any exception from creating or updating the dialog is dropped, so the calling flow goes
        // on.
        try {
            // A dialog that is still showing is reused and updated; otherwise config creates a new
            // one.
            if (dialog == null || !dialog.isShowing()) {
                dialog = config.createDialog(activity);
            }
            config.updateDialog(dialog, result, action);
        } catch (Exception ignored) {
        }
    }

    public void showInAppMessage(final Activity activity) {
        // Category 2 is the library's TRANSACTIONAL category of in-app messages.
        InAppMessageParams params = InAppMessageParams.newBuilder()
                .addInAppMessageCategoryToShow(2).build();
        billingClient.showInAppMessages(activity, params, inAppMessageResult -> {
            if (inAppMessageResult.getResponseCode() == 0)
                return;
            inAppMessageResult.getResponseCode();
        });
    }

    public final void startPurchase(Activity activity, ProductDetails productDetails, ProductDetails oldProductDetails,
                                    String productId, String[] offerKeys) {
        // One-time products clear the pending ids and use the one-time offer's token, or "" when
        // Play gives no such offer.
        if ("inapp".equals(productDetails.getProductType())) {
            pendingProductId = null;
            pendingOldToken = null;
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
            launchBillingFlow(activity, productDetails, offerDetails != null ? offerDetails.getOfferToken() : "", null, null, null);
            return;
        }
        // A purchase that names no base plan buys the plan of the first offer Play lists with one of
        // the tags (the offer the page shows), else the first base plan Play lists for the product.
        List<ProductDetails.SubscriptionOfferDetails> plans = productDetails.getSubscriptionOfferDetails();
        // Example: plans monthly (no tags) then yearly (tag "promo") with offer keys ["promo"]
        // pick "yearly"; if no tag matches, the first listed plan, "monthly", is used.
        if (isBlank(productId) && plans != null && !plans.isEmpty()) {
            productId = plans.get(0).getBasePlanId();
            for (ProductDetails.SubscriptionOfferDetails plan : plans) {
                if (PurchaseOfferUtils.containsAnyTag(plan.getOfferTags(), offerKeys)) {
                    productId = plan.getBasePlanId();
                    break;
                }
            }
        }
        // The strategy returns the offer token first and the offer tag second; both are stored for
        // onPurchasesUpdated before the launch.
        Pair pair = config.createStrategy().querySkus(productDetails, productId, offerKeys);
        String offerToken = (String) pair.first;
        String offerTag = (String) pair.second;
        pendingProductId = productId;
        pendingOldToken = offerTag;
        if (oldProductDetails != null) {
            String oldProductId = oldProductDetails.getProductId();
            if (!isBlank(oldProductId)) {
                com.android.billingclient.api.QueryPurchasesParams queryParams = com.android.billingclient.api.QueryPurchasesParams.newBuilder()
                        .setProductType("subs").build();
                // The owned subscriptions are queried to find the purchase token of the old
                // product, which a replacement needs; the launch then happens in this callback.
                billingClient.queryPurchasesAsync(queryParams, (result, purchases) -> {
                    String oldPurchaseToken = null;
                    if (result.getResponseCode() == 0) {
                        // Find the purchase token of the currently owned old subscription
                        for (Purchase purchase : purchases) {
                            for (String sku : purchase.getProducts()) {
                                // Only a completed purchase of the old product counts.
                                if (oldProductId.equals(sku) && purchase.getPurchaseState() == 1) {
                                    oldPurchaseToken = purchase.getPurchaseToken();
                                    break;
                                }
                            }
                        }
                    }
                    if (!isBlank(oldPurchaseToken)) {
                        launchBillingFlow(activity, productDetails, offerToken, oldPurchaseToken, oldProductId, offerTag);
                        return;
                    }
                    // If the query fails or the old product is not owned, a plain purchase is
                    // launched without replacement.
                    launchBillingFlow(activity, productDetails, offerToken, null, null, offerTag);
                });
                return;
            }
            // An old product with a blank id is bought as a new subscription.
            launchBillingFlow(activity, productDetails, offerToken, null, null, offerTag);
            return;
        }
        launchBillingFlow(activity, productDetails, offerToken, null, null, offerTag);
    }

}
