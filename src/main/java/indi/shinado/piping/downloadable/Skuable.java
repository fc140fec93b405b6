package indi.shinado.piping.downloadable;

/** A store item with a billing sku; pricing() is empty for a free item. */
public interface Skuable {
    String getSku();
    String pricing();
}
