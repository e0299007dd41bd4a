/*
 * Holds the server's reply to a purchase submission, where Payment reads only success.
 */
package jp.wellario.iab;

/**
 * サーバーの決済完了時のレスポンス
 */
public class PaymentResponse {
    public boolean success;
    public String message;
    public int err_code;
    public String chargeId;
    public boolean isSuccess() { return success; }
}
