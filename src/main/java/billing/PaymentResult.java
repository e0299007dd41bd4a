/*
 * Server reply to purchase verification; the repository maps success and isOutOfAppPurchase to a
 * PaymentStatus.
 */
package billing;

public class PaymentResult {

    public boolean success;
    public String message;
    public int err_code;
    public String chargeId;

    /**
     * アプリ外の決済手段を利用したかどうか
     */
    public boolean isOutOfAppPurchase;

    public boolean isSuccess() {
        return success;
    }

}
