// Stand-in for Google Play billing's purchase (no store here): read from the store's purchase JSON.
package jp.zenvania.iab;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String orderId;

    /**
     * Only productId and orderId are read, unlike the public class, which also keeps the purchase
     * token.
     */
    Purchase(String originalJson, String signature) throws JSONException {
        JSONObject o = new JSONObject(originalJson);
        this.originalJson = originalJson;
        this.signature = signature;
        this.sku = o.getString("productId");
        this.orderId = o.optString("orderId");
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
