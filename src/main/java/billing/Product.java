/*
 * Builds a fixed product catalogue from the app's price list when the class loads, keyed by a
 * 1-based number string. The Companion instance offers lookup by that number or by full product
 * id. Product ids carry a fixed prefix, so findById must be given the prefixed form that toString
 * returns.
 */
package billing;

import c5.b_2;
import c5.w_2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.resource.AppConstants;

public final class Product {

    private final String productId;
    private final int price;

    public Product(String productId, int price) {
        // A null id yields the literal Invalid instead of a prefixed id, so such a product matches
        // no numbered entry.
        this.productId = (productId == null) ? "Invalid" : "monco_product" + productId;
        this.price = price;
    }

    public static final class Companion {
        public final List<String> getProductIds() {
            return productIds;
        }

        public final Product findById(String productId) {
            // Linear scan comparing prefixed ids; returns null when nothing matches.
            for (Product product : productsByNumber.values()) {
                if (product.toString().equals(productId)) {
                    return product;
                }
            }
            return null;
        }

        public final Product findByNumber(String number) {
            return productsByNumber.get(number);
        }
    }

    // Keyed by 1-based position in the price list
    private static final Map<String, Product> productsByNumber;

    private static final List<String> productIds;
    public static final Companion Companion = new Companion();

    static {
        // LinkedHashMap keeps price-list order, so productIds lists ids in the same order as their
        // numbers.
        Map<String, Product> map = new LinkedHashMap<>();
        for (w_2<Integer> kv : b_2.h(AppConstants.PAYMENT_PRICE_LIST)) {
            String pn = String.valueOf(kv.a() + 1);
            Product p = new Product(pn, kv.b());
            b5.m_2<String, Product> pair = new b5.m_2<>(pn, p);
            map.put(pair.c(), pair.d());
        }

        productsByNumber = map;

        List<String> l = new ArrayList<>();
        for (Product product : productsByNumber.values()) {
            l.add(product.productId);
        }

        productIds = l;
    }

    public int getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return productId;
    }
}
