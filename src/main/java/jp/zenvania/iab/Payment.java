/*
 * Runs in-app purchases through IabHelper and sends each finished purchase to a server before
 * consuming it. The constructor starts IabHelper setup; once setup succeeds, resumePayment queries
 * owned items so mGotInventoryListener resends any purchase still unconsumed. onBuyButtonClicked
 * refuses while any item is owned, stores bonusId in SharedPreferences and launches the purchase
 * flow. The Activity must pass its results to handleActivityResult for mPurchaseFinishedListener
 * to run. sendPurchaseData posts the signed data with the stored appToken and bonusId and consumes
 * only after a successful reply; outcomes reach the IabResultListener as ResultType values.
 */
package jp.zenvania.iab;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.Arrays;

import jp.zenvania.listeners.OnCompleteListener;
import jp.zenvania.support.EventTracker;
import jp.zenvania.support.constant;

import retrofit2.GsonConverterFactory;
import retrofit2.Retrofit;
import retrofit2.RxJavaCallAdapterFactory;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * アプリ内課金
 */
public class Payment {
    // (arbitrary) request code for the purchase flow
    private static final int RequestCode = 20001;

    private static final String base64EncodedPublicKey = "";
    private Activity mActivity;
    /**
     * Shared store for appToken, read before each send, and for bonusId, saved per purchase and
     * read back when that purchase is sent.
     */
    private SharedPreferences sp;
    private IabHelper mHelper;
    private IabResultListener mResultListener;

    /**
     * Set for the purchase being launched and, briefly, for each owned item during the inventory
     * pass; mPurchaseFinishedListener compares the returned purchase against it.
     */
    private SKU mProcessingSKU;

    private Payment(Activity activity,
                    SharedPreferences sp) {
        mActivity = activity;
        this.sp = sp;

        // GooglePlayに接続する
        mHelper = new IabHelper(activity, base64EncodedPublicKey);

        // Setup is asynchronous; on failure only a log line is written and no inventory query is
        // made.
        mHelper.startSetup(result -> {
            Log.d("IAB", "セットアップ完了");
            if (!result.isSuccess()) {
                Log.d("IAB", "セットアップ失敗");
                return;
            }
            Payment.this.resumePayment(null);
        });
    }

