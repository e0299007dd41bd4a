/*
 * Drives in-app purchases from launch through server verification to consumption, keeping
 * per-product and per-order state in SharedPreferences between steps. startPayment records the
 * chosen bonus id and cookie string under product-keyed entries. When the manager restores
 * purchases or saves one, those values are copied into order-keyed entries. A successful purchase
 * result sends the order's cookie and bonus id to the server, and a verified success consumes the
 * purchase and clears the order entries. The completion listener must be set before any callback
 * that reports a status, because those paths call it without a null check.
 */
package billing;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import c5.h_2;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.d_2;

import java.util.List;

import o6.a0_2;

import q6.a_2;

import app.resource.AppConstants;
import app.resource.BasicAuthInterceptor;
import app.resource.Environment;
import app.resource.UrlManager;

import z5.x_2;

public final class BillingRepository implements PurchaseListener {

    private final BillingClientManager manager;
    private final SharedPreferences mSp;
    /**
     * Set through setCompleteListener; finishPurchase, onPurchaseResult and onConsumeResult call
     * it without a null check.
     */
    private BillingCompleteListener mBillingCompleteListener;
    /**
     * Wall-clock time of the last accepted startPayment, used to drop repeat calls made within one
     * second.
     */
    private long lastPurchaseTime;

    public BillingRepository(Application application, SharedPreferences sp) {
        this.manager = new BillingClientManager(application);
        this.mSp = sp;
        // Registers this repository so the manager's purchase callbacks reach the methods below.
        this.manager.setPurchaseListener(this);
    }

    /**
     * Consumes a verified purchase and removes its four order-keyed entries, then reports the
     * status. On failure nothing is consumed or cleared, and the per-product selection entries are
     * never cleared here.
     */
    private void finishPurchase(Purchase purchase, PaymentStatus status) {
        String orderId = purchase.a();
        // A purchase without an order id is dropped silently, and the listener is not told.
        if (orderId == null) return;

        if (status.isSuccess()) {
            manager.consumePurchase(purchase);
            SharedPreferences.Editor editor = mSp.edit();
            editor.remove(reservedCookieStringKey(orderId));
            editor.remove(reservedBonusIdKey(orderId));
            editor.remove(cookieStringKey(orderId));
            // The bare order id is the key under which commitReservedBonus stores the order's
            // bonus id.
            editor.remove(orderId);
            // commit writes synchronously, so the entries are gone before the listener runs.
            editor.commit();
        }

        mBillingCompleteListener.onPaymentComplete(status);
    }

    private String cookieStringKey(String orderId) {
        return "cookieString_" + orderId;
    }

    private String reservedBonusIdKey(String orderId) {
        return "reservedBonusId_" + orderId;
    }

    private String reservedCookieStringKey(String orderId) {
        return "reservedCookieString_" + orderId;
    }

    private String selectedBonusIdKey(String productId) {
        return "selectedBonusId_" + productId;
    }

    private String selectedCookieStringKey(String productId) {
        return "selectedCookieString_" + productId;
    }

