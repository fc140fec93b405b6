package indi.shinado.piping.bill;

/** Billing is connected; run [queryHistory] when the caller is ready for the purchase history. */
public interface ReadyCallback {
    void ready(Runnable queryHistory);
}
