package jp.pelravio.dragonegg2.iab;

/**
 * IAB用の例外です。
 */
public class IabException extends Exception {
    /**
     * 例外を起こした結果。
     */
    IabResult mResult;

    /**
     * コンストラクタです。
     * @param response 応答コード
     * @param message 応答メッセージ
     */
    public IabException(int response, String message) {
        // Wraps code and message in an IabResult; no cause is attached.
        this(new IabResult(response, message));
    }

    /**
     * コンストラクタです。
     * @param result IABの結果
     */
    public IabException(IabResult result) {
        this(result, null);
    }

    /**
     * コンストラクタです。
     * @param response 応答コード
     * @param message 応答メッセージ
     * @param cause 例外のもと
     */
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /**
     * コンストラクタです。
     * @param result IABの結果
     * @param cause 例外のもと
     */
    public IabException(IabResult result, Exception cause) {
        // result must not be null. Its message becomes the exception message, and the full result
        // stays available through getResult().
        super(result.getMessage(), cause);
        mResult = result;
    }

    /**
     * IABの結果を取得します。
     * @return IABの結果
     */
    public IabResult getResult() { return mResult; }
}
