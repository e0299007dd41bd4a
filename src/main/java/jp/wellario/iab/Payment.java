/*
 * Handles in-app billing for one Activity. The constructor starts IabHelper setup in the
 * background and, once setup succeeds, queries owned purchases so that any still owned are sent to
 * the server again. onBuyButtonClicked launches the purchase flow. The Activity must forward
 * onActivityResult to handleActivityResult, after which the helper calls
 * mPurchaseFinishedListener. Both paths end in sendPurchaseData, which posts the signed data
 * through PaymentAPI and, when the server accepts it, consumes the item and reports a Result to
 * the ResultListener. dispose nulls mHelper, and every callback checks for that so it can ignore
 * results that arrive later.
 */
package jp.wellario.iab;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import jp.wellario.support.EventTracker;
import jp.wellario.support.constant;

import retrofit2.GsonConverterFactory;
import retrofit2.Retrofit;
import retrofit2.RxJavaCallAdapterFactory;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * アプリ内決済を行うクラス。
 * このクラスのインスタンスはActivityかFragmentで保持して下さい。
 * */
public class Payment {
    /** 決済後にActivityのonActivityResultに返ってくるリクエストコード。*/
    private static final int RequestCode = 20001;

    /** IAB契約時に払い出されるBDの一意な公開鍵 */
    private static final String base64EncodedPublicKey = "";

    /** Googleと通信するヘルパークラス */
    private IabHelper mHelper;
    /** 決済の結果を受け取るオブザーバー */
    private ResultListener mResultListener;
    /** 現在決済を試みている商品 */
    private SKU mProcessingSKU;
    /** 決済処理を開始した画面 */
    private Activity mActivity;
    /** BDの独自情報を取り出すSharedPreferences */
    private SharedPreferences sp;

    /**
     * Field initializers run before this body, so mGotInventoryListener is already set when the
     * setup callback below passes it on.
     */
    private Payment(Activity _activity, SharedPreferences sp) {
        mActivity = _activity;
        this.sp = sp;

        // IabHelperを作成し、setupを実行する
        mHelper = new IabHelper(mActivity, base64EncodedPublicKey);

        // setupを非同期で開始し、完了後に購入済みアイテムを問い合わせる
        mHelper.startSetup(result -> {
            Log.d("IAB", "セットアップ完了");
            // A failed setup skips the inventory query, so purchases left owned from earlier are
            // not resent by this instance.
            if (!result.isSuccess()) {
                Log.d("IAB", "セットアップ失敗");
                return;
            }
            // ヘルパーオブジェクトがすでに破棄されていたら何もしない
            if (mHelper == null) return;

            // Starts the query whose listener sends every owned purchase it finds to the server.
            mHelper.queryInventoryAsync(mGotInventoryListener);
        });
    }

    /**
     * Paymentインスタンスを作成する。
     *
     * @param _activity 決済の操作を行う「アクティヴィティー」のインスタンス
     * @param sp BDの独自情報を取り出すSharedPreferences
     * @return　Paymentのインスタンス
     */
    public static Payment create(Activity _activity, SharedPreferences sp) {
        // The only way to get an instance, because the constructor is private.
        return new Payment(_activity, sp);
    }

    /**
     * 支払い処理を完了し、終了処理を行う
     * このメソッドはActivityのonDestroyで呼ぶこと。
     */
    public void dispose() {
        // ヘルパーオブジェクトを解放する
        if (mHelper != null) {
            mHelper.dispose();
            // The listeners and handleActivityResult check for null, so results that arrive after
            // disposal are dropped.
            mHelper = null;
        }
    }

    /**
     * ヘルパーの非同期処理が実行中かどうか判定する。
     *
     * @return 非同期処理が実行中の場合はtrue、でなければfalse。
     */
    public synchronized boolean canStartBuying() {
        // Returns true while the helper has an async operation running, and onBuyButtonClicked
        // treats true as busy. Precondition: dispose has not been called, because mHelper is used
        // here without a null check.
        return mHelper.isAsyncInProgress();
    }

