/*
 * Callbacks from the billing client manager to the repository for purchase results, saved
 * purchases, restored purchase lists and consumption outcomes.
 */
package billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.d_2;

import java.util.List;

public interface PurchaseListener {

    void onPurchaseResult(Purchase purchase, int billingResponseCode);

    void onPurchaseSaved(Purchase purchase);

    void onPurchasesRestored(d_2 billingResult, List<Purchase> purchases);

    void onConsumeResult(Purchase purchase, d_2 billingResult, String purchaseToken);
}