    /**
     * onFinish is called at once when setup is not done or another asynchronous operation is
     * running; otherwise it is called after mGotInventoryListener has handled the inventory.
     */
    public synchronized void resumePayment(final OnCompleteListener onFinish) {
        if ((mHelper == null) || !mHelper.mSetupDone) {
            if (onFinish != null) onFinish.onComplete();
            return;
        }
        try {
            // 課金済みのアイテムを取得する
            mHelper.queryInventoryAsync((result, inventory) -> {
                mGotInventoryListener.onQueryInventoryFinished(result, inventory);
                if (onFinish != null) onFinish.onComplete();
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            if (onFinish != null) onFinish.onComplete();
        }
    }

    public static Payment create(Activity activity,
                                 SharedPreferences sp) {
        return new Payment(activity, sp);
    }

    /**
     * Once mHelper is cleared, resumePayment, onBuyButtonClicked, handleActivityResult and the
     * inventory and purchase listeners all stop early.
     */
    public void dispose() {
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }

    // 購入するアイテムのSKU番号

    public enum SKU {
        /**
         * With a null number, both of these get id "Invalid" and number null, so SKU.number never
         * returns them, and SKU.id("Invalid") returns OVERALL, the first declared.
         */
        OVERALL          (null,                     0, "eh4ph2"),
        UNIQUE           (null,                     0, "mbs1bp"),

        /**
         * Regular ids are PREFIX plus the number, e.g. "1" becomes "monco_product1" with price
         * 120.
         */
        IAB120           ("1",  120, ""),
        IAB370           ("2",  370, ""),
        IAB730           ("3",  730, ""),
        IAB1220          ("4", 1220, ""),
        IAB3060          ("5", 3060, ""),
        IAB4900          ("6", 4900, ""),
        IAB10000         ("7",10000, ""),
        IAB20000         ("8",20000, ""),

        IAB250           ("9", 250, ""),
        IAB490          ("10", 490, ""),
        IAB860          ("11", 860, ""),
        IAB1340         ("12",1340, ""),
        IAB3300         ("13",3300, ""),
        IAB5020         ("14",5020, ""),
        IAB12000        ("15",12000, ""),
        IAB20400        ("16",20400, ""),

        /**
         * Reserved test ids start with DEBUG_PREFIX and are kept unchanged as both id and number.
         */
        DEBUG_SUCCESS       ("android.test.purchased", 0, ""),
        DEBUG_CANCEL        ("android.test.canceled", 0, ""),
        DEBUG_UNAVAILABLE   ("android.test.item_unavailable", 0, ""),
        ;

        private static final String PREFIX = "monco_product";
        private static final String DEBUG_PREFIX = "android.test.";

        private final String id;
        private final String number;
        private final int price;
        private final String token;

        SKU(String gNumber, int price, String token){
            if (gNumber == null) {
                id = "Invalid";
                number = null;
            } else if (gNumber.startsWith(DEBUG_PREFIX)){
                id = gNumber;
                number = gNumber;
            } else {
                id = PREFIX + gNumber;
                number = gNumber;
            }
            this.price = price;
            this.token = token;
        };
        public static SKU number (String num) {
            if (num != null) {
                for (SKU sku : SKU.values()) {
                    if (num.equals(sku.number)) {
                        return sku;
                    }
                }
            }
            // Throws IllegalArgumentException for null or an unknown number, whereas SKU.id
            // returns null instead.
            throw new IllegalArgumentException("SKU not found.");
        }
        public static SKU id (String id) {
            if (id != null) {
                for (SKU sku : SKU.values()) {
                    if (id.equals(sku.id)) {
                        return sku;
                    }
                }
            }
            return null;
        }
        /**
         * The id is what billing calls, inventory lookups and SKU.id all use.
         */
        @Override
        public String toString(){
            return id;
        }
        public int getPrice(){return price;}
        public String getToken(){return token;}
    }

    /**
     * Runs a synchronous inventory query on the calling thread. Both branches give the same
     * answer; only the stream form needs API 24.
     */
    private boolean hasAnyPurchase() {
        Inventory inventory;
        try {
            // アプリ内で購入済みのアイテムをすべて取得
            inventory = mHelper.queryInventory();
        } catch (IabException e) {
            // 失敗したらとりあえず購入済みとみなす
            return true;
        }
        // 購入済みのアイテムがあれば購入済みとみなす
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Arrays.stream(SKU.values()).anyMatch(sku -> inventory.hasPurchase(sku.toString()));
        } else {
            for (SKU sku : SKU.values()) {
                if (inventory.hasPurchase(sku.toString())) {
                    return true;
                }
            }
            return false;
        }
    }

    public void setResultListener(IabResultListener listener) {
        mResultListener = listener;
    }

    // 購入ボタンが押された際に実行されるメソッド
    public synchronized void onBuyButtonClicked(String skuNum, int bonusId) {
        // ヘルパーがまだ開始されていないので、処理をスキップ
        if (mHelper == null || !mHelper.mSetupDone) {
            if (mResultListener != null) mResultListener.onPaymentFinished(ResultType.UnknownError);
            return;
        }

        // A purchase stays in the inventory until the server accepts it and consumeAsync succeeds,
        // so one pending purchase blocks new ones with Failed.
        if (hasAnyPurchase()) {
            if (mResultListener != null) mResultListener.onPaymentFinished(ResultType.Failed);
            return;
        }

        // An unknown skuNum throws here, before bonusId is saved or anything is launched.
        mProcessingSKU = SKU.number(skuNum);
        // 決済処理スタート
        Log.d("IAB", "購入処理を開始. SKU: " + mProcessingSKU.toString());
        // sendPurchaseData reads this back, including when the purchase is resent by a later
        // inventory pass.
        sp.edit().putInt("bonusId", bonusId).apply();

        String skuId = mProcessingSKU.toString();
        try {
            // The outcome arrives through handleActivityResult, which leads to
            // mPurchaseFinishedListener.
            mHelper.launchPurchaseFlow(mActivity, skuId, RequestCode, mPurchaseFinishedListener, /*developerPayload*/ "");
        } catch (IabHelper.IabAsyncInProgressException e) {
            // InProgress is reported only when the busy operation is not a purchase flow, so a
            // second tap during a running purchase gets no callback.
            if (mResultListener != null && !"launchPurchaseFlow".equals(mHelper.mAsyncOperation)) {
                mResultListener.onPaymentFinished(ResultType.InProgress);
            }
        }
    }

    public boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (mHelper == null) return false;

        // Pass on the activity result to the helper for handling
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /*------------------------------------------------------
              the following methods manage IAB
    --------------------------------------------------------*/
    // 課金済みのアイテムリストを取得する際に利用するリスナー
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = (result, inventory) -> {
        Log.d("IAB", "購入済みアイテムの取得完了");
        // ヘルパーがまだ開始されていないので、処理をスキップ
        if (mHelper == null) return;

        // A failed query leaves owned purchases for the next resume.
        if (result.isFailure()) return;

        // 課金済みの商品について決済結果をサーバーに送信する
        for (SKU sku : SKU.values()) {
            // mProcessingSKU is set for each purchase found, but sendPurchaseData works
            // asynchronously, so the field is already null again when the server replies.
            final Purchase gasPurchase = inventory.getPurchase(sku.toString());
            if (gasPurchase != null) {
                Log.d("IAB", "購入済みの商品がありました。" + sku.id);
                mProcessingSKU = sku;
                sendPurchaseData(gasPurchase);
            }
        }
        mProcessingSKU = null;
    };


    // 課金が終わった際に実行されるリスナーです
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = (result, purchase) -> {
        // ヘルパーがまだ開始されていないので、処理をスキップ
        if (mHelper == null) return;

        if (result.isFailure()) {
            Log.d("IAB", "購入失敗");
            if (mResultListener != null) mResultListener.onPaymentFinished(ResultType.fromIabResult(result));
            return;
        }
        else {
            Log.d("IAB", "購入成功");
        }

        // サーバーからの決済完了通知後に消費する
        if (purchase.getSku().equals(mProcessingSKU.toString())) {
            Log.d("IAB", "あなたの商品：" + mProcessingSKU.toString() + "を購入しました。");
            Log.d("IAB", "orderIdは：" + purchase.getOrderId());
            Log.d("IAB", "INAPP_PURCHASE_DATAのJSONは：" + purchase.getOriginalJson());

            // サーバーに決済完了通知を送る
            sendPurchaseData(purchase);
        }

    };

    // 商品消費時のリスナー
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = (purchase, result) -> {
        if (result.isSuccess()) {
            // Runs only after the server accepted the data; SKU.id yields null for an id not in
            // the enum.
            EventTracker.sendPaymentEvent(mActivity, SKU.id(purchase.getSku()));
        }
    };

    // サーバーに対して決済結果を送信する
    public void sendPurchaseData(final Purchase purchase) {
        Log.d("IAB", "決済結果をサーバーに送信します。" + purchase.getSku());

        // Consumption is deferred to this callback, which sendPurchaseData calls only after a
        // successful server reply.
        sendPurchaseData(purchase.getOriginalJson(), purchase.getSignature(), () -> {
            // 商品が消費された際に実行されるリスナーを登録
            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        });

    }

    public void sendPurchaseData(String signedData, String signature) {
        // Passes no consume callback, so the purchase stays owned even when the server accepts it.
        sendPurchaseData(signedData, signature, null);
    }

    private interface ConsumeListener {
        void onConsumed() throws IabHelper.IabAsyncInProgressException;
    }

    private void sendPurchaseData(final String gasJSONString,
                                 final String signature,
                                 final ConsumeListener consumeListener) {
        final String appToken = sp.getString("appToken", null);
        // Without a stored appToken, nothing is sent, no listener is called and the purchase stays
        // unconsumed.
        if (appToken == null) {
            return;
        }

        final int bonusId = sp.getInt("bonusId", 0);

        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(constant.baseUrlString())
                .build();
        PaymentAPI api = retrofit.create(PaymentAPI.class);

        // The token goes out as the Cookie header "appToken=<token>"; the request runs on a new
        // thread, and the reply is handled on the main thread.
        api.save("appToken="+appToken, gasJSONString, signature, bonusId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                // APIからの応答に対する処理
                .subscribe(response -> {
                    Log.d("IAB", "決済結果のサーバーへの送信終了");
                    // Failed unless the server reports success; a consume already in progress
                    // turns a success into InProgress.
                    ResultType result = ResultType.Failed;
                    if (response.isSuccess()) {
                        result = ResultType.Success;
                        if (consumeListener != null) {
                            try {
                                consumeListener.onConsumed();
                            } catch (IabHelper.IabAsyncInProgressException e) {
                                result = ResultType.InProgress;
                            }
                        }
                    }
                    if (mResultListener != null) {
                        mResultListener.onPaymentFinished(result);
                    }
                }, (Throwable e) -> {
                    if (mResultListener != null) {
                        mResultListener.onPaymentFinished(ResultType.InvalidPayment);
                    }
                });
    }
}
