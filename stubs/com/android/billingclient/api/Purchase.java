// Stand-in for Google Play Billing 3.x (see BillingClient): a purchase, made only by BillingClient.addTestPurchase.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

public class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0, PURCHASED = 1, PENDING = 2;
    }

    final String skuType;
    private final String sku, token;
    boolean acknowledged;

    Purchase(String sku, String skuType, String token) {
        this.sku = sku;
        this.skuType = skuType;
        this.token = token;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(sku));
    }

    public String getOrderId() {
        return "GPA." + token;
    }

    public String getPurchaseToken() {
        return token;
    }

    public int getPurchaseState() {
        // Always PURCHASED in this stub; the real Purchase can also report PENDING.
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public boolean isAutoRenewing() {
        return BillingClient.SkuType.SUBS.equals(skuType);
    }

    @Override
    public String toString() {
        return "Purchase{" + sku + " " + token + "}";
    }
}
