package indi.shinado.piping.bill;

/**
 * Told when a PurchaseItem's purchase updates, or is cancelled with a code.
 */
public interface PurchaseItemCallback {
    void onPurchasesUpdated(PurchaseItem item);
    void onPurchaseCancelled(PurchaseItem item, int code);
}
