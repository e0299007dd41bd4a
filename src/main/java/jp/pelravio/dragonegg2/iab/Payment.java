/*
 * Wraps IabHelper to run in-app purchases, report them to a server and then consume them. Creating
 * an instance starts the helper's setup, and on success queries the inventory so that any purchase
 * already owned for a known SKU is sent to the server. onBuyButtonClicked starts the purchase
 * flow, and the Activity must pass its results through handleActivityResult so that
 * mPurchaseFinishedListener runs. A matching purchase goes through sendPurchaseData, where a
 * server success triggers tracking and consumption, and the ResultListener receives Success or
 * Failed. mProcessingSKU is shared by all of these paths, and after dispose the helper is null so
 * pending callbacks return early.
 */
package jp.pelravio.dragonegg2.iab;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import jp.pelravio.dragonegg2.support.EventTracker;
import jp.pelravio.dragonegg2.support.constant;

import retrofit2.GsonConverterFactory;
import retrofit2.Retrofit;
import retrofit2.RxJavaCallAdapterFactory;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 決済処理を担うクラスです。
 */
public class Payment {

    /**
     * Passed to the IabHelper constructor as its public key.
     */
    private static final String base64EncodedPublicKey = "";

    /**
     * 購入ボタン押下後の決済処理の結果を通知するListener。
     */
    public interface ResultListener {
        /**
         * 購入ボタン押下後の決済処理が終了した時に呼び出されます。
         * @param result 決済処理の結果
         */
        void onPaymentFinished(Result result);
    }

    /**
     * SKUです。
     */
    public enum SKU {
        /**
         * The first argument is the product number, the second is the price sent to tracking. For
         * example, GEM120 gets number "1", id "dgeg2product01" and price 120.
         */
        GEM120("1", 120, ""),
        GEM360("2", 360, ""),
        GEM750("3", 720, ""),
        GEM1300("4", 1200, ""),
        GEM3300("5", 3000, ""),
        GEM5500("6", 4800, ""),
        GEM11500("7", 9800, ""),
        GEM26400("8", 20000, ""),
        /**
         * Test items keep their full id, because the constructor sees DEBUG_PREFIX on it.
         */
        DEBUG_SUCCESS("android.test.purchased", 0, ""),
        DEBUG_CANCEL("android.test.canceled", 0, ""),
        DEBUG_UNAVAILABLE("android.test.item_unavailable", 0, ""),
        ;

        private static final String PREFIX = "dgeg2product0";
        private static final String DEBUG_PREFIX = "android.test.";

        private final String id;
        private final String number;
        private final int price;
        private final String token;

        SKU(String id, int price, String token) {
            //アイテムのIDを設定します。
            //テスト用の商品の場合とそうでない場合でIDを切り換えます。
            if (id.startsWith(DEBUG_PREFIX)) {
                /*
                    テスト用の商品の場合。
                    IDに「android.test.」がついているので、それが先頭についているかどうかで判定しています。
                 */
                this.id = id;
            }
            else {
                //通常の商品はIDにプレフィックスを付けます。
                this.id = PREFIX + id;
            }
            // For test items the number equals the full id, so
            // SKU.number("android.test.purchased") returns DEBUG_SUCCESS.
            this.number = id; //商品ナンバーは引数の値のままです。
            this.price = price;
            this.token = token;
        }

        /**
         * Returns the store id, which is used to launch the purchase, to look up the inventory, to
         * compare returned purchases and to report tracking, so changing it breaks all of these.
         */
        public String toString() {
            return this.id;
        }

        /**
         * 商品ナンバーからSKUを取得します。
         * @param number 商品ナンバー
         * @return SKU
         */
        public static SKU number(String number) {
            // This is a linear search that returns the first entry whose number matches. An
            // unknown number throws IllegalArgumentException, which propagates out of
            // onBuyButtonClicked.
            for (SKU sku : values()) {
                if (sku.number.equals(number)) {
                    return sku;
                }
            }
            throw new IllegalArgumentException("SKU not found.");
        }

        public int getPrice() {
            return price;
        }

        public String getToken() {
            return token;
        }
    }