    /**
     * Verifies the order with the server and sends both a reply and an error into finishPurchase.
     */
    private void submitPurchase(Purchase purchase) {
        String orderId = purchase.a();
        if (orderId == null) return;

        // The cookie falls back to appToken=<token>. If neither is stored, the purchase is neither
        // verified nor reported to the listener.
        String cookieString = mSp.getString(cookieStringKey(orderId), null);
        if (cookieString == null) {
            String appToken = mSp.getString("appToken", null);
            if (appToken == null) {
                return;
            }
            cookieString = "appToken=" + appToken;
        }

        // Bonus id precedence is the order's own entry, then the product's selected entry, then 0.
        // For example, with no order entry and a product entry of 3 the request carries 3.
        int anyBonusId = mSp.getInt(
                selectedBonusIdKey((String) h_2.j(purchase.getProducts())), 0);
        int bonusId = mSp.getInt(
                orderId, anyBonusId);

        Log.d("BILLING", orderId + " => " + bonusId);

        a0_2.b_2 builder = new a0_2.b_2()
                .b(a_2.f())
                .a(p6.i_2.d())
                .c(UrlManager.getBaseUrl());

        // Debug builds send requests through a client with BasicAuthInterceptor added.
        if (Environment.INSTANCE.isDebugBuild()) {
            x_2 client = new x_2.b_2()
                    .a(new BasicAuthInterceptor())
                    .b();
            builder.g(client);
        }

        PaymentApi paymentApi = builder.e().b(PaymentApi.class);
        paymentApi.verifyPurchase(cookieString, purchase.b(), purchase.f(), bonusId)
                .i(e7.a_2.b())
                .c(u6.a_2.a())
                .h(result -> {
                            Log.d("BillingRepository", "決済結果のサーバーへの送信終了");
                            PaymentStatus status;
                            if (result.isSuccess()) {
                                // isOutOfAppPurchase splits a successful reply into SuccessOOAP or
                                // Success, and finishPurchase treats both as success.
                                status = result.isOutOfAppPurchase ? PaymentStatus.SuccessOOAP : PaymentStatus.Success;
                            } else {
                                status = PaymentStatus.Failed;
                            }
                            finishPurchase(purchase, status);
                        },
                        throwable -> {
                            // Any error from the call is reported as InvalidPayment, so the
                            // purchase is not consumed.
                            finishPurchase(purchase, PaymentStatus.InvalidPayment);
                        });
    }

    /**
     * Snapshots the product's current selection into reserved entries for this order, only once.
     * The reserved bonus id uses -1 to mean absent, so a value already reserved is never
     * overwritten by a newer selection.
     */
    private void reserveBonus(Purchase purchase) {
        String orderId = purchase.a();
        if (orderId == null) return;

        String reservedKey = reservedBonusIdKey(orderId);
        if (mSp.getInt(reservedKey, -1) != -1) {
            return;
        }

        // Bonus fallback chain is the product's selection, then the global bonusId, then 0.
        int bonusId = mSp.getInt("bonusId", 0);
        int selectedBonusId = mSp.getInt(
                selectedBonusIdKey((String) h_2.j(purchase.getProducts())),
                bonusId
        );
        String cookieString = mSp.getString(
                selectedCookieStringKey((String) h_2.j(purchase.getProducts())),
                null);

        SharedPreferences.Editor editor = mSp.edit();
        editor.putInt(reservedKey, selectedBonusId);
        // A null cookie string removes the reserved cookie entry, because SharedPreferences treats
        // putString with null as a removal.
        editor.putString(reservedCookieStringKey(orderId), cookieString);
        editor.commit();
    }

    // 0: OK, 1: USER_CANCELED, 7: ITEM_ALREADY_OWNED
    private PaymentStatus mapResponseCode(int code) {
        // Codes other than the three listed map to UnknownError.
        switch (code) {
            case 0:
                return PaymentStatus.Success;
            case 1:
                return PaymentStatus.UserCanceled;
            case 7:
                return PaymentStatus.InProgress;
            default:
                return PaymentStatus.UnknownError;
        }
    }

    /**
     * Writes the order's final bonus id and cookie string, preferring reserved values over the
     * product's current selection, so submitPurchase can read them by order id. For example,
     * reserved 5, selected 2 and global 1 gives 5, and with no reserved entry it gives 2.
     */
    private void commitReservedBonus(Purchase purchase) {
        String orderId = purchase.a();
        if (orderId == null) return;

        int anyBonusId = mSp.getInt("bonusId", 0);
        int selectedBonusId = mSp.getInt(
                selectedBonusIdKey((String) h_2.j(purchase.getProducts())),
                anyBonusId
        );
        int bonusId = mSp.getInt(
                reservedBonusIdKey(orderId),
                selectedBonusId
        );

        String cookieString = mSp.getString(
                selectedCookieStringKey((String) h_2.j(purchase.getProducts())),
                null);
        cookieString = mSp.getString(
                reservedCookieStringKey(orderId),
                cookieString);

        SharedPreferences.Editor editor = mSp.edit();
        editor.putInt(orderId, bonusId);
        // When both cookie sources are absent, the null removes the order's cookie entry.
        editor.putString(cookieStringKey(orderId), cookieString);
        editor.commit();
    }

