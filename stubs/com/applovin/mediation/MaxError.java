// Stand-in for the AppLovin MAX SDK (no ad network here): ads initialise and every load reports no fill.
package com.applovin.mediation;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.function.BiConsumer;

public class MaxError {
    public static final int NO_FILL = 204;

    public interface Waterfall {
        List<NetworkResponse> getNetworkResponses();
    }

    public interface NetworkResponse {
        Network getMediatedNetwork();

        MaxError getError();
    }

    public interface Network {
        String getName();
    }

    private MaxError() {
    }

    /** Reports "no fill" on the main thread, as the SDK reports a load result. */
    public static void postNoFill(String adUnitId, BiConsumer<String, MaxError> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.accept(adUnitId, new MaxError()));
    }

    /**
     * Fixed code; the SDK reports the actual failure's code.
     */
    public int getCode() {
        return NO_FILL;
    }

    public String getMessage() {
        return "No Fill";
    }

    /** No mediated network was asked. */
    public Waterfall getWaterfall() {
        return null;
    }
}