    /**
     * 決済処理の結果を表します。
     */
    public enum Result {
        /**
         * 購入完了時の結果です。
         */
        Success("決済が完了しました"),
        /**
         * 決済処理失敗時の結果です。
         */
        Failed("購入の反映に時間がかかっております。\n" +
                "アプリ・端末の再起動をお試し頂くことで、ご購入が反映されます。\n" +
                "それでも反映されない場合、正常にご購入頂けておりませんので再度ご確認をお願い致します。"),
        /**
         * 決済処理が進行中の結果です。
         */
        InProgress("購入処理中です"),
        /**
         * 購入対象アイテムが購入済みの状態の時の結果です。
         */
        Owned("商品を購入済みです"),
        /**
         * 決済処理がキャンセルで終了した時の結果です。
         */
        UserCanceled("キャンセルしました"),
        /**
         * 決済処理キャンセルによる後処理が不要なときの結果です。
         */
        Ignore(""),
        /**
         * 決済情報が不正なときの結果です。
         */
        InvalidPayment("決済情報が不正です"),
        /**
         * 不明なエラーの時の結果です。
         */
        UnknownError("不明なエラーが発生しました"),

        ;

        private final String reason;

        Result(String reason) {
            this.reason = reason;
        }

        public String getMessage() {
            return reason;
        }

        /**
         * Called only for failed purchases. Only -1005 (Ignore) and 7 (Owned) are mapped, and
         * every other code becomes UnknownError.
         */
        public static Result fromIabResult(IabResult result) {
            final int response = result.getResponse();
            switch (response) {
                case -1005:
                    return Ignore;

                case 7:
                    return Owned;
            }
            return UnknownError;
        }
    }

    private Activity mActivity;
    private IabHelper mHelper;
    private static final int RequestCode = 20001;
    private ResultListener mResultListener;
    /**
     * Set by onBuyButtonClicked and by the inventory scan. It is read when the purchase result and
     * the server response arrive, not when the send started.
     */
    private SKU mProcessingSKU;
    private String mAppToken;

    /**
     * コンストラクタです。
     * @param activity Activity
     * @param appToken App Token
     */
    private Payment(Activity activity, String appToken) {
        this.mActivity = activity;
        this.mAppToken = appToken;
        mHelper = new IabHelper(activity, base64EncodedPublicKey);
        // Setup runs asynchronously, and the callback may arrive after dispose has cleared
        // mHelper, hence the null check below.
        mHelper.startSetup(result -> {

            Log.d("IAB", "セットアップ完了");

            // On failure no inventory query runs, so purchases that are owned but unsent wait
            // until the next create.
            if (!result.isSuccess()) {
                //セットアップ失敗
                Log.d("IAB", "セットアップ失敗");
                return;
            }
            if (mHelper == null) {
                //ヘルパーが無い
                return;
            }
            //未消費の商品があるかどうか探索
            mHelper.queryInventoryAsync(mGotInventoryListener);
        });
    }

    /**
     * インスタンスを作成します。
     * @param activity Activity
     * @param appToken App Token
     * @return Payment
     */
    public static Payment create(Activity activity, String appToken) {
        return new Payment(activity, appToken);
    }