    /**
     * リザルトリスナーを登録する。
     */
    public void setResultListener(ResultListener resultListener) {
        // Replaces any earlier listener. A null listener just means no results are reported.
        mResultListener = resultListener;
    }

    /**
     * 決済を開始する。
     *
     * @param number 購入を試みる商品のnumber
     */
    public synchronized void onBuyButtonClicked(String number, SharedPreferences sp) {
        // These preferences replace the ones given to create, and sendPurchaseData later reads
        // appToken and bonusId from them.
        this.sp = sp;
        // 非同期処理がまだ完了していなければ、処理中として通知する
        if (canStartBuying()) {
            // While an operation is running, the listener gets InProgress and no purchase flow
            // starts.
            if (mResultListener != null) mResultListener.onPaymentFinished(Result.InProgress);
            return;
        }

        // SKU.number throws IllegalArgumentException for an unknown number before any flow starts.
        // For example, "1" resolves to GEM120, whose product id is "bdstproduct01".
        mProcessingSKU = SKU.number(number);
        Log.d("IAB", "購入処理を開始. SKU: " + mProcessingSKU.toString());
        // 決済の成否にかかわらずmPurchaseFinishedListenerが呼ばれる
        String skuId = mProcessingSKU.toString();
        // RequestCode is how handleActivityResult matches the returned activity result to this
        // flow.
        mHelper.launchPurchaseFlow(mActivity, skuId, RequestCode, mPurchaseFinishedListener, "");
    }

    /**
     * 確認ダイアログ後に返ってくるActivityResultを支払い処理に反映する。
     * このメソッドはActivityかFragmentのonActivityResultから呼び出すこと。
     *
     * @return 支払い処理が実行された場合はtrue、でなければfalse。
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // mHelperが未作成ならば何もしない
        if (mHelper == null)
            return false;
        // ダイアログを経由した後に起動されるActivityの結果を支払い処理に渡す
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /** 決済が完了した際に呼ばれる非同期処理 */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = (result, purchase) -> {
        // Ignores results that arrive after dispose.
        if (mHelper == null) return;
        // 支払いに失敗した場合ハンドラを呼び出し、処理を終了する。
        if (result.isFailure()) {
            Log.d("IAB", "購入失敗");
            if (mResultListener != null) {
                // Failures are reported here. Successes reach the listener only after the server
                // responds in sendPurchaseData.
                mResultListener.onPaymentFinished(Result.fromIabResult(result));
            }
            return;
        }
        Log.d("IAB", "購入成功");
        // Only a purchase whose id matches the SKU started in onBuyButtonClicked is sent and
        // consumed. Any other purchase is left as it is.
        if (purchase.getSku().equals(mProcessingSKU.toString())) {
            Log.d("IAB", "あなたの商品：" + mProcessingSKU.toString() + "を購入しました。");
            Log.d("IAB", "orderIdは：" + purchase.getOrderId());
            Log.d("IAB", "INAPP_PURCHASE_DATAのJSONは：" + purchase.getOriginalJson());
            sendPurchaseData(purchase);
        }
    };

    /**
     * 決済済み商品の一覧を取得した際に呼ばれる非同期処理。
     * 決済処理が未完了のままの商品がある場合、決済処理を続行する。
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = (result, inventory) -> {
        Log.d("IAB", "購入済みアイテムの取得完了");
        if (mHelper == null) return;
        if (result.isFailure()) return;

        // Checks every SKU, test ids included. The sends run in the background, so several can be
        // in flight at once.
        for (SKU s : SKU.values()) {
            Purchase p = inventory.getPurchase(s.toString());
            if (p != null) {
                // 決済済み商品の情報をサーバーに送信する
                Log.d("IAB", "購入済みの商品がありました。" + s.id);
                // The success callback in sendPurchaseData passes mProcessingSKU to EventTracker.
                mProcessingSKU = s;

                sendPurchaseData(p);
            }
        }
        // Reset after the loop so that no SKU stays marked as processing.
        mProcessingSKU = null;
    };

    /**
     * 購入したアイテムの消費処理が完了した際に呼ばれる非同期処理。
     **/
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = (purchase, result) -> {
            // The consume result is only logged and is never reported to the ResultListener.
            Log.d("IAB", "OnConsumeFinished; " + (result.isSuccess() ? "Success!!" : "Failure"));
            Log.d("IAB", "message: " + result.getMessage());
    };

