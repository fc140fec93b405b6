/*
 * Status names the outcomes of a premium flow. goPremium reports back through Callback.onResult
 * whether the flow succeeded.
 */
package com.ss.berris;

/** The host's premium state and purchase flow. */
public interface IPremium {
    enum Status { NONE, PURCHASED_VIP, PURCHASED_SINGLE, EARN_POINTS, PURCHASE_FAILED, LOGGED_IN }

    boolean isVIP();
    boolean isAdBlocked();
    boolean isConfigurable();
    void goFreePremium(String from);
    void goPremium(boolean earnPoints, String from, Callback callback);

    interface Callback { void onResult(boolean success); }
}
