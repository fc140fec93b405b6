package indi.shinado.piping.bill;

/** A product offered for sale, with its localised price. */
public class SkuItem {
    public String sku, title, price, description;

    public SkuItem(String sku, String title, String price, String description) {
        this.sku = sku;
        this.title = title;
        this.price = price;
        this.description = description;
    }

    /** The store item id a sku like "theme_42" stands for, 0 if none. */
    public int getId() {
        return idOf(sku);
    }

    static int idOf(String sku) {
        String digits = sku == null ? "" : sku.replaceAll("^.*?(\\d+)$", "$1");
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