    /**
     * 決済情報をサーバーに送信し、成功した場合は購入したアイテムを消費する。
     * @param purchase 購入情報
     */
    public void sendPurchaseData(Purchase purchase) {
        Log.d("IAB", "決済結果をサーバーに送信します。" + purchase.getSku());
        // Consumption starts only after the server accepts the data. A rejected purchase stays
        // owned, so the next startup inventory query sends it again.
        sendPurchaseData(purchase.getOriginalJson(), purchase.getSignature(), (r) -> {
            if (r.isSuccess()) {
                Log.d("IAB", "決済結果のサーバーへの送信に成功しました");
                EventTracker.sendPartyTrackPayment(mProcessingSKU);

                // 決済終了イベントの発行
                Log.d("IAB", "決済イベントの送信実行");
                // 購入したアイテムの消費処理
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                Log.d("IAB", "決済済みアイテムの消費処理実行");
            } else {
                Log.d("IAB", "決済結果のサーバーへの送信に失敗しました。");
            }
        });
    }

    /**
     * 決済完了情報をサーバーと同期する。
     * @param data 決済APIで取得できるINAPP_PURCHASE_DATAのJSON文字列（破壊されていないことが必須）
     * @param signature 決済APIで取得できるINAPP_DATA_SIGNATURE
     */
    public void sendPurchaseData(String data, String signature) {
        // Without a follow-up step, the server is told and the listener notified, but the item is
        // not consumed.
        sendPurchaseData(data, signature, null);
    }