    /**
     * Records the choice against the product id before the purchase flow starts. A non-positive
     * bonus id clears both the global bonusId and the product's entry, so later fallbacks resolve
     * to 0.
     */
    private void saveSelection(int bonusId, String productId) {
        String cookieString = mSp.getString("cookieString", null);
        String selectedBonusId = selectedBonusIdKey(productId);
        String selectedCookieString = selectedCookieStringKey(productId);

        SharedPreferences.Editor editor = mSp.edit();
        if (bonusId > 0) {
            editor.putInt(selectedBonusId, bonusId);
        } else {
            editor.remove("bonusId");
            editor.remove(selectedBonusId);
        }
        // The global cookieString is copied per product, and when it is absent the product's entry
        // is removed.
        editor.putString(selectedCookieString, cookieString);
        editor.commit();
    }

    @Override
    public void onPurchaseResult(Purchase purchase, int billingResponseCode) {
        // Only a non-null purchase with response code 0 is sent for verification. Anything else is
        // mapped straight to a status for the listener.
        purchase = purchase != null &&
                billingResponseCode == 0 ?
                purchase : null;
        if (purchase == null) {
            mBillingCompleteListener.onPaymentComplete(mapResponseCode(billingResponseCode));
            return;
        }
        submitPurchase(purchase);
    }

    @Override
    public void onPurchaseSaved(Purchase purchase) {
        if (purchase == null) return;
        commitReservedBonus(purchase);
    }

    @Override
    public void onPurchasesRestored(d_2 billingResult, List<Purchase> purchases) {
        // A missing or non-zero billing result ends restoration without touching stored state.
        if (billingResult == null ||
                billingResult.b() != 0) {
            Log.d("Billing", "onPurchasesStart " + billingResult);
            return;
        }

        if ((purchases == null || purchases.isEmpty())) {
            return;
        }

        // Each returned purchase gets a reservation, and a repeated restore leaves existing
        // reservations unchanged.
        for (Purchase purchase : h_2.t(purchases)) {
            reserveBonus(purchase);
        }
    }

    @Override
    public void onConsumeResult(Purchase purchase, d_2 billingResult, String purchaseToken) {
        // findById returns null for an id that matches no product, and the listener then receives
        // null.
        if (billingResult.b() == 0) {
            mBillingCompleteListener.onProductConsumed(
                    Product.Companion.findById((String) h_2.j(purchase.getProducts()))
            );
        } else {
            Log.d("Billing", "consume finished. " +
                    billingResult.b() + ":" + billingResult.a());
        }
    }

    public void startPayment(Activity activity, String chargeNo, int bonusId) {
        // With lastPurchaseTime 5000, a call at 5600 is ignored (5600 < 6000), while one at 6000
        // proceeds.
        if (lastPurchaseTime > 0 &&
                System.currentTimeMillis() < lastPurchaseTime + 1000) {
            return;
        }

        lastPurchaseTime = System.currentTimeMillis();
        // The launched id is the Product's prefixed id looked up from its price-list number.
        String productId = String.valueOf(Product.Companion.findByNumber(chargeNo));

        // The selection must be saved before launching so the restore and save callbacks can copy
        // it per order.
        saveSelection(bonusId, productId);

        manager.launchPurchaseFlow(activity, productId);
    }

    public void refreshPurchases() {
        manager.queryPurchases();
    }

    public void setCompleteListener(BillingCompleteListener listener) {
        this.mBillingCompleteListener = listener;
    }

    public void disconnect() {
        this.manager.endConnection();
    }
}
