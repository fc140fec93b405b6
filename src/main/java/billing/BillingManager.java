/*
 * Wraps the Play Billing Library behind IBillManager: it connects, loads what the user owns,
 * queries product details, launches purchase flows and acknowledges or consumes the results. init
 * must run first, because it sets the client and activity that the other billing calls use. Once
 * connected, it merges in-app purchase history and current subscriptions into one list for the
 * caller. querySkuDetails fills a shared SkuDetails cache that startPurchase requires and that
 * supplies prices to purchase items. startPurchase registers a per-sku callback that the purchase
 * listener later finds, reports to and removes.
 */
package billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.ss.berris.impl.Methods;

import indi.shinado.piping.bill.IBillManager;
import indi.shinado.piping.bill.PurchaseHistoryCallback;
import indi.shinado.piping.bill.PurchaseItem;
import indi.shinado.piping.bill.PurchaseItemCallback;
import indi.shinado.piping.bill.ReadyCallback;
import indi.shinado.piping.bill.SkuItem;
import indi.shinado.piping.bill.SkusQueryCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingManager implements IBillManager {
    public static final String SUB_MONTHLY = "premium_monthly_sub";
    public static final String SUB_YEARLY = "premium_yearly_sub";
    /**
     * Set by init and passed to launchBillingFlow, so it stays null until init runs.
     */
    protected Activity context;
    /**
     * Created in init; every billing call except end dereferences it without a null check, so all
     * of them need init first.
     */
    private BillingClient mBillingClient;
    /**
     * An entry is added only when launchBillingFlow returns OK and is removed once a result for
     * that sku is reported. Insertion order lets the error path pick the last key.
     */
    private Map<String, PurchaseItemCallback> purchaseCallbackMap = new LinkedHashMap<>();
    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * constructs the manager, and posted callbacks run there.
     */
    private Handler handler = new Handler();
    /**
     * Filled by querySkuDetails and keyed by sku. startPurchase refuses any sku missing here, and
     * purchase items take their price from it, so an unqueried sku gets no price.
     */
    private HashMap<String, SkuDetails> skuDetailMap = new HashMap<>();
    /**
     * Backed by the "purchases" file; consume writes each consumed token into it as true.
     */
    protected SharedPreferences preferences;

    /**
     * Only the preferences are opened here; the billing client is not created until init.
     */
    public BillingManager(Context context) {
        preferences = context.getSharedPreferences("purchases", Context.MODE_PRIVATE);

    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {

    }

    /**
     * With no ready callback, the history is queried as soon as the connection succeeds.
     */
    public void init(Activity context, final PurchaseHistoryCallback callback) {
        init(context, callback, null);
    }

    public void init(Activity context, final PurchaseHistoryCallback callback, ReadyCallback readyCallback) {
        this.context = context;
        mBillingClient = BillingClient.newBuilder(context)
                .setListener((billingResult, purchases) -> {
                    int responseCode = billingResult.getResponseCode();

                    BillingLogger.log("update by listener-> " + responseCode);

                    // Each purchase goes to getPurchase, which ignores any purchase whose sku has
                    // no registered callback.
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        if (purchases != null) {
                            for (Purchase purchase : purchases) {
                                getPurchase(purchase, responseCode);
                            }
                        }
                    } else {
                        // Error results carry no purchase, so the sku must come from the map of
                        // pending flows.
                        if(purchaseCallbackMap != null && !purchaseCallbackMap.isEmpty()) {
                            // the most recently registered purchase is the one being cancelled
                            String sku = "";
                            // The loop leaves sku holding the last key in insertion order; it
                            // stays empty only if the map is empty, which the check above
                            // excludes.
                            for (String s : purchaseCallbackMap.keySet()) {
                                sku = s;
                            }
                            PurchaseItemCallback itemCallback = purchaseCallbackMap.get(sku);
                            if(itemCallback != null) {
                                // Order id and token are empty because no purchase exists here;
                                // for example, response code 1 is reported as -11.
                                itemCallback.onPurchaseCancelled(new PurchaseItem(sku, "",""), getErrorCode(responseCode));
                                purchaseCallbackMap.remove(sku);
                            }
                        }
                    }
                })
                .enablePendingPurchases()
                .build();
        // The setup result arrives asynchronously. History is queried only on OK; with any other
        // code, or on a disconnect, the history callback is not invoked.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if(readyCallback != null) {
                        // readyCallback receives the history query as a deferred action and
                        // decides when to run it.
                        readyCallback.ready(() -> doQueryPurchaseHistory(callback));
                    } else {
                        doQueryPurchaseHistory(callback);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Uses only the first sku of a multi-sku purchase; an empty list gives "", which then misses
     * both the callback map and the detail cache unless "" was registered.
     */
    private String getSku(Purchase purchase) {
        ArrayList<String> skus = purchase.getSkus();
        if(!skus.isEmpty()) {
            return skus.get(0);
        }

        return "";
    }

    private String getSku(PurchaseHistoryRecord purchase) {
        ArrayList<String> skus = purchase.getSkus();
        if(!skus.isEmpty()) {
            return skus.get(0);
        }

        return "";
    }


    /**
     * History records have no order id or auto-renew flag, so the order id is empty and isActive
     * keeps whatever PurchaseItem sets by default.
     */
    private PurchaseItem getPurchaseItem(PurchaseHistoryRecord purchase) {
        String sku = getSku(purchase);
        PurchaseItem item = new PurchaseItem(sku,
                "",
                purchase.getPurchaseToken());
        SkuDetails skuDetails = skuDetailMap.get(sku);
        if(skuDetails != null) {
            item.price = skuDetails.getPrice();
        }
        return item;
    }

    private PurchaseItem getPurchaseItem(Purchase purchase) {
        String sku = getSku(purchase);
        PurchaseItem item = new PurchaseItem(sku,
                purchase.getOrderId(),
                purchase.getPurchaseToken());
        // isActive follows auto-renewal, so a subscription whose renewal is turned off is reported
        // inactive even while it is still owned.
        item.isActive = purchase.isAutoRenewing();
        SkuDetails skuDetails = skuDetailMap.get(sku);
        if(skuDetails != null) {
            item.price = skuDetails.getPrice();
        }

        return item;
    }

    private void getPurchase(Purchase purchase, int responseCode) {
        String sku = getSku(purchase);
        PurchaseItemCallback callback = purchaseCallbackMap.get(sku);

        // Purchases that arrive without a pending flow for their sku are neither acknowledged nor
        // reported.
        if(callback == null) {
            return;
        }

        BillingLogger.log("sku: " + getSku(purchase)
                + "\nisAcknowledged:" + purchase.isAcknowledged()
                + "\nisAutoRenewing:" + purchase.isAutoRenewing()
                + "\ngetPurchaseState" + purchase.getPurchaseState());
        // On success the purchase goes to acknowledge, which is what finally reports it to the
        // callback.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            BillingLogger.log("purchase succeed: " + purchase.toString());
            acknowledge(purchase, callback);
        } else {
            callback.onPurchaseCancelled(getPurchaseItem(purchase), getErrorCode(responseCode));
        }

        // Removed as soon as acknowledgement starts, not when it ends; the callback captured by
        // acknowledge still fires later.
        purchaseCallbackMap.remove(sku);
    }

    private void acknowledge(Purchase purchase, PurchaseItemCallback callback) {
        BillingLogger.log("acknowledging...");
        // Only purchased, not-yet-acknowledged purchases start a request. Pending or already
        // acknowledged ones send nothing, and the callback is not called from here.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
                    new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            BillingLogger.log("onAcknowledgePurchaseResponse: " + billingResult.getResponseCode());
                            // Reached for every acknowledge response, whatever its code.
                            callback.onPurchasesUpdated(getPurchaseItem(purchase));
                        }
                    });
        }

    }

    /**
     * In-app history is queried first, and the subscription query starts inside its callback, so
     * the two run one after the other and the caller is called once. A null side is skipped, so if
     * one query fails the other's items are still delivered, and if both fail an empty list is
     * delivered.
     */
    private void doQueryPurchaseHistory(PurchaseHistoryCallback callback) {
        queryPurchaseHistoryInApps(inAppRecords -> queryPurchaseHistorySubs(subRecords -> {
            List<PurchaseItem> purchases = new ArrayList<>();
            if(inAppRecords != null) {
                purchases.addAll(inAppRecords);
            }
            if(subRecords != null) {
                purchases.addAll(subRecords);
            }
            callback.onPurchasesUpdated(purchases);
        }));
    }

    private void queryPurchaseHistorySubs(PurchaseHistoryCallback callback) {
        // Subscriptions come from the current purchases, not the history, so their items carry an
        // order id and the auto-renew state.
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (billingResult, purchases) -> {
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                BillingLogger.log("subs update by history: " + purchases.size());
                getPurchases(purchases, callback);
            } else {
                // Null marks failure; doQueryPurchaseHistory treats it as no items.
                callback.onPurchasesUpdated(null);
            }
        });
    }

    private void queryPurchaseHistoryInApps(PurchaseHistoryCallback callback) {
        mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, (billingResult, purchaseHistoryRecordList) -> {
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseHistoryRecordList != null) {
                BillingLogger.log("in-app update by history: " + purchaseHistoryRecordList.size());
                getPurchasesHistory(purchaseHistoryRecordList, callback);
            } else {
                callback.onPurchasesUpdated(null);
            }

        });
    }

    private List<PurchaseItem> getPurchases(List<Purchase> purchases, PurchaseHistoryCallback callback) {
        List<PurchaseItem> items = new ArrayList<>();
        for(Purchase purchase : purchases) {
            BillingLogger.log("subs purchased: " + getSku(purchase) + ": " + purchase.isAutoRenewing());
            items.add(getPurchaseItem(purchase));
        }

        if(callback != null) {
            // Posted through the handler, so the merged callback runs on the manager's thread on
            // this path.
            handler.post(() -> callback.onPurchasesUpdated(items));
        }

        return items;
    }

    private List<PurchaseItem> getPurchasesHistory(List<PurchaseHistoryRecord> purchases, PurchaseHistoryCallback callback) {
        List<PurchaseItem> items = new ArrayList<>();
        for(PurchaseHistoryRecord purchase : purchases) {
            BillingLogger.log("IAP purchased: " + getSku(purchase));
            PurchaseItem purchaseItem = getPurchaseItem(purchase);
            // In test builds, every in-app record is consumed and left out of the list, so the
            // caller sees no in-app purchases at all.
            if(Methods.isTestVersion()) {
                BillingLogger.log("is test version, consuming purchased item");
                // The callback only logs; consume has already saved the token to preferences by
                // the time it runs.
                consume(purchaseItem, new PurchaseItemCallback() {
                    @Override
                    public void onPurchasesUpdated(PurchaseItem item) {
                        BillingLogger.log("consuming onPurchasesUpdated");
                    }

                    @Override
                    public void onPurchaseCancelled(PurchaseItem item, int err) {
                        BillingLogger.log("consuming onPurchaseCancelled");
                    }
                });
            } else {
                items.add(purchaseItem);
            }
        }

        if(callback != null) {
            // Posted after the loop, without waiting for any consumes started above to finish.
            handler.post(() -> callback.onPurchasesUpdated(items));
        }

        return items;
    }

    @Override
    public void querySkuDetails(List<String> skuIds, final String purchaseType, final SkusQueryCallback callback) {
        BillingLogger.log("query: " + purchaseType);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setType(purchaseType).setSkusList(skuIds);
        mBillingClient.querySkuDetailsAsync(params.build(),
                (billingResult, skuDetailsList) -> {
                    int responseCode = billingResult.getResponseCode();
                    BillingLogger.log("onSkuDetailsResponse " + purchaseType + ":" + responseCode + ". size=" + (skuDetailsList == null ? "nil" : skuDetailsList.size()));
                    // An empty list counts as failure, and the callback gets null rather than an
                    // empty list.
                    if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                        List<SkuItem> items = new ArrayList<>();
                        for(SkuDetails d : skuDetailsList) {
                            BillingLogger.log(d.getSku() + ", " + d.getPrice());
                            items.add(new SkuItem(d.getSku(), d.getTitle(), d.getPrice(), d.getDescription()));
                            // Caches each result by sku, replacing earlier details for the same
                            // sku.
                            skuDetailMap.put(d.getSku(), d);
                        }
                        handler.post(() -> callback.onSkuDetailsResponse(items));
                    } else {
                        handler.post(() -> callback.onSkuDetailsResponse(null));
                    }
                });
    }

    private void consume(PurchaseItem item, PurchaseItemCallback callback) {
        BillingLogger.log("consuming...");
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(item.token)
                        .build();
        mBillingClient.consumeAsync(consumeParams, (billingResult, outToken) -> {
            BillingLogger.log("consumed: " + billingResult + " ," + outToken);
            // The token is saved as consumed whatever the result code, and only then is the
            // callback called.
            preferences.edit().putBoolean(item.token, true).apply();
            callback.onPurchasesUpdated(item);
        });
    }

    @Override
    public boolean startPurchase(String sku, PurchaseItemCallback callback) {
        SkuDetails skuDetails = skuDetailMap.get(sku);
        BillingLogger.log("start startPurchase: " + sku + "->" + skuDetails);
        // Without cached details, no flow is launched, and the callback gets -1 at once.
        if (skuDetails == null) {
            if(callback != null) {
                callback.onPurchaseCancelled(new PurchaseItem(sku, "",""), -1);
            }
            return false;
        }
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        BillingResult billingResult = mBillingClient.launchBillingFlow(context, flowParams);
        int responseCode = billingResult.getResponseCode();
        BillingLogger.log("start startPurchase: " + sku + "->" + responseCode);
        // OK only means the flow started; the purchase result arrives later in the listener set by
        // init.
        boolean success =  responseCode == BillingClient.BillingResponseCode.OK;
        if(success) {
            // A second put for the same sku replaces the earlier callback.
            purchaseCallbackMap.put(sku, callback);
        } else {
            if(callback != null) {
                callback.onPurchaseCancelled(new PurchaseItem(sku, "",""), getErrorCode(responseCode));
            }
        }

        return success;
    }

    public void end() {
        // Any exception from endConnection is swallowed, and calling this before init does
        // nothing.
        try {
            if(mBillingClient != null) {
                mBillingClient.endConnection();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Empties the "test_purchase" preferences file, which is opened nowhere else here.
     */
    public void clear(Context context) {
        context.getSharedPreferences("test_purchase", Context.MODE_PRIVATE)
                .edit().clear().apply();
    }


    // maps billing response codes into this manager's negative error range
    private int getErrorCode(int code) {
        // Negative codes move below -20, so -1 becomes -21. Codes of zero or more become -10 minus
        // the code, so 0 becomes -10 and 7 becomes -17.
        if(code < 0) {
            return code - 20;
        } else {
            return code * -1 - 10;
        }
    }
}
