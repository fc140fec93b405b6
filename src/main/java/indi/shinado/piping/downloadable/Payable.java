package indi.shinado.piping.downloadable;

/** A store item that can be bought. */
public interface Payable {
    void purchased();
}