    /**
     * ヘルパー関連のリソースを破棄します。
     */
    public void dispose() {
        // After this, the listeners see a null helper and return, and handleActivityResult returns
        // false.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    /**
     * 決済処理の結果を受け取るリスナーを設定します。
     * @param listener ResultListener
     */
    public void setResultListener(ResultListener listener) {
        mResultListener = listener;
    }

    /**
     * 購入ボタンが押された時に呼び出します。
     * @param number 商品ナンバー
     * @param appToken App Token
     */
    public void onBuyButtonClicked(String number, String appToken) {
        // Updated first, so that every later send, including sends from the inventory scan, uses
        // this token.
        mAppToken = appToken; //設定を更新する
        // The helper runs one async operation at a time, so a second click only reports
        // InProgress.
        if (mHelper.isAsyncInProgress()) {
            //途中経過であることを返します。
            if (mResultListener != null) {
                mResultListener.onPaymentFinished(Result.InProgress);
            }
            return;
        }

        mProcessingSKU = SKU.number(number);

        Log.d("IAB", "購入処理を開始. SKU: " + mProcessingSKU.toString());

        final Activity activity = mActivity;
        final String itemId = mProcessingSKU.toString();

        mHelper.launchPurchaseFlow(activity, itemId, RequestCode, mPurchaseFinishedListener, "");
    }

    /**
     * Activityの結果をヘルパーに渡します。
     * @return ヘルパーが処理した場合はtrue
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {

        if (mHelper == null) {
            return false; //ヘルパーが無い
        }

        return mHelper.handleActivityResult(requestCode, resultCode, data);

    }


    // 購入済みアイテムの消費処理が完了したとき呼び出されるリスナー
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
        (purchase, result) -> {
            Log.d("IAB", "OnConsumeFinished; " + (result.isSuccess() ? "Success!!" : "Failure"));
            //メッセージを含めた結果ログを吐く。
            String message = result.getMessage();
            Log.d("IAB", "message: " + message);
        };

    /**
     * 購入が完了したときに呼び出されるリスナー。
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
        = (result, purchase) -> {
            if (mHelper == null) {
                return; //終了処理済みの場合
            }

            // On failure nothing is sent to the server, and the listener gets the result mapped by
            // fromIabResult.
            if (result.isFailure()) {
                Log.d("IAB", "購入失敗");

                final ResultListener resultListener = mResultListener;
                if (resultListener != null) {
                    resultListener.onPaymentFinished(Result.fromIabResult(result));
                }
                return;
            }
            else {
                Log.d("IAB", "購入成功");
            }
            // Only a purchase whose SKU equals the one being bought is sent. For any other SKU no
            // listener is called.
            if(purchase.getSku().equals(mProcessingSKU.toString())) {
                Log.d("IAB", "あなたの商品：" + mProcessingSKU.toString() + "を購入しました。");

                Log.d("IAB", "orderIdは：" + purchase.getOrderId());
                Log.d("IAB", "INAPP_PURCHASE_DATAのJSONは：" + purchase.getOriginalJson());

                sendPurchaseData(purchase);
                
            }
        };

    void sendPurchaseData(Purchase purchase) {
        // Without a token the purchase is neither sent nor consumed, so the next inventory scan
        // finds it again.
        if (mAppToken == null) {
            return;
        }

        Log.d("IAB", "決済結果をサーバーに送信します。" + purchase.getSku());

        final Retrofit retrofit = new Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .baseUrl(constant.baseUrlString())
            .build();
        final String data = purchase.getOriginalJson();
        final String signature = purchase.getSignature();
        final PaymentAPI paymentAPI = retrofit.create(PaymentAPI.class);
        // Runs the network call on a new thread and delivers the response on the main thread,
        // where the listener and the helper are used.
        paymentAPI.save("appToken=" + mAppToken, data, signature)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(response -> {
                Log.d("IAB", "決済結果のサーバーへの送信終了");
                // The purchase is consumed only after the server accepts it. On a failure it stays
                // owned, so it is retried by a later inventory scan.
                if (response.isSuccess()) {
                    Log.d("IAB", "決済結果のサーバーへの送信に成功しました");
                    EventTracker.sendPartyTrackPayment(mProcessingSKU);

                    Log.d("IAB", "決済イベントの送信実行");

                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);

                    Log.d("IAB", "決済済みアイテムの消費処理実行");

                } else {
                    Log.d("IAB", "決済結果のサーバーへの送信に失敗しました。");
                }

                // Both outcomes reach the listener, but a thrown error below is only logged and
                // the listener is not called.
                final Result result = (response.isSuccess()) ? Result.Success : Result.Failed;

                final ResultListener resultListener = mResultListener;
                if (resultListener != null) {
                    resultListener.onPaymentFinished(result);
                }
            }, e -> {
                Log.d("IAB", "error! " + e.getMessage());
            });
    }

    /**
    <p>
    購入済み商品があるかを探索します。
    1.購入済みアイテムの一覧を取得
    2.アイテムが存在する場合は決済結果をサーバーに送信
    </p>
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener
        = (result, inventory) -> {

            Log.d("IAB", "購入済みアイテムの取得完了");

            if (mHelper == null) {
                // すでに終了しているときは呼び出さない
                return;
            }

            if (result.isFailure()) {
                // 失敗
                return;
            }

            // Checks each SKU in enum order and sends every owned purchase, setting mProcessingSKU
            // before each send.
            for (SKU sku : SKU.values()) {
                final Purchase purchase = inventory.getPurchase(sku.toString());
                if (purchase != null) {
                    //利用可能なアイテム
                    Log.d("IAB", "購入済みの商品がありました。" + sku.id);

                    mProcessingSKU = sku;
                    sendPurchaseData(purchase);
                }
            }

            // Cleared once all sends have been started, while their responses may still be
            // pending.
            mProcessingSKU = null;
        };
}
