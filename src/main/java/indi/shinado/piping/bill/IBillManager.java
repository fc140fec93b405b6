/*
 * Describes a billing service that looks up sku prices and starts purchases, reporting results
 * through callbacks; onResume and onPause follow the host's lifecycle.
 */
package indi.shinado.piping.bill;

import android.app.Activity;

import java.util.List;

/** A billing service: sku prices and purchases. */
public interface IBillManager {
    void onResume();
    void onPause();
    void querySkuDetails(List<String> skuIds, String purchaseType, SkusQueryCallback callback);
    boolean startPurchase(String sku, PurchaseItemCallback callback);

    /**
     * The default ignores the activity and calls startPurchase directly.
     */
    default boolean purchase(Activity activity, String sku, PurchaseItemCallback callback) {
        return startPurchase(sku, callback);
    }
}
