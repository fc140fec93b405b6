package indi.shinado.piping.bill;

/** A purchase of a sku. */
public class PurchaseItem {
    public static final int CODE_SUCCEED = 1;
    public static final int ERROR_CODE_INVALID_ID = -1;

    public String skuId, orderId, token, price = "";
    public boolean isActive;

    public PurchaseItem(String skuId, String orderId, String token) {
        this.skuId = skuId;
        this.orderId = orderId;
        this.token = token;
    }

    /** The store item id this purchase is for, 0 if none. */
    public int getId() {
        return SkuItem.idOf(skuId);
    }

    /** Whether this purchase is one of the premium products. */
    public boolean isPremium() {
        return skuId != null && skuId.startsWith("premium");
    }
}
