// Stand-in for Google Play Billing 3.x (see BillingClient).
package com.android.billingclient.api;

import java.util.ArrayList;

/**
 * Play Billing's record is parsed from signed purchase JSON instead.
 */
public class PurchaseHistoryRecord {
    private final ArrayList<String> skus;
    private final String token;

    PurchaseHistoryRecord(ArrayList<String> skus, String token) {
        this.skus = skus;
        this.token = token;
    }

    public ArrayList<String> getSkus() {
        return skus;
    }

    public String getPurchaseToken() {
        return token;
    }
}