    /**
     * 非同期で決済情報をサーバーに送信する。
     * appTokenが保存されていない場合は何もしない。通信エラーはログに出力される。
     * @param originalJSON JSON文字列
     * @param signature 決済APIのdata.getString("INAPP_DATA_SIGNATURE")で取得できる署名
     * @param saveListener 送信が完了した際の続きの処理（null可）
     */
    private void sendPurchaseData(String originalJSON, String signature, SaveListener saveListener) {
        // ログインセッションの情報を取得する
        String appToken = sp.getString("appToken", null);
        // With no stored appToken, nothing is sent and no listener is called, so the purchase
        // stays unconsumed.
        if (appToken == null) return;

        // 購入ボーナスのIDを取得する
        int bonusId = sp.getInt("bonusId", 0);

        // 非同期で処理する
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(constant.baseUrlString())
                .build();
        // The token goes out as the Cookie header "appToken=<token>", and bonusId is 0 when none
        // is stored. The request runs on a new thread and its result arrives on the main thread.
        retrofit.create(PaymentAPI.class).save("appToken=" + appToken, originalJSON, signature, bonusId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    Log.d("IAB", "決済結果のサーバーへの送信終了");
                    // 独自の処理を行う
                    if (saveListener != null) saveListener.onSaved(r);

                    // Only the server's success flag decides between Success and Failed. err_code
                    // and message are not read.
                    Result result = r.isSuccess() ? Result.Success : Result.Failed;
                    // A network error goes only to the log, so the listener then receives nothing.
                    if (mResultListener != null) mResultListener.onPaymentFinished(result);
                }, e -> {
                    // 通信エラー
                    Log.d("IAB", "error! " + e.getMessage());
                });
    }

    /**
     * 決済の結果を受け取るリスナー。
     */
    public interface ResultListener {
        /**
         * Receives InProgress from onBuyButtonClicked, a mapped failure from the purchase flow, or
         * Success or Failed after the server replies.
         */
        void onPaymentFinished(Result paymentResult);
    }

    /**Payment処理の内部リスナー*/
    private interface SaveListener {
        /**
         * Gets the raw server response before the ResultListener is told.
         */
        void onSaved(PaymentResponse response);
    }

    /**
     * 決済の完了状況。メッセージ付き。
     */
    public enum Result {
        Success("決済が完了しました"),
        Failed("購入の反映に時間がかかっております。\nアプリ・端末の再起動をお試し頂くことで、ご購入が反映されます。\nそれでも反映されない場合、正常にご購入頂けておりませんので再度ご確認をお願い致します。"),
        InProgress("購入処理中です"),
        Owned("商品を購入済みです"),
        UserCanceled("キャンセルしました"),
        Ignore(""),
        InvalidPayment("決済情報が不正です"),
        UnknownError("不明なエラーが発生しました")
        ;
        /**
         * The user-facing text for each constant, returned by getMessage.
         */
        private final String reason;
        Result(String reason) {
            this.reason = reason;
        }
        public String getMessage() {
            return this.reason;
        }
        /**
         * IabResultからBDのPayment.Resultを取り出す。
         * 注意： ユーザーによるキャンセルはIgnore、購入済みはOwnedとし、それ以外はUnknownErrorとして扱う。
         *
         * @param iabResult 決済ヘルパーから受け取ったリザルト
         * @return BDのPayment.Resultを返す。
         */
        public static Result fromIabResult(IabResult iabResult) {
            // The response is either a billing service code or one of the helper's own codes, such
            // as IABHELPER_USER_CANCELLED.
            int resultCode = iabResult.getResponse();
            switch (resultCode) {
                // ユーザーによるキャンセル
                case IabHelper.IABHELPER_USER_CANCELLED:
                    return Ignore;
                // 決済済み
                case IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
                    return Owned;
                // それ以外
                default:
                    return UnknownError;
            }
        }
    }

    /**
     * Maps the short numbers that callers pass to store product ids. toString returns the product
     * id, not the constant name.
     */
    public enum SKU {
        GEM120("1", 120, ""),
        GEM360("2", 360, ""),
        GEM750("3", 720, ""),
        GEM1300("4", 1200, ""),
        GEM3300("5", 3000, ""),
        GEM5500("6", 4800, ""),
        GEM11500("7", 9800, ""),
        GEM20000("8", 20000, ""),
        DEBUG_SUCCESS("android.test.purchased", 0, ""),
        DEBUG_CANCEL("android.test.canceled", 0, ""),
        DEBUG_UNAVAILABLE("android.test.item_unavailable", 0, ""),
        ;
        private final String id;
        private final String number;
        private final String token;
        private final int price;
        private static final String PREFIX = "bdstproduct0";
        private static final String DEBUG_PREFIX = "android.test.";
        SKU(String _id, int _price, String _token) {
            // Ids that start with android.test. are kept unchanged; all other ids get PREFIX
            // added. For example, "3" becomes "bdstproduct03", while DEBUG_SUCCESS keeps
            // "android.test.purchased" as both id and number.
            if (_id.startsWith(DEBUG_PREFIX)) {
                id = _id;
                number = _id;
            } else {
                id = PREFIX + _id;
                number = _id;
            }
            price = _price;
            token = _token;
        }
        /**
         * Searches linearly by number. A null or unmatched number ends in
         * IllegalArgumentException, because equals(null) is false.
         */
        public static SKU number(String number) {
            for (SKU s : SKU.values()) {
                if (s.number.equals(number)) return s;
            }
            throw new IllegalArgumentException("SKU not found.");
        }

        @Override
        public String toString() {
            return id;
        }

        public int getPrice() {
            return price;
        }

        public String getToken() {
            return token;
        }
    }
}
