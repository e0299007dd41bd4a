package jp.zenvania.iab;

// サーバーからのレスポンスデータを保持するクラス
public class PaymentResponse {
    /**
     * Gson fills these from the server's JSON; Payment reads only success.
     */
    public boolean success;
    public String chargeId;
    public String message;
    public int err_code;

    public boolean isSuccess() {
        return success;
    }
}
