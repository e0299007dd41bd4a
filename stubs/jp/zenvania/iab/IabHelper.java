// Stand-in for Google Play billing's helper (no store on this machine). Setup succeeds; a purchase
// starts the store's purchase screen, and only that screen's RESULT_OK with the purchase JSON and
// signature makes an owned purchase; anything else ends the flow as cancelled. Nothing here
// answers paid by itself. Owned purchases stay in one inventory for the process until consumed.
package jp.zenvania.iab;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final String ACTION_PURCHASE = "jp.zenvania.iab.PURCHASE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    static final Inventory owned = new Inventory();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public boolean mSetupDone = false;
    public String mAsyncOperation = "";
    private boolean mAsyncInProgress = false;
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Both arguments are ignored here. The public helper keeps the key and verifies each purchase
     * signature with it, which this stub never does.
     */
    public IabHelper(Activity activity, String base64PublicKey) {
    }

    /**
     * Setup always succeeds here without binding to a billing service. The public helper reports
     * failure when that service is unavailable.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        mSetupDone = true;
        handler.post(() -> listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")));
    }

    public void disposeWhenFinished() {
        mSetupDone = false;
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
    }

    private void flagEndAsync() {
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    /**
     * Copies the process-wide static inventory filled by handleActivityResult, instead of asking
     * the store.
     */
    public Inventory queryInventory() throws IabException {
        Inventory inventory = new Inventory();
        synchronized (owned) {
            inventory.purchases.putAll(owned.purchases);
        }
        return inventory;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("refresh inventory");
        handler.post(() -> {
            flagEndAsync();
            try {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), queryInventory());
            } catch (IabException e) {
                listener.onQueryInventoryFinished(e.getResult(), null);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        act.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("sku", sku), requestCode);
    }

    /**
     * Decides only from resultCode and the two extras. The public helper also checks the signature
     * against the key.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();

        String json = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String signature = data == null ? null : data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        if (resultCode != Activity.RESULT_OK || json == null || signature == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User cancelled."), null);
            return true;
        }
        try {
            Purchase purchase = new Purchase(json, signature);
            synchronized (owned) {
                owned.purchases.put(purchase.getSku(), purchase);
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(-1002, "Failed to parse purchase data."), null);
        }
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("consume");
        handler.post(() -> {
            synchronized (owned) {
                owned.purchases.remove(purchase.getSku());
            }
            flagEndAsync();
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
        });
    }
}
