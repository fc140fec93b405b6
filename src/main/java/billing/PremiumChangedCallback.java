package billing;

/** Told by BillManagerWrap.init whether the purchases it found changed the VIP state. */
public interface PremiumChangedCallback {
    void onPremiumChanged(boolean isVIP);

    void onNoChange();
}
