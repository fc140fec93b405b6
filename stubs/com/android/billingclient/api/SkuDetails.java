// Stand-in for Google Play Billing 3.x (see BillingClient): a listed SKU, titled by its id, at one fixed price.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku, type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return sku;
    }

    public String getPrice() {
        return "$1.99";
    }

    public String getDescription() {
        return type + " " + sku;
    }

    @Override
    public String toString() {
        return "SkuDetails{" + sku + " " + getPrice() + "}";
    }
}
