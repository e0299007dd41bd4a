// Stand-in for Google Play billing's inventory (no store here): the owned purchases by product id.
package jp.zenvania.iab;

import java.util.HashMap;

public class Inventory {
    final HashMap<String, Purchase> purchases = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
