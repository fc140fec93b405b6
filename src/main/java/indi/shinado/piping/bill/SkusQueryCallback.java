package indi.shinado.piping.bill;

import java.util.List;

public interface SkusQueryCallback {
    /** The skus found, or null when the query failed. */
    void onSkuDetailsResponse(List<SkuItem> skus);
}
